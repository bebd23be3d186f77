/*
 * Builds the sortable selector items from the stored key sequence and posts SaveOrderTask on
 * refresh. Key 3848 is kept out of the list, and hasSpecial records its presence so that
 * SaveOrderTask can put it back.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.KeySequence;
import com.baidu.input.pub.SysFileManager;

import java.util.ArrayList;

class SelectorListSource implements SortDataSource {
    final DragSortLayout list;
    boolean hasSpecial;

    SelectorListSource(DragSortLayout dragSortLayout) {
        this.list = dragSortLayout;
        this.hasSpecial = false;
    }

    @Override
    public void refresh() {
        this.list.post(new SaveOrderTask(this));
    }

    @Override
    public void loadItems() {
        String[] texts = SysFileManager.read(this.list.getContext(), "fl_selector");
        short[] keys = AppState.keySequence.getKeys();
        for (int i = 0; i < keys.length; i++) {
            // Once set, hasSpecial stays true for later loads.
            if (keys[i] == 3848) {
                this.hasSpecial = true;
                break;
            }
        }
        // Key 3848 is left out of the sortable list
        short[] sortableKeys = keys;
        if (this.hasSpecial) {
            short[] withoutSpecial = new short[(keys.length - 1)];
            int count = 0;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != 3848) {
                    withoutSpecial[count] = keys[i];
                    count++;
                }
            }
            sortableKeys = withoutSpecial;
        }
        byte[] keyCodes = KeySequence.keyCodes;
        this.list.items = new ArrayList();
        for (int i = 0; i < sortableKeys.length; i++) {
            // The low byte picks the key code and the two text entries: key 3845 gives index 5, so
            // the name is texts[10] and the label texts[11].
            int index = sortableKeys[i] & 255;
            if (index >= 0 && index < keyCodes.length) {
                ResourceItem resourceItem = new ResourceItem();
                resourceItem.size = keyCodes[index];
                resourceItem.name = texts[(((index - 3) * 3) + 1) + 3];
                resourceItem.label = texts[(((index - 3) * 3) + 2) + 3];
                resourceItem.id = sortableKeys[i];
                this.list.items.add(resourceItem);
            }
        }
    }
}
