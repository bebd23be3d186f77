/*
 * On the negative button, re-selects the label bar's current index in the emoji panel, refreshes
 * the shared IME context and dismisses the dialog, leaving the emoji packages unchanged.
 */
package com.baidu;

import android.content.DialogInterface;

class NegativeClickListener implements android.content.DialogInterface.OnClickListener {

    NegativeClickListener(EmojiPanel emojiPanel, EmojiLabelBar emojiLabelBar) {
        panel = emojiPanel;
        label = emojiLabelBar;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        panel.onCandidateSelected(label.getSelectedIndex());
        BoardTouchPanel.imeContext.update();
        dialoginterface.dismiss();
    }

    final EmojiPanel panel;
    final EmojiLabelBar label;
}
