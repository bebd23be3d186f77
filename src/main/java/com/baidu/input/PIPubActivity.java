/*
 * Relays a shortcut launch to a plugin: onCreate takes the target package and class from its own
 * launch intent, retargets that intent, starts it through PluginManager if that package is an
 * installed plugin or shows a toast otherwise, then finishes.
 */
package com.baidu.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.input.plugin.PluginManager;
import com.baidu.input_epd.R;

/**
 * 对外用的代理界面，从快捷方式启动插件
 */
public class PIPubActivity extends Activity {
    public static String INTENT_KEY_TYPE = "PIPUBACTIVITY_FROM_INTENT_KEY";
    public static final int INTENT_KEY_FROM_SHORTCUT = 1;
    public static final String INTENT_KEY_SHORTCUT_PACKAGENAME = "shortcut_packagename";
    public static final String INTENT_KEY_SHORTCUT_CLASSNAME = "shortcut_classname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the type extra this yields -1, which matches no case, so nothing is launched and
        // finish is never called.
        switch(intent.getIntExtra(INTENT_KEY_TYPE, -1)){
            case INTENT_KEY_FROM_SHORTCUT:
                intent = getIntent();
                String ClassName = intent.getStringExtra(INTENT_KEY_SHORTCUT_CLASSNAME);
                String PluginPackName = intent.getStringExtra(INTENT_KEY_SHORTCUT_PACKAGENAME);
                // The incoming intent is reused, so its extras, including the type key, go along
                // to the plugin.
                intent.setClassName(PluginPackName, ClassName);
                PluginManager pm = PluginManager.getInstance();
                // With no PluginManager instance there is neither a launch nor a toast, but the
                // activity still finishes.
                if (pm != null) {
                    boolean hasPlugin = pm.hasPlugin(PluginPackName);
                    if (hasPlugin) {
                        PluginManager.getInstance().launchWithIntent(intent);
                    }else{
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_plugin), Toast.LENGTH_LONG).show();
                    }
                }
                finish();
                break;
  	}
    }
}
