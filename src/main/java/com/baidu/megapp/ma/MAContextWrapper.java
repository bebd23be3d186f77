package com.baidu.megapp.ma;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.baidu.PluginLoader;

/**
 * The context of a plugin component. Calls go to the attached host component, except that
 * resources, assets, theme and classes come from the plugin named by the target package.
 */
public class MAContextWrapper extends ContextWrapper {

    private String targetPackageName;

    public MAContextWrapper(Context base) {
        super(base);
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    /**
     * Must be set before any resource, theme or class lookup. Each lookup uses the value current
     * at that moment.
     */
    public void setTargetPackagename(String packageName) {
        targetPackageName = packageName;
    }

    @Override
    public Resources getResources() {
        return PluginLoader.getPlugin(targetPackageName).getPluginResources();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        return PluginLoader.getPlugin(targetPackageName).getPluginTheme();
    }

    /**
     * Applies the style to the plugin's theme, where the plugin's resource ids resolve.
     */
    @Override
    public void setTheme(int resid) {
        // Force true lets the style override attributes the theme already has.
        getTheme().applyStyle(resid, true);
    }

    @Override
    public ClassLoader getClassLoader() {
        // Classes resolve through the plugin's loader, not the host's.
        return PluginLoader.getPlugin(targetPackageName).getClassLoader2();
    }
}
