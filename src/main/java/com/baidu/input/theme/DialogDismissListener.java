/*
 * Resets the panel's pendingId to -1 when a skin dialog closes, so another grid tap can open a
 * dialog.
 */
package com.baidu.input.theme;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final ThemeSkinPanel panel;

    DialogDismissListener(ThemeSkinPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        panel.pendingId = -1;
    }

}
