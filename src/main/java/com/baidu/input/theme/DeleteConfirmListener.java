/*
 * Positive-button handler for the delete-skin confirmation. It first checks for an SD card and
 * shows a toast if none is found. Otherwise it passes the skin to ThemeManager.selectTypeItem with
 * true. If that skin was the active one, it applies the entry at index 0, so some skin stays
 * applied. The grid is then refreshed.
 */
package com.baidu.input.theme;

import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ThemeSkinPanel panel;
    final ThemeFileUtil skin;

    DeleteConfirmListener(ThemeSkinPanel panel, ThemeFileUtil skin) {
        this.panel = panel;
        this.skin = skin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Refreshes the storage state before AppState.hasSDcard is read, so a card removed after
        // the dialog opened is caught.
        DeviceInfo.initStorageDirs(panel.getContext());
        if (!AppState.hasSDcard) {
            Toast.makeText(panel.getContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT).show();
        } else {
            ThemeManager.selectTypeItem(skin, true);
            if (skin.path.equals(((ImeThemeActivity) panel.getContext()).currentSkinPath)) {
                ThemeFileUtil sk = ThemeManager.getTypeItem(0);
                panel.queueApply(sk, false);
            }
            panel.adapter.notifyDataSetChanged();
        }
    }

}
