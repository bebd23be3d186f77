/*
 * Preference item that backs up the user's settings to an account server. A click checks for
 * external storage and login, then asks for confirmation; confirming posts message 1 to
 * SettingsBackupHandler, which starts a ConfigUpdateHandler exchange. Network results arrive in
 * toUI, which turns server step codes into message 2 (build and upload the payload) or into
 * finishBackup. Each step posted through sendMessage or sendDelayedMessage first drops the
 * handler's pending messages, so at most one step waits in the queue.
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

import org.json.JSONObject;

public class SettingsBackupPref extends AbsCustPref implements INetListener,
        OnDataChangedListener {
    Context mContext;
    /**
     * SettingsBackupHandler works on this object's package-private fields and methods, so they
     * form one shared state.
     */
    protected Handler mHandler = new SettingsBackupHandler(this);
    String prefTitle;
    /**
     * Singleton manager; the constructor registers this preference with it so data changes reach
     * onDataChanged.
     */
    SettingsBackupManager accountHelper;
    /**
     * Both configs are cleared on server step 1 and loaded from cached files on step 4; the
     * handler turns null into an empty object.
     */
    JSONObject androidConfig;
    JSONObject pubConfig;

    /**
     * Stops the whole backup on cancel: ends the network task, drops queued steps so none runs
     * afterwards, and resets the manager's file index and cached files.
     */
    private final void abortOperation() {
        cancelRequest();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (accountHelper != null) {
            accountHelper.resetFileIndex();
            accountHelper.deleteCacheFiles();
        }
    }

    // performed after backup done
    private final void finishBackup(boolean isSuccessful) {
        // Progress closes and cache files are removed on both outcomes; success goes through
        // message 3 for toast and summary, failure shows an alert with only a confirm button.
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
     * Posts nothing when the handler or manager is null.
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

    // update summary of the preference
    final void updateSummary() {
        // When logged out the stored backup record is deleted and the summary becomes empty; when
        // logged in it shows the prefix message plus the backup date, or empty if there is none.
        if (accountHelper == null) {
            return;
        }
        String lastBackupDate = null;
        if (AppState.accountManager.isLogin()) {
            lastBackupDate = accountHelper.getBackupDate();
        } else {
            accountHelper.deleteBackup();
        }
        if (lastBackupDate != null) {
            setSummary(AppStrings.messages[108] + lastBackupDate);
        } else {
            setSummary("");
        }
    }

    // cancel the backup procedure
    final void cancelRequest() {
        // ConfigUpdateHandler downloads are cancelled before the runnable; clearing linkHandler
        // makes a second cancel a no-op and frees the slot for the next task.
        if (linkHandler != null) {
            if (linkHandler instanceof ConfigUpdateHandler) {
                ((ConfigUpdateHandler) linkHandler).cancelDownloads();
            }
            linkHandler.cancelRunnable(true);
            linkHandler = null;
        }
    }

    // start login activity to sign in to the account
    private void startLoginActivity() {
        ((ImeSubConfigActivity) context).returningFromChild = true;
        // The hosting activity is flagged as returning from a child before login starts with
        // request code 14; context must be an ImeSubConfigActivity or the cast throws.
        Intent loginIntent = new Intent();
        loginIntent.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(loginIntent,
                14);
    }

    public SettingsBackupPref(Context context, AttributeSet attrs) {
        // Sets AbsCustPref's clickType and cancellable fields and captures the title once for
        // later dialogs, progress and toasts.
        super(context, attrs);
        mContext = context;
        clickType = 26;
        cancellable = true;
        prefTitle = getTitle().toString();
        // Registering the listener lets manager data changes refresh the summary through handler
        // message 0.
        accountHelper = SettingsBackupManager.getInstance();
        accountHelper.setListener(this);
        if (accountHelper != null) {
            updateSummary();
        }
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
        // get a confirm/cancel dialog whose result arrives in onClick.
        if (AppStrings.messages != null) {
            if (!AppState.accountManager.isLogin()) {
                startLoginActivity();
            } else {
                String msg = AppStrings.messages[98];
                buildAlert(prefTitle, msg, R.string.bt_confirm, R.string.bt_cancel,
                        0);
            }
        }
    }

    /**
     * Static flag read on the next view bind; when set, the backup starts 100 ms later through
     * message 1.
     */
    public static boolean pendingSync = false;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (pendingSync) {
            sendDelayedMessage(1, 100);
        }
        // Cleared whether or not it was set, so one bind starts at most one backup.
        pendingSync = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button aborts everything; any other button starts the backup only while the
        // manager's static enabled flag is set, otherwise a toast is shown.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            abortOperation();
        } else {
            // start backup
            if (AppState.prefs != null) {
                AppState.prefs.addCount((short) 488);
            }
            if (SettingsBackupManager.enabled) {
                sendMessage(1);
            } else {
                showToast(AppStrings.messages[101]);
            }
        }
    }

    @Override
    public void onDataChanged() {
        sendMessage(0);
    }

    @Override
    public void toUI(int reqID, String[] response) {
        // Request 106 is the config exchange: response[0] "true" carries a step code in
        // response[1], where 1 starts fresh with empty configs, 2 finishes successfully and 4
        // reuses the cached android.conf and pub.conf; steps 1 and 4 both post message 2. Other
        // step codes do nothing further.
        switch (reqID) {
        case 106:
            // The completed task is released before its result is acted on, so no stale task stays
            // in linkHandler.
            cancelRequest();
            if (response != null && accountHelper != null) {
                if (response[0].equals("true")) { // correct response
                    switch (Integer.parseInt(response[1])) {
                    case 1: // generate upload payload
                        androidConfig = null;
                        pubConfig = null;
                        accountHelper.resetFileIndex();
                        sendMessage(2);
                        break;
                    case 2: // finished
                        accountHelper.resetFileIndex();
                        finishBackup(true);
                        break;
                    case 4:
                        androidConfig = SettingsBackupManager
                                .readJsonFile("android.conf");
                        pubConfig = SettingsBackupManager
                                .readJsonFile("pub.conf");
                        sendMessage(2);
                        break;
                    }
                } else { // error has happened
                    // Any response[0] other than "true", a null response or a missing manager ends
                    // the backup as failed.
                    accountHelper.resetFileIndex();
                    finishBackup(false);
                }
            } else {
                finishBackup(false);
            }
            break;
        // Any response[0] other than "true", or a null response, counts as a failed upload.
        case 107: // upload request result
            cancelRequest();
            if (accountHelper != null) {
                accountHelper.resetFileIndex();
            }
            if (response != null
                    && response[0].equals(String.valueOf(true))) {
                finishBackup(true);
                break;
            }
            finishBackup(false);
            break;
        }
    }
}
