/*
 * Raw Comparator that casts both arguments to PluginInfo and orders them by ascending installTime,
 * returning -1, 0 or 1; getAllPlugins sorts the index with it so older installs come first.
 */
package com.baidu.input.plugin;

import com.baidu.plugin.PluginInfo;

import java.util.Comparator;

class PluginComparator implements Comparator {
    final PluginManager manager;

    PluginComparator(PluginManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByOrder((PluginInfo) obj1,
                (PluginInfo) obj2);
    }

    public int compareByOrder(PluginInfo obj1,
            PluginInfo obj2) {
        return obj1.installTime < obj2.installTime ? -1
                : (obj1.installTime == obj2.installTime ? 0 : 1);
    }
}
