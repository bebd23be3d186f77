/*
 * Preference item that clears the user's data on the account server. A click sends logged-out
 * users to login and others to a confirm/cancel dialog; confirming shows progress and starts a
 * ClearTask, whose result reaches toUI. toUI releases the task, and finishClear closes progress,
 * removes cache files and then either posts message 0 to SettingsClearHandler or shows a failure
 * alert.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;

import com.baidu.input.network.ClearTask;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeAccountActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;

public class SettingsClearPref extends AbsCustPref implements INetListener {
    Context mContext;
    private String prefTitle;
    private Handler mHandler = new SettingsClearHandler(this);
    SettingsBackupManager accountHelper;

    /**
     * Progress and cache files are cleaned up on both outcomes; success is handed to the handler
     * as message 0, failure shows an alert with only a confirm button.
     */
    private final void finishClear(boolean isSuccessful) {
        closeProgress();
        if (accountHelper != null) {
            accountHelper.deleteCacheFiles();
        }
        if (isSuccessful) {
            mHandler.sendEmptyMessage(0);
        } else {
            buildAlert(prefTitle, AppStrings.messages[104], 0, R.string.bt_confirm,
                    0);
        }
    }

    /**
     * Releases the running task so a finished or cancelled clear leaves nothing in linkHandler.
     */
    private void cancelRequest() {
        if (linkHandler != null) {
            linkHandler.cancelRunnable(true);
            linkHandler = null;
        }
    }

    /**
     * The hosting activity is flagged as returning from a child before login starts with request
     * code 14; context must be an ImeSubConfigActivity.
     */
    private void startLoginActivity() {
        ((ImeSubConfigActivity) context).returningFromChild = true;
        Intent loginIntent = new Intent();
        loginIntent.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(loginIntent,
                14);
    }

    public SettingsClearPref(Context context, AttributeSet attrs) {
        // There is no external-storage check or data-change listener here; accountHelper serves
        // only as a guard and for cache cleanup.
        super(context, attrs);
        mContext = context;
        clickType = 28;
        prefTitle = getTitle().toString();
        accountHelper = SettingsBackupManager.getInstance();
    }

    @Override
    protected final void handleClick() {
        if (AppState.accountManager == null) {
            AppState.accountManager = new AccountManager();
        }
        if (AppStrings.messages != null) {
            if (!AppState.accountManager.isLogin()) {
                startLoginActivity();
            } else {
                String msg = AppStrings.messages[100];
                buildAlert(prefTitle, msg, R.string.bt_confirm, R.string.bt_cancel,
                        0);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel only stops a running task; confirming starts the clear only when a manager
        // exists, otherwise it does nothing beyond counting.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            cancelRequest();
        } else {
            if (AppState.prefs != null) {
                AppState.prefs.addCount((short) 492);
            }
            // clear operation
            if (accountHelper != null) {
                buildProgress(prefTitle, AppStrings.messages[97]);
                linkHandler = new ClearTask(this);
                linkHandler.connect();
            }
        }
    }

    @Override
    public void toUI(int reqID, String[] response) {
        cancelRequest();
        // Only response[0] equal to "true" counts as success; a null response fails.
        if (response != null && response[0].equals(String.valueOf(true))) {
            finishClear(true);
        } else {
            finishClear(false);
        }
    }

}
