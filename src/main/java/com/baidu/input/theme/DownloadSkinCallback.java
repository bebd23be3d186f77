/*
 * Listener that, when its view reports a change, starts sharing the stored skin by type and path;
 * idle notifications are ignored.
 */
package com.baidu.input.theme;

import com.baidu.input_epd.ViewChangeListener;

class DownloadSkinCallback implements ViewChangeListener {

    final ThemeSkinPanel panel;
    final ThemeFileUtil skin;

    DownloadSkinCallback(ThemeSkinPanel panel, ThemeFileUtil skin) {
        this.panel = panel;
        this.skin = skin;
    }

    @Override
    public void onViewChanged(byte type) {
        panel.shareTheme(skin.type, false, skin.path);

    }

    @Override
    public void onViewIdle(byte type) {
    }

}
