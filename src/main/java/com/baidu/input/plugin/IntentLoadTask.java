/*
 * Runs a plugin from an Intent through PluginManager and returns the manager's ExtendedPluginInfo
 * for it, or null when no Intent was given.
 */
package com.baidu.input.plugin;

import android.content.Intent;

import com.baidu.plugin.PluginInfo;

/**
 * Intent方式运行插件
 */
final class IntentLoadTask extends PluginTask {

    final PluginManager manager;

    private Intent intent;

    public IntentLoadTask(PluginManager manager, Intent intent) {
        super(manager, 3);
        this.manager = manager;
        this.intent = intent;
    }

    @Override
    public Object call() {
        return loadPluginInfo();
    }

    /**
     * 使用指定Intent方式运行插件
     *
     * @return 运行包的插件信息
     */
    public ExtendedPluginInfo loadPluginInfo() {
        if (intent == null)
            return null;
        PluginInfo info = manager.runPlugin(intent);
        // Whatever runPlugin returns, null included, is handed straight to getPlugin.
        return manager.getPlugin(info);
    }

}
