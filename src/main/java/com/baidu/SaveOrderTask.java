/*
 * Saves the layout's current item order as the key sequence and bumps preference counter 368. It
 * does nothing when the list is empty.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

class SaveOrderTask implements Runnable {
    final SelectorListSource source;

    SaveOrderTask(SelectorListSource selectorListSource) {
        this.source = selectorListSource;
    }

    @Override
    public void run() {
        int sourceIndex = 0;
        if (this.source.list.items.size() > 0) {
            short[] ids = new short[this.source.list.items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (short) ((ResourceItem) this.source.list.items.get(i)).id;
            }
            // Put key 3848 back into the second slot
            if (this.source.hasSpecial) {
                // With the special key the array grows by one: ids [a,b,c] become [a,3848,b,c].
                short[] withSpecial = new short[(ids.length + 1)];
                for (int i = 0; i < withSpecial.length; i++) {
                    if (i == 1) {
                        withSpecial[i] = 3848;
                    } else {
                        withSpecial[i] = ids[sourceIndex];
                        sourceIndex++;
                    }
                }
                ids = withSpecial;
            }
            AppState.keySequence.setKeys(ids);
            if (AppState.prefs != null) {
                AppState.prefs.addCount((short) 368);
            }
        }
    }
}
