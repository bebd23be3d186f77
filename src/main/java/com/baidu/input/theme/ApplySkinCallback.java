/*
 * Listener that, when its view reports a change, queues a non-forced download of the stored skin
 * on the panel; idle notifications are ignored.
 */
package com.baidu.input.theme;

import com.baidu.input_epd.ViewChangeListener;

class ApplySkinCallback implements ViewChangeListener {

    final ThemeSkinPanel panel;
    final ThemeFileUtil skin;

    ApplySkinCallback(ThemeSkinPanel panel, ThemeFileUtil skin) {
        this.panel = panel;
        this.skin = skin;
    }

    @Override
    public void onViewChanged(byte type) {
        panel.queueDownload(skin, false);

    }

    @Override
    public void onViewIdle(byte type) {
    }

}
