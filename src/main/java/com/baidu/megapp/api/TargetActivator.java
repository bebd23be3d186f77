package com.baidu.megapp.api;

import android.content.Context;
import android.content.Intent;

import com.baidu.PluginLoader;

/**
 * The entry for starting a plugin component: the intent's component names the plugin package and
 * the target class.
 */
public class TargetActivator {

    /**
     * Loads the plugin if needed, through a root proxy activity, and then starts the target.
     */
    public static void loadTargetAndRun(Context context, Intent intent) {
        // The intent's component must name the plugin package and target class.
        PluginLoader.launchTarget(context, intent);
    }
}
