package com.baidu.input.plugin;

import com.baidu.plugin.PluginDescriptor;

import java.util.Comparator;

class PluginComparator implements Comparator {
    final PluginManager manager;

    PluginComparator(PluginManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByOrder((PluginDescriptor) obj1,
                (PluginDescriptor) obj2);
    }

    public int compareByOrder(PluginDescriptor obj1,
            PluginDescriptor obj2) {
        return ((int) (obj1.order - obj2.order));
    }
}
