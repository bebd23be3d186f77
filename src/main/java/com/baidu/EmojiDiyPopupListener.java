/*
 * When the view changes, sets a plugin detail hint for the emoji DIY plugin as the shared editor's
 * popup handler. It then shows that hint over the keyboard view; idle events do nothing.
 */
package com.baidu;

import com.baidu.input.plugin.PluginItem;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ViewChangeListener;

class EmojiDiyPopupListener implements ViewChangeListener {

    EmojiDiyPopupListener(EmojiPanel emojiPanel) {
        panel = emojiPanel;
    }

    @Override
    public void onViewChanged(byte state)
    {
        AppState.editor
                .setPopupHandler(new PluginDetailHint(
                        AppState.editor, new PluginItem(
                                "com.baidu.input.plugin.kit.emojidiy")));

        AppState.editor.show(BoardTouchPanel.imeContext.service.keyboardView);
    }

    @Override
    public void onViewIdle(byte state)
    {
    }

    final EmojiPanel panel;
}
