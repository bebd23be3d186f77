package com.baidu;

import com.baidu.input.plugin.PluginManager;

/**
 * Tells in what state a kit plugin is on this device, as the stats report sends it: -1 not
 * installed (or no plugin manager, e.g. without an SD card), 0 installed with a newer version
 * available, 1 installed and current.
 */
public final class PluginKitManager {
    private static final PluginKitManager instance = new PluginKitManager();

    private PluginKitManager() {
    }

    public static PluginKitManager getInstance() {
        return instance;
    }

    public int getPluginState(String packageName) {
        PluginManager manager = PluginManager.getInstance();
        // A null manager counts as not installed.
        if (manager == null || !manager.hasPlugin(packageName)) {
            return -1;
        }
        // -1 is checked first, so a plugin that is not installed is -1 even when a version is
        // available.
        return manager.findLatestPlugin(packageName) != null ? 0 : 1;
    }
}
