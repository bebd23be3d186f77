/*
 * When the dialog is cancelled, re-selects the label bar's current index in the emoji panel,
 * refreshes the shared IME context, then dismisses the dialog.
 */
package com.baidu;

import android.content.DialogInterface;

class CancelDismissListener implements android.content.DialogInterface.OnCancelListener {

    CancelDismissListener(EmojiPanel emojiPanel, EmojiLabelBar emojiLabelBar) {
        panel = emojiPanel;
        label = emojiLabelBar;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        panel.onCandidateSelected(label.getSelectedIndex());
        BoardTouchPanel.imeContext.update();
        dialoginterface.dismiss();
    }

    final EmojiPanel panel;
    final EmojiLabelBar label;
}
