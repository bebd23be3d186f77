/*
 * Opens the owning plugin entry whenever a view change is reported, and ignores idle
 * notifications.
 */
package com.baidu;

import com.baidu.input_epd.ViewChangeListener;

/**
 * 切换回时打开插件的回调
 * 
 */
class PluginDownloadCallback implements ViewChangeListener {
    final PluginEntry outer;

    PluginDownloadCallback(PluginEntry pluginEntry) {
        outer = pluginEntry;
    }

    @Override
    public void onViewChanged(byte biNewStat) {
        outer.openPlugin();
    }

    @Override
    public void onViewIdle(byte type) {
        
    }
}
