/*
 * Handles the confirm button of an auto-import prompt: it stores the checkbox choice, turns on
 * auto-import, initializes AccountManager if needed, refreshes the editor and closes the shared
 * alert dialog.
 */
package com.baidu;

import android.view.View;
import android.widget.CheckBox;

import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;

class ConfirmClickListener2 implements View.OnClickListener {
    final BoardView board;
    final CheckBox checkBox;

    ConfirmClickListener2(BoardView board, CheckBox checkBox) {
        this.board = board;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // Only a checked box sets the flag; an unchecked box leaves any earlier value in place.
        if (this.checkBox.isChecked()) {
            AppState.prefs.setFlag(2438, true);
        }
        AppState.setAutoImport(this.board.editorController.service, true, true);
        // initStatus stays false when init throws, so a later click tries initialization again
        // instead of giving up.
        if (!AccountManager.initStatus) {
            try {
                AccountManager.init(this.board.editorController.service.getApplicationContext());
                AccountManager.initStatus = true;
            } catch (Throwable th) {
                AccountManager.initStatus = false;
            }
        }
        // Without an event sink, the playback state keeps its previous popup kind.
        if (this.board.editorController.eventSink != null) {
            this.board.playbackState.state = this.board.editorController.eventSink.pickPopupKind();
        }
        this.board.editorController.service.updateFullscreenMode();
        // Setting the redraw flag before update() lets this update pick up the new fullscreen mode
        // and settings.
        AppState.redrawFlag = 1;
        this.board.editorController.update();
        if (AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
            AppState.alertDialog.dismiss();
        }
    }
}
