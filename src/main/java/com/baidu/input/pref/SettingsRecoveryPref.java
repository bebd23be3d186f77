/*
 * Preference item that restores settings from the account server, following the same flow as the
 * backup preference. A click checks external storage and login, then asks for confirmation;
 * confirming posts message 1 to RecoveryHandler. Server results for request 106 arrive in toUI,
 * which turns step codes into handler messages 4 or 2 or into finishRecovery. Each step posted
 * through sendMessage or sendDelayedMessage first drops pending messages, so only the newest step
 * waits in the queue.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.network.ConfigUpdateHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeAccountActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;

public class SettingsRecoveryPref extends AbsCustPref implements INetListener {
    Context mContext;
    /**
     * RecoveryHandler receives every step posted by the helpers below.
     */
    protected Handler mHandler = new RecoveryHandler(this);
    String prefTitle;
    SettingsBackupManager accountHelper;

    /**
     * Stops a recovery on cancel: ends the network task, drops queued steps, and resets the
     * manager's file index and cached files.
     */
    private void abortOperation() {
        cancelRequest();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (accountHelper != null) {
            accountHelper.resetFileIndex();
            accountHelper.deleteCacheFiles();
        }
    }

    /**
     * ConfigUpdateHandler downloads are cancelled before the runnable, and linkHandler is cleared
     * so a repeat call is a no-op.
     */
    private void cancelRequest() {
        if (linkHandler != null) {
            if (linkHandler instanceof ConfigUpdateHandler) {
                ((ConfigUpdateHandler) linkHandler).cancelDownloads();
            }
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

    public SettingsRecoveryPref(Context context, AttributeSet attrs) {
        // Unlike the backup preference, no manager listener is registered and the summary is not
        // set here.
        super(context, attrs);
        mContext = context;
        clickType = 27;
        cancellable = true;
        prefTitle = getTitle().toString();
        accountHelper = SettingsBackupManager.getInstance();
    }

    @Override
    protected final void handleClick() {
        // Without external storage the click stops with a long toast naming this preference.
        if (!AppState.hasSDcard) {
            Toast
                    .makeText(mContext,
                            prefTitle + mContext.getString(R.string.need_sdcard),
                            Toast.LENGTH_LONG).show();
            return;
        }
        if (AppState.accountManager == null) {
            AppState.accountManager = new AccountManager();
        }
        // Nothing happens while message strings are unloaded; logged-out users go to login, others
        // get a confirm/cancel dialog handled in onClick.
        if (AppStrings.messages != null) {
            if (!AppState.accountManager.isLogin()) {
                startLoginActivity();
            } else {
                String msg = AppStrings.messages[99];
                buildAlert(prefTitle, msg, R.string.bt_confirm, R.string.bt_cancel,
                        0);
            }
        }
    }

    /**
     * Both posting helpers skip when the handler or manager is null and drop earlier queued steps
     * before posting.
     */
    private void sendDelayedMessage(int msgID, long delay) {
        if (mHandler == null) {
            return;
        }
        if (accountHelper == null) {
            return;
        }
        // empty all previous messages(Handler)
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(msgID, delay);
    }

    private void sendMessage(int msgID) {
        if (mHandler == null) {
            return;
        }
        if (accountHelper == null) {
            return;
        }
        // empty all previous messages(Handler)
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(msgID);
    }

    final void showToast(String msg) {
        if (msg == null) {
            return;
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    final void finishRecovery(boolean isSuccessful) {
        // Progress and cache files are cleaned up on both outcomes; success posts message 3,
        // failure shows an alert with only a confirm button.
        closeProgress();
        if (accountHelper != null) {
            accountHelper.deleteCacheFiles();
        }
        if (isSuccessful) {
            sendMessage(3);
        } else {
            buildAlert(prefTitle, AppStrings.messages[104], 0, R.string.bt_confirm,
                    0);
        }
    }

    /**
     * Static flag read on the next view bind; when set, recovery starts 100 ms later through
     * message 1, and it is cleared either way so one bind starts at most one run.
     */
    public static boolean pendingRecovery = false;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (pendingRecovery) {
            sendDelayedMessage(1, 100);
        }
        pendingRecovery = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button aborts; any other button starts recovery only while the manager's
        // static enabled flag is set, otherwise message 102 is shown as a toast.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            abortOperation();
        } else {
            if (AppState.prefs != null) {
                AppState.prefs.addCount((short) 490);
            }
            // start recovery
            if (SettingsBackupManager.enabled) {
                sendMessage(1);
            } else {
                showToast(AppStrings.messages[102]);
            }
        }
    }

    @Override
    public void toUI(int reqID, String[] response) {
        // Only request 106 is handled. With response[0] "true", step 1 wipes the cache, resets the
        // index, closes progress and posts message 4; step 2 finishes successfully; step 4 posts
        // message 2; other codes do nothing more.
        switch (reqID) {
        case 106:
            // The completed task is released before its result is acted on.
            cancelRequest();
            if (response != null && accountHelper != null) {
                if (response[0].equals("true")) {
                    switch (Integer.parseInt(response[1])) {
                    case 1:
                        accountHelper.deleteCacheFiles();
                        accountHelper.resetFileIndex();
                        closeProgress();
                        sendMessage(4);
                        break;
                    case 2: // finished
                        accountHelper.resetFileIndex();
                        finishRecovery(true);
                        break;
                    case 4:
                        sendMessage(2);
                        break;
                    }
                } else {
                    // Any response[0] other than "true", a null response or a missing manager ends
                    // the recovery as failed.
                    accountHelper.resetFileIndex();
                    finishRecovery(false);
                }
            } else {
                finishRecovery(false);
            }
            break;
        }
    }
}
