/*
 * Reads each item's checksum from the layout's current items, in list order, into a local list.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

class PluginNameCollector implements Runnable {
    final PluginListSource source;

    PluginNameCollector(PluginListSource pluginListSource) {
        this.source = pluginListSource;
    }

    @Override
    public void run() {
        List names = new ArrayList();
        for (int i = 0; i < this.source.list.items.size(); i++) {
            names.add(((ResourceItem) this.source.list.items.get(i)).checksum);
        }
    }
}
