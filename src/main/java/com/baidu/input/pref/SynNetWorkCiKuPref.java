/*
 * Preference item that synchronises the user's word lists with the account server. For a logged-in
 * user a click or excute() posts message 2 to SyncCiKuHandler, while a click from a logged-out
 * user opens login; the server's reply to request 22 arrives in toUI, which posts message 3 unless
 * the server reports failure. checkCacheFiles exports two kinds of words into cache files and
 * reports whether any is usable. processDownload parses the downloaded file at cachePath, imports
 * its segments, stores the timestamps and shows a result alert. refreshLastSync puts the last sync
 * time into the summary.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;

import com.baidu.PrefConfig;
import com.baidu.input.network.CiKuParser;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeAccountActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;

public final class SynNetWorkCiKuPref extends AbsCustPref implements
        INetListener {
    /**
     * Location of the downloaded sync file, read by processDownload and deleted when the server
     * reports failure.
     */
    String cachePath;
    /**
     * Each state is 0 for no file, 1 for a kept file and 2 for a file over the size limit that was
     * deleted; processDownload adds a warning when either is 2.
     */
    private byte remoteFileState;

    private byte localFileState;
    protected Handler mHandler = new SyncCiKuHandler(this);
    SynNetWorkCiKuPref self;

    final void cancelRequest() {
        if (linkHandler != null) {
            linkHandler.cancelRunnable(true);
            linkHandler = null;
        }
    }

    /**
     * The import setting is reloaded first so processDownload later sees the current value. An
     * exported length of 1 to 50000 keeps the file, while longer or non-positive lengths delete
     * it: 60000 gives state 2, 0 gives state 0. Returns true when at least one of the two files is
     * kept.
     */
    final boolean checkCacheFiles() {
        loadImportSetting();

        String inPath = AppState.sysCachePath + AppStrings.fileNames[2];
        int fileLen = AppState.core.exportWords(inPath, (byte) 1);
        boolean validCiku = false;
        if (fileLen > 50000) {
            localFileState = 2; // too large
            SysFileManager.delete(inPath);
        } else if (fileLen > 0) {
            localFileState = 1; // exist
            validCiku = true;
        } else {
            localFileState = 0; // not exist
            SysFileManager.delete(inPath);
        }
        String outPath = AppState.sysCachePath + AppStrings.fileNames[3];
        fileLen = AppState.core.exportWords(outPath, (byte) 2);
        if (fileLen <= 0) {
            SysFileManager.delete(outPath);
            remoteFileState = 0; // not exist
        } else if (fileLen > 50000) {
            SysFileManager.delete(outPath);
            remoteFileState = 2; // too large
        } else {
            remoteFileState = 1; // exist
            validCiku = true;
        }
        return validCiku;
    }

    final void processDownload() {
        // A header status info[0] of 1 lets the first segment decode; its success imports kind 1,
        // and result 0 or -4 moves on to the second segment, imported as kind 2. If the first
        // decode fails with another code the second is skipped, and that code picks the failure
        // message, -2 choosing message 85 and anything else message 81.
        byte[] bytes = SysFileManager
                .open(cachePath, true);
        // parseHeader fills info: [0] is the status flag and [10]/[11] hold counts.
        int[] info = new int[12];
        String name = CiKuParser.parseHeader(bytes, info);

        StringBuffer sb = new StringBuffer();
        if (1 == info[0]) {
            int err = CiKuParser.decodeSegment(bytes, info, true);
            if (err == 0 || -4 == err) {
                if (err == 0) {
                    AppState.core.importWords(AppState.sysCachePath
                            + AppStrings.fileNames[2], 1);
                }
                err = CiKuParser.decodeSegment(bytes, info, false);
                if (err == 0) {
                    AppState.core.importWords(AppState.sysCachePath
                            + AppStrings.fileNames[3], 2);
                }
            }
            if (err == 0 || -4 == err) {

                // canInput needs a positive info[10] count, info[3] equal to 1 and a non-empty
                // name; canOutput needs a positive info[11] and info[2] equal to 1; canInput wins
                // when both hold.
                boolean canOutput = info[11] > 0 && 1 == info[2];
                boolean canInput = info[10] > 0 && 1 == info[3]
                        && (name != null && !name.equals(""));
                if (canInput) {
                    String tmp;
                    if (PrefConfig.cikuPcImport && 2 == info[5]) {
                        tmp = AppStrings.messages[78];
                    } else {
                        tmp = AppStrings.messages[77];
                    }
                    // replace the '$' and '&' placeholders of the message
                    int index = tmp.indexOf('$');
                    // The template must hold one '$' and one '&', since indexOf returning -1 would
                    // make deleteCharAt throw; for example "Got $ words from &" with info[10] = 5
                    // and name "PC" becomes "Got 5 words from PC".
                    sb.append(tmp);
                    sb.deleteCharAt(index);
                    sb.insert(index, info[10]);
                    index = sb.indexOf("&");
                    sb.deleteCharAt(index);
                    sb.insert(index, name);
                } else if (canOutput) {
                    sb.append(AppStrings.messages[79]);
                } else {
                    sb.append(AppStrings.messages[80]);
                }

                // info[9] is scaled by 1000 to milliseconds before storing under key 2421, while
                // key 2413 gets the current time as the last sync time.
                long lastModify = (long) info[9] * 1000;
                AppState.prefs.toBytes((short) 2421, lastModify);

                long syncTime = System.currentTimeMillis();
                AppState.prefs.toBytes((short) 2413, syncTime);

                sendMessage(1);
            } else if (-2 == err) {
                sb.append(AppStrings.messages[85]);
            } else {
                sb.append(AppStrings.messages[81]);
            }
        } else {
            sb.append(AppStrings.messages[81]);
        }
        // The size warning is appended on every path, failures included.
        if (localFileState == 2 || remoteFileState == 2) {
            sb.append(AppStrings.messages[84]);
        }
        buildAlert((byte) 20, sb.toString(), 0, 0, R.string.bt_confirm);

        // Both exported cache files are deleted after the alert, whatever the outcome.
        SysFileManager.delete(AppState.sysCachePath
                + AppStrings.fileNames[2]);
        SysFileManager.delete(AppState.sysCachePath
                + AppStrings.fileNames[3]);
    }

    private final void loadImportSetting() {
        // A missing key defaults to true; when preferences are null the current PrefConfig value
        // stays.
        SharedPreferences preferences = AppState.getPrefs(context);
        if (preferences != null) {
            PrefConfig.cikuPcImport = preferences.getBoolean("CIKUPCIMPORT", true);
        }
    }

    /**
     * AppState.accountManager must already exist, as the constructor calls this directly.
     * Logged-out users get the stored time reset to 0 and an unchanged summary; otherwise
     * milliseconds are cut to seconds for formatDate, so 1,500,000 ms becomes 1500.
     */
    final void refreshLastSync() {
        long sync;
        if (AppState.accountManager.isLogin()) {
            sync = AppState.prefs.toLong((short) 2413);
        } else {
            sync = 0;
            AppState.prefs.toBytes((short) 2413, sync);
        }
        if (sync > 0) {
            int sec = (int) (sync / 1000);
            String syncTime = AppStrings.messages[82]
                    + SettingsBackupManager.formatDate(sec);
            setSummary(syncTime);
        }
    }

    /**
     * Unlike the account preferences, this helper posts even when no manager exists; it only drops
     * pending steps first.
     */
    private void sendMessage(int msgID) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(msgID);
        }

    }

    /**
     * Login is started with request code 9, and the hosting activity must be an
     * ImeSubConfigActivity.
     */
    private void startLoginActivity() {
        ((ImeSubConfigActivity) context).returningFromChild = true;
        Intent loginIntent = new Intent();
        loginIntent.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(loginIntent,
                9);
    }

    public SynNetWorkCiKuPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickType = 10;
        self = this;
        cancellable = true;
        // The cache path is fixed once; the summary is filled here from the stored sync time.
        cachePath = AppState.sysCachePath
                + AppStrings.fileNames[47];
        refreshLastSync();
    }

    /**
     * Does nothing without an account manager or when the user is logged out.
     */
    public final void excute() {
        if (AppState.accountManager == null) {
            return;
        }
        if (AppState.accountManager.isLogin()) {
            sendMessage(2);
        }
    }

    @Override
    protected final void handleClick() {
        if (AppState.accountManager == null) {
            AppState.accountManager = new AccountManager();
        }
        if (!AppState.accountManager.isLogin()) {
            startLoginActivity();
        } else {
            sendMessage(2);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any dialog button, after the base handling, stops the network task and drops queued
        // steps.
        super.onClick(dialog, which);
        cancelRequest();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void toUI(int reqID, String[] response) {
        // An empty or missing response shows the network error alert whatever the request id.
        if (response == null || response.length == 0) {
            // no response from the server
            String buf = context.getString(R.string.network_err);
            buildAlert((byte) 20, buf, 0, 0, R.string.bt_confirm);
            return;
        }
        switch (reqID) {
        case 22:
            // Only a literal "false" counts as failure; any other first value continues with
            // message 3.
            if (response[0].equals("false")) {
                SysFileManager.delete(cachePath);
                buildAlert((byte) 20, AppStrings.messages[81], 0, 0,
                        R.string.bt_confirm);
            } else {
                sendMessage(3);
            }
            break;
        }
    }

}
