package com.baidu.plugin;

import android.content.Intent;

import com.baidu.PluginLoader;

import java.io.File;

/**
 * The plugin manager service's binder, run in the plugin process: it loads and starts plugins on
 * the host's requests and unloads them again.
 */
class PluginServiceBinder extends PluginManagerStub {

    /**
     * The service is the context the loader registers and launches with.
     */
    final PluginManagerService service;

    PluginServiceBinder(PluginManagerService service) {
        this.service = service;
    }

    /**
     * Registers the plugin file, then starts the component the intent names in it.
     */
    public void launchPlugin(Intent intent, String pluginPath) {
        // A null pluginPath makes new File throw before anything is registered or launched.
        PluginLoader.registerPlugin(service, new File(pluginPath));
        PluginLoader.launchTarget(service, intent);
    }

    public void unloadPlugin(String packageName) {
        PluginLoader.unloadPlugin(packageName);
    }

    /**
     * Unloads every plugin and ends the plugin process.
     */
    public void quit() {
        PluginLoader.exitAll();
    }
}
