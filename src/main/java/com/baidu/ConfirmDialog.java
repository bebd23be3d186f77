/*
 * Asks for confirmation with a yes/no alert, then runs a DataResetTask behind a progress display
 * that cannot be cancelled; the task reports back through onStatus, which closes everything.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

public class ConfirmDialog extends UpdateDialogBase {

    private int themeIndex;

    public ConfirmDialog(Context context, byte index, String alertTitle) {
        super(context);
        this.context = context;
        themeIndex = index;
        // Index 1 selects messages[53], index 2 selects messages[54], and so on.
        String message = AppStrings.messages[53 + themeIndex - 1]; 
        showAlert(alertTitle, message, null, R.string.bt_yes, R.string.bt_no, 0);
    }
    
    @Override
    protected void onStatus(int res, int resultValue) {
        dismissProgress(false);
        finish();
        AppState.prefs.toBytes((short) 2421, 0L);
    }

    @Override
    protected boolean shouldFinish(int buttonId) {
        dismissAlert();
        showCancelButton = false;
        buildProgress(texts[40], AppStrings.messages[27]);
        DataResetTask task = new DataResetTask(this, context, themeIndex);
        task.start();
        // Returning false keeps the dialog open until onStatus finishes it.
        return false;
    }
}
