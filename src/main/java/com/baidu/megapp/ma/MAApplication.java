package com.baidu.megapp.ma;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.baidu.PluginLoader;

/**
 * The application of a plugin. It runs on the host application's context, with the plugin's
 * resources and classes; the root proxy activity that started the plugin is its base activity.
 */
public class MAApplication extends Application {

    private String packageName;

    private Activity baseActivity;

    public void setApplicationProxy(Application application) {
        // A ContextWrapper takes its base only once; a second call throws IllegalStateException.
        attachBaseContext(application);
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public void setBaseActivity(Activity activity) {
        baseActivity = activity;
    }

    public Activity getBaseActivity() {
        return baseActivity;
    }

    @Override
    public Resources getResources() {
        // packageName must be set before resources or classes are asked for. The plugin is looked
        // up on every call.
        return PluginLoader.getPlugin(packageName).getPluginResources();
    }

    @Override
    public AssetManager getAssets() {
        // Assets always follow the plugin's resources.
        return getResources().getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return PluginLoader.getPlugin(packageName).getClassLoader2();
    }
}
