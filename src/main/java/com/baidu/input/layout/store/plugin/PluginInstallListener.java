package com.baidu.input.layout.store.plugin;

/**
 * Callbacks around installs. The finish callback receives the installed package's name.
 */
public interface PluginInstallListener {
    /** after install a plugin */
    public void onPluginInstallFinish(String packageName);

    /** before install a plugin */
    public void beforePluginInstall(String packageName);
}
