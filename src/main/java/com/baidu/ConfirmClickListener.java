/*
 * On confirm, removes the emoji package of the last selected label and bumps a usage counter. It
 * then reloads the symbol choices into the panel and selects a label index that is still valid,
 * before refreshing and dismissing.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    ConfirmClickListener(EmojiPanel emojiPanel, EmojiLabelBar emojiLabelBar) {
        panel = emojiPanel;
        label = emojiLabelBar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppState.emojiManager.removePackage(EmojiLabelBar.lastLabel);
        AppState.prefs
                .addCount((short) 330);
        BoardTouchPanel.predictor.loadSymbolChoices();
        panel.setListItems(BoardTouchPanel.predictor.choices);
        // The key list is shorter after removal, so an index at or past the last slot is clamped
        // to size-1; e.g. with size 4, index 5 selects 3.
        if (label.getSelectedIndex() >= AppState.emojiManager.emojiKeys
                .size() - 1)
            panel.onCandidateSelected(AppState.emojiManager.emojiKeys
                    .size() - 1);
        else
            panel.onCandidateSelected(label.getSelectedIndex());
        BoardTouchPanel.imeContext.update();
        dialog.dismiss();
    }

    final EmojiPanel panel;
    final EmojiLabelBar label;
}
