/*
 * Carries out an uninstall once it is confirmed. It clears the keymap's installed bit in
 * preference short 0xa8, moves the keymap's enable flags with updateFlags, and asks the chooser
 * activity to refresh.
 */
package com.baidu.input.ime.inputtype;

import android.content.DialogInterface;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeInputChooserActivity;

import java.io.File;

class UninstallConfirmListener implements DialogInterface.OnClickListener {
    final InputTypeRow row;

    UninstallConfirmListener(InputTypeRow row) {
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppState.prefs == null) {
            return;
        }

        int flags = AppState.prefs.getShort(0xa8);
        // Keymap 2 clears bit 4 and also sets hard input mode 2 in both stores, sets flag 1937,
        // refreshes handwriting and deletes the installed file. Keymap 3 clears 0x10 and keymap 4
        // clears 0x08, the same bits onClick sets; other ids change no bit.
        int flag = 16;
        switch (row.keymapId) {
            case 2:
                PrefConfig.hardInputMode = 2;
                AppState.getPrefs(row.mContext).edit().putInt("KEYHANDMODE", 2).commit();
                flag = 4;
                AppState.prefs.setFlag(1937, true);
                AppState.prefs.setShort(0xa8, flags & ~flag);
                AppState.core.PlHandWritingRefresh(null);
                File file = new File(AppState.sysFilePath + AppStrings.sysFiles[24]);
                file.delete();
                break;

            case 3:
                flag = 16;
                AppState.prefs.setShort(0xa8, flags & ~flag);
                break;

            case 4:
                flag = 8;
                AppState.prefs.setShort(0xa8, flags & ~flag);
                break;

            default:
                break;
        }

        // updateFlags saves the changed short and runs before the refresh. The refresh code keeps
        // 3 in the low 16 bits and the keymap id in the high 16 bits; e.g. keymap 4 gives 0x40003.
        row.updateFlags(row.keymapId);
        ((ImeInputChooserActivity) row.mContext)
                .refreshView(3 | (row.keymapId << 16 & ~0xffff));
    }
}
