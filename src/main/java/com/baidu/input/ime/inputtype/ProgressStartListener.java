/*
 * Starts the row's simulated progress once the watched view changes; InputTypeRow registers it
 * when auto-update is disabled, and it ignores idle events.
 */
package com.baidu.input.ime.inputtype;

import com.baidu.input_epd.ViewChangeListener;

class ProgressStartListener implements ViewChangeListener {
    final InputTypeRow row;

    ProgressStartListener(InputTypeRow row) {
        this.row = row;
    }

    @Override
    public void onViewChanged(byte id) {
        row.startProgress();
    }

    @Override
    public void onViewIdle(byte id) {
    }
}
