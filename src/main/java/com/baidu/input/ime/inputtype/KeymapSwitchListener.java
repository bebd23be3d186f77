/*
 * Handles the positive button of the enable-keymap prompt built by InputTypeHandler: it closes the
 * shared dialog if it is still showing, then switches the input service to keymap option 2.
 */
package com.baidu.input.ime.inputtype;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

class KeymapSwitchListener implements DialogInterface.OnClickListener {
    final InputTypeHandler handler;

    KeymapSwitchListener(InputTypeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
            AppState.alertDialog.dismiss();
        }
        AppState.imeService.switchKeymapByOptionId((byte) 2);
    }
}
