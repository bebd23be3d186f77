/*
 * Listener that applies the owning panel's current theme selection whenever a view change is
 * reported; idle reports are ignored.
 */
package com.baidu.input.theme;

import com.baidu.input_epd.ViewChangeListener;

class ShareCallback implements ViewChangeListener {
    final ThemeSelectPanel owner;

    ShareCallback(ThemeSelectPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onViewChanged(byte action) {
        owner.applySelection();
    }

    @Override
    public void onViewIdle(byte action) {
    }
}
