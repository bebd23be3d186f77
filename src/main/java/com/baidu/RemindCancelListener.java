/*
 * Handles the cancel button of the remind dialog from BoardView: it saves the checkbox choice,
 * turns automatic import off, suspends the symbol view and stores its result in pendingCount so
 * drawContent resumes it once no dialog shows, then refreshes and dismisses the dialog.
 */
package com.baidu;

import android.view.View;
import android.widget.CheckBox;

import com.baidu.input.pub.AppState;

class RemindCancelListener implements View.OnClickListener {
    final BoardView board;
    final CheckBox checkBox;

    RemindCancelListener(BoardView boardView, CheckBox cb) {
        this.board = boardView;
        this.checkBox = cb;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.checkBox.isChecked()) {
            AppState.prefs.setFlag(2438, true);
        }
        AppState.setAutoImport(this.board.editorController.service, false, true);
        if (this.board.editorController.symbolView != null) {
            this.board.playbackState.pendingCount = this.board.editorController.symbolView.suspend();
        }
        this.board.editorController.service.updateFullscreenMode();
        AppState.remindState = 1;
        this.board.editorController.update();
        if (AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
            AppState.alertDialog.dismiss();
        }
    }
}
