/*
 * Supplies the plugin entries for DragSortLayout. loadItems keeps only plugins whose package name
 * appears in packageNames, then sorts them into packageNames order. refresh posts a
 * PluginNameCollector on the layout to read the current order after the event finishes.
 */
package com.baidu;

import com.baidu.input.ime.front.floatwindow.FloatSettings;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

class PluginListSource implements SortDataSource {
    final DragSortLayout list;
    private final FloatSettings floatWindowManager;
    private List packageNames;

    PluginListSource(DragSortLayout dragSortLayout) {
        this.list = dragSortLayout;
        this.floatWindowManager = FloatSettings.getInstance(this.list.getContext());
        this.packageNames = new ArrayList();
    }

    @Override
    public void refresh() {
        this.list.post(new PluginNameCollector(this));
    }

    @Override
    public void loadItems() {
        this.list.items = new ArrayList();
        if (PluginManager.getInstance() != null) {
            ExtendedPluginInfo[] plugins = PluginManager.getInstance().getAllPlugins();
            if (plugins != null) {
                for (int i = 0; i < plugins.length; i++) {
                    ExtendedPluginInfo plugin = plugins[i];
                    // Each kept plugin is stored checked, with its package name as the checksum
                    // that the ordering and the collector match on.
                    if (this.packageNames.contains(plugin.packageName)) {
                        ResourceItem resourceItem = new ResourceItem();
                        resourceItem.checksum = plugin.packageName;
                        resourceItem.path = plugin.storeIconPath;
                        resourceItem.name = plugin.name;
                        resourceItem.label = plugin.summary;
                        resourceItem.checked = true;
                        this.list.items.add(resourceItem);
                    }
                }
            }
        }
        // Order the items as listed in packageNames
        for (int i = this.packageNames.size() - 1; i >= 0; i--) {
            // Going from the last name to the first and moving each match to the front leaves the
            // list in name order: names [a,b,c] move c, then b, then a, giving [a,b,c]. Items with
            // no match end up after them.
            for (int j = 0; j < this.list.items.size(); j++) {
                if (((String) this.packageNames.get(i)).equals(((ResourceItem) this.list.items.get(j)).checksum)) {
                    ResourceItem item = (ResourceItem) this.list.items.get(j);
                    this.list.items.remove(j);
                    this.list.items.add(0, item);
                    break;
                }
            }
        }
    }
}
