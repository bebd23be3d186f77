/*
 * Backs the custom-tool list with every plugin that PluginManager reports. loadItems turns each
 * plugin into a ResourceItem, checks those whose package names are in selectedPackages, and moves
 * them to the top. setItemSelected updates one item's checked flag and then resyncs
 * selectedPackages against all items. The selection lives only in this object, and each
 * CandidateManageView creates its own.
 */
package com.baidu;

import com.baidu.input.ime.front.floatwindow.FloatSettings;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

class PluginSelectionModel implements SortPresenterContract {
	final CandidateManageView owner;
	/**
	 * Package names in the order they were first checked; the contains test keeps out duplicates.
	 */
	private final List selectedPackages;
	private final List unusedSelected;
	private final FloatSettings pluginManager;

	PluginSelectionModel(final CandidateManageView candidateManageView) {
		this.owner = candidateManageView;
		this.pluginManager = FloatSettings.getInstance(candidateManageView.getContext());
		this.unusedSelected = new ArrayList();
		this.selectedPackages = new ArrayList();
	}

	@Override
	public boolean canDrag(final int n) {
		// Always true, so onTouch never reverts a checkbox in this view.
		return true;
	}

	@Override
	public void setItemSelected(final int n, final boolean b) {
		((ResourceItem) this.owner.itemList.get(n)).checked = !b;
		// Checked items missing from the selection are appended, and unchecked ones are removed,
		// so a newly checked plugin goes to the end.
		for (int i = 0; i < this.owner.itemList.size(); ++i) {
			if (((ResourceItem) this.owner.itemList.get(i)).checked) {
				if (!this.selectedPackages.contains(((ResourceItem) this.owner.itemList.get(i)).checksum)) {
					this.selectedPackages.add(((ResourceItem) this.owner.itemList.get(i)).checksum);
				}
			} else if (this.selectedPackages.contains(((ResourceItem) this.owner.itemList.get(i)).checksum)) {
				this.selectedPackages.remove(((ResourceItem) this.owner.itemList.get(i)).checksum);
			}
		}
	}

	@Override
	public void loadItems() {
		// A new list object replaces the old one, so holders of the previous reference do not see
		// these items.
		this.owner.itemList = new ArrayList();
		if (PluginManager.getInstance() != null) {
			final ExtendedPluginInfo[] allPlugins = PluginManager.getInstance().getAllPlugins();
			if (allPlugins != null) {
				for (int i = 0; i < allPlugins.length; ++i) {
					final ExtendedPluginInfo pluginInfo2 = allPlugins[i];
					final ResourceItem item = new ResourceItem();
					item.checksum = pluginInfo2.packageName;
					item.path = pluginInfo2.storeIconPath;
					item.name = pluginInfo2.name;
					item.label = pluginInfo2.summary;
					item.checked = false;
					if (this.selectedPackages.contains(item.checksum)) {
						item.checked = true;
					}
					this.owner.itemList.add(item);
				}
			}
		}
		// move selected plugins to the top, keeping their selection order
		if (this.selectedPackages != null && this.owner.itemList != null) {
			// Walking from the last selected to the first and inserting each at index 0 puts the
			// first selected on top. For example, with selection [A, B] and list [x, B, A], moving
			// B gives [B, x, A], and moving A gives [A, B, x].
			for (int i = this.selectedPackages.size() - 1; i >= 0; --i) {
				for (int j = 0; j < this.owner.itemList.size(); ++j) {
					if (((String) this.selectedPackages.get(i)).equals(((ResourceItem) this.owner.itemList.get(j)).checksum)) {
						final ResourceItem moved = (ResourceItem) this.owner.itemList.get(j);
						this.owner.itemList.remove(j);
						this.owner.itemList.add(0, moved);
						break;
					}
				}
			}
		}
		// Each load appends the whole current selection again.
		for (int k = 0; k < this.selectedPackages.size(); ++k) {
			this.unusedSelected.add(this.selectedPackages.get(k));
		}
	}

	@Override
	public void onShown() {
	}
}
