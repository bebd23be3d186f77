/*
 * On a view change, launches action 42 through ImeIntentFactory with the controller's service and
 * no extra data. The idle callback does nothing.
 */
package com.baidu;

import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ViewChangeListener;

class MenuCallback implements ViewChangeListener {
    final InputController owner;

    MenuCallback(InputController owner) {
        this.owner = owner;
    }

    @Override
    public void onViewChanged(byte value) {
        ImeIntentFactory.launchAction(owner.service, (byte) 42, null);
    }

    @Override
    public void onViewIdle(byte value) {
    }
}
