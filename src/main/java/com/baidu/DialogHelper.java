/*
 * Decides whether a forced-upgrade reminder applies, and builds the dialogs and helpers around it.
 * The forced-upgrade settings live in static fields that mirror SharedPreferences keys.
 * isForceUpdateActive loads them the first time it runs, using -1 in firstClientRequestTime as the
 * "not loaded" marker. clearForceUpdateState puts every field back to -1 and removes the keys, so
 * the next check reloads defaults. createForceUpdateDialog combines that state, the cached
 * notification item and the silent-download preferences to fill an UpdateDialog, and wires its
 * confirm, cancel and dismiss listeners.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.baidu.input.layout.widget.UpdateDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DialogHelper {

    /**
     * Client-side times are kept in milliseconds and server-side times in seconds, so a day is
     * needed in both units.
     */
    public static long ONE_DAY_MILLIS = 86400L * 1000L;
    public static long ONE_DAY_SECONDS = 86400L;

    /**
     * 标记是否需要在弹出键盘时显示强制升级提示
     */
    public static boolean updatePending = false;
    /**
     * 服务器的当前时间戳（秒）<br/>
     * -1表示未初始化
     */
    public static long currentServerTime = -1;

    /**
     * 是否已经弹出过强制升级对话框标示
     */
    public static boolean forceDialogShown = false;

    /**
     * 强制升级标示
     */
    public static boolean forceUpdateFlag = false;
    /**
     * 过期天数<br/>
     * -1未初始化值
     */
    public static int expirationDays = -1;
    /**
     * 第一次提醒的客户端执行时间<br/>
     * -1表示未初始化
     */
    public static long firstClientRequestTime = -1;
    /**
     * 第一次提醒的服务器端执行时间<br/>
     * -1表示未初始化
     */
    public static long firstServerRequestTime = -1;
    /**
     * 指定需要强制更新的版本号
     */
    public static int specifiedVersion = -1;
    /**
     * 强制升级的版本上限
     */
    public static int lessThanVersion = -1;

    /**
     * 强制更新是否已经过期
     */
    public static boolean isForceUpdateActive(Context context) {
        // -1 holds only before the first load or after clearForceUpdateState, because
        // loadForceUpdateState falls back to 0. Later calls therefore reuse the static values
        // instead of rereading preferences.
        if (firstClientRequestTime == -1) {
            loadForceUpdateState(context);
        }
        int currentVer = AppState.verCode;
        if (specifiedVersion > 0 || lessThanVersion > 0) {
            if (currentVer != specifiedVersion
                    && currentVer > lessThanVersion) {

            }
        }

        // Either clock can end the grace period. With expirationDays 7 and firstClientRequestTime
        // T, the client test passes once device time exceeds T + 604800000 ms. The server test
        // does the same in seconds against currentServerTime.
        boolean expired = false;
        if (firstClientRequestTime > 0 && System.currentTimeMillis() > firstClientRequestTime + ONE_DAY_MILLIS * expirationDays) {
            expired = true;
        }

        if (firstServerRequestTime > 0 && currentServerTime > firstServerRequestTime + ONE_DAY_SECONDS * expirationDays) {
            expired = true;
        }

        // Both conditions are required. A forced update whose period has not run out returns
        // false, and so does an expired period without the flag.
        return forceUpdateFlag && expired;
    }

    /**
     * 创建强制升级对话框
     */
    public static Dialog createForceUpdateDialog(Context context) {
        UpdateDialog dialog = null;
        // Without the downloaded package file no dialog is built and null is returned, so callers
        // must handle null.
        if (hasUpdatePackage()) {
            // The shared notification queue is created and loaded from disk on first use, then
            // kept in AppState for later calls.
            if (AppState.sharedQueue == null) {
                AppState.sharedQueue = new NotificationCenter(context.getApplicationContext());
                AppState.sharedQueue.loadFromDisk();
            }
            // Must run before getRemainingDays below, which reads the static fields without
            // loading them itself.
            boolean expired = isForceUpdateActive(context);
            CachedResource notiInfo = AppState.sharedQueue.getSpecialItem(16);

            String info = "";
            if (notiInfo != null) {
                // The read mark is saved to disk only when it actually changes, not on every
                // showing.
                if (!notiInfo.read) {
                    notiInfo.markRead();
                    AppState.sharedQueue.saveToDisk();
                }
                if (notiInfo instanceof UpdateNotice) {
                    UpdateNotice update = (UpdateNotice) notiInfo;
                    if (!TextUtils.isEmpty(update.summary)) {
                        info += update.summary;
                    }
                    // A literal backslash followed by n becomes a real line break. Doubled breaks
                    // are then collapsed in a single pass, so "a\n\n\nb" ends as "a\n\nb".
                    if (info.contains("\\n")) {
                        info = info.replace("\\n", "\n");
                    }
                    if (info.contains("\n\n")) {
                        info = info.replace("\n\n", "\n");
                    }
                }
            }

            SharedPreferences preferences = AppState.getPrefs(context);

            String silentText = "";
            // Silent-download text is added only when the stored net level equals 3. Template 0 is
            // used for ordinary updates and 1 for forced ones. The stored byte count becomes
            // megabytes, e.g. 5242880 / 1048576.0 = 5.0.
            if (preferences.getInt("silent_download_netlevel", 0) == 3) {
                if (!forceUpdateFlag)
                    silentText = formatSilentSize(0, preferences.getInt("silent_download_file_size", 0) / 1048576.0, context);
                else
                    silentText = formatSilentSize(1, preferences.getInt("silent_download_file_size", 0) / 1048576.0, context);
            }

            dialog = new UpdateDialog(context, R.style.menudialog);

            // The title starts as the not-expired variant and is switched only for an expired
            // forced update.
            String title = context.getString(R.string.noti_title_forceupdate_not_expired);
            dialog.setCancelVisibility(View.VISIBLE);
            // A forced update that has not expired keeps cancel available and appends the
            // remaining-day count. Once expired, cancel is hidden, so confirming is the only way
            // out.
            if (forceUpdateFlag) {
                if (!expired) {
                    silentText += context.getString(R.string.noti_remind_template, getRemainingDays());
                } else {
                    silentText += context.getString(R.string.noti_remind_expired);
                    dialog.setCancelVisibility(View.GONE);
                    title = context.getString(R.string.noti_title_forceupdate_expired);
                }
                // 如果强制更新则CheckBox都不能显示
                dialog.setCheckVisibility(View.GONE);
            } else {
                // Only optional updates show the ignore-this-version checkbox, reset to unchecked
                // on each build; IgnoreVersionDismissListener reads it when the dialog closes.
                dialog.setCheckVisibility(View.VISIBLE);
                dialog.setChecked(false);
            }

            dialog.setTitleText(title);
            dialog.setMessageText(silentText);
            // The message row is hidden when there is no text, e.g. net level not 3 and no forced
            // update.
            if (!TextUtils.isEmpty(silentText)) {
                dialog.setMessageVisibility(View.VISIBLE);
            } else {
                dialog.setMessageVisibility(View.GONE);
            }
            dialog.setInfoText(info);

            UpdateConfirmListener confirm = new UpdateConfirmListener(context);
            android.view.View.OnClickListener cancel = new UpdateCancelListener(dialog, context);
            dialog.setConfirmListener(confirm);
            dialog.setCancelListener(cancel);
            // The back key cannot close the dialog, so dismissal goes through the buttons, and
            // each dismissal runs the listener set next.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new IgnoreVersionDismissListener(dialog, notiInfo, preferences));
        }
        return dialog;
    }

    /**
     * 清除强制升级的状态数据
     */
    public static void clearForceUpdateState(Context context) {
        // Fields return to -1 rather than the 0 defaults of loadForceUpdateState, so the next
        // isForceUpdateActive reloads from preferences. After the removals below, that reload
        // yields 0 or false for every value.
        forceUpdateFlag = false;
        expirationDays = -1;
        firstClientRequestTime = -1;
        firstServerRequestTime = -1;
        specifiedVersion = -1;
        lessThanVersion = -1;
        currentServerTime = -1;

        // Lets a later forced update show its dialog again.
        forceDialogShown = false;

        SharedPreferences preferences = AppState.getPrefs(context);
        // commit writes synchronously, so the keys are gone before this method returns.
        preferences.edit()
                .remove("force_update_flag")
                .remove("force_update_expiration_days")
                .remove("force_update_first_client_request_noti")
                .remove("force_update_first_server_request_noti")
                .remove("force_update_specified_version")
                .remove("force_update_lessthan_version")
                .commit();
    }

    /**
     * Removes the silent-download settings, including the version stored by
     * IgnoreVersionDismissListener and the net level and size read by createForceUpdateDialog.
     */
    public static void clearSilentDownloadPrefs(Context context) {
        SharedPreferences preferences = AppState.getPrefs(context);
        preferences
                .edit()
                .remove("ignore_version_for_silent_download")
                .remove("ignore_version_for_auto_check")
                .remove("silent_download_netlevel")
                .remove("silent_download_file_size")
                .commit();
    }

    /**
     * Absent keys give false or 0, and 0 in a time field disables the matching expiry test.
     * currentServerTime is not touched here.
     */
    public static void loadForceUpdateState(Context context) {
        SharedPreferences preferences = AppState.getPrefs(context);
        forceUpdateFlag = preferences.getBoolean("force_update_flag", false);
        expirationDays = preferences.getInt("force_update_expiration_days", 0);
        firstClientRequestTime = preferences.getLong("force_update_first_client_request_noti", 0);
        firstServerRequestTime = preferences.getLong("force_update_first_server_request_noti", 0);
        specifiedVersion = preferences.getInt("force_update_specified_version", 0);
        lessThanVersion = preferences.getInt("force_update_lessthan_version", 0);
    }

    /**
     * Does nothing unless updatePending is set, and clears the flag whether or not anything was
     * shown.
     */
    public static boolean showPendingForceUpdate(Context context) {
        boolean showed = false;
        if (updatePending) {
            if (context != null && DialogHelper.isForceUpdateActive(context)) {
                // If the package is already downloaded and the keyboard view is on screen, the
                // prompt appears as a popup over the keyboard. Otherwise an update activity may be
                // launched instead.
                if (new File(AppState.sysFilePath + AppStrings.fileNames[13]).exists()
                        && AppState.imeService != null && AppState.imeService.keyboardView != null
                        && AppState.imeService.keyboardView.isShown()) {
                    AppState.editor.setPopupHandler((byte) 15);
                    AppState.editor.show(AppState.imeService.keyboardView);
                } else {
                    // Its return value is unused; the decision rests on AppState.netStat, read
                    // just after, and the activity starts only for values 1 and 2.
                    DeviceInfo.isOnline(context);
                    if (AppState.netStat > 0 && AppState.netStat < 3) {
                        Intent it = new Intent();
                        it.setClass(context, ImeUpdateActivity.class);
                        it.putExtra("type", (byte) 7);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // context that is not an Activity.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        it.putExtra("from_keyboard", true);
                        context.startActivity(it);
                    }
                }
                // True whenever the forced update applies, even if the netStat test skipped
                // starting the activity.
                showed = true;
            }
            updatePending = false;
        }
        return showed;
    }

    public static AlertDialog createConfirmDialog(final Context context, final int type, final String title, final String message,
                                                  final int confirmText, DialogInterface.OnClickListener confirmListener,
                                                  final int cancelText, DialogInterface.OnClickListener cancelListener) {
        // Overload without a custom content view.
        return createConfirmDialog(context, type, title, message, null, confirmText, confirmListener, cancelText, cancelListener);
    }

    public static AlertDialog createConfirmDialog(final Context context, final int type, final String title, final String message,
                                                  View contentView,
                                                  final int confirmText, DialogInterface.OnClickListener confirmListener,
                                                  final int cancelText, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(R.drawable.noti);
        // Passing -1 as a button text resource leaves that button out.
        if (confirmText != -1)
            dialogBuilder.setPositiveButton(confirmText, confirmListener);
        if (cancelText != -1)
            dialogBuilder.setNegativeButton(cancelText, cancelListener);
        if (contentView != null)
            dialogBuilder.setView(contentView);
        AlertDialog dialog = dialogBuilder.create();
        // The dialog is already showing when it is returned.
        dialog.show();
        return dialog;
    }

    /**
     * 返回静默升级信息
     *
     * @param type 提示类型
     * @param size 包大小
     */
    public static String formatSilentSize(int type, double size, Context context) {
        String[] strings = context.getResources().getStringArray(R.array.array_noti_soft_saving);
        // An index outside the string array returns null.
        if (strings.length > type) {
            return String.format(strings[type], size);
        }
        return null;
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(File src, File des, Context context) {
        // Null arguments fail. A file copied onto itself counts as success without any I/O.
        if (src == null || des == null)
            return false;
        if (src.equals(des))
            return true;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            String path = des.getPath();
            if (path != null) {
                // Paths under "/sdcard" or the cache directory are overwritten through a plain
                // stream. Paths under the app files directory are reopened by bare file name
                // through openFileOutput, and any other path goes to openFileOutput as is. Both
                // openFileOutput branches append, so existing content stays and the copy follows
                // it.
                if (path.startsWith("/sdcard") || path.startsWith(AppState.sysCachePath)) {
                    out = new FileOutputStream(path, false);
                } else if (path.startsWith(AppState.sysFilePath)) {
                    //内置存储器
                    String fileName = path.substring(path.lastIndexOf(File.separatorChar) + 1);
                    out = context.openFileOutput(fileName, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
                } else {
                    out = context.openFileOutput(path, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
                }
            }
            byte[] buffer = new byte[4096];
            int length;
            int total = 0;
            while ((length = in.read(buffer)) >= 0) {
                out.write(buffer, 0, length);
                total += length;
            }
            out.flush();
            // An empty source returns false even though the destination was opened.
            if (total > 0) {
                return true;
            }
        } catch (IOException e) {
            // A failed read or write deletes the partial destination and falls through to return
            // false.
            if (des.exists()) {
                des.delete();
            }
        } finally {
            // Also runs after the return true above, so both streams are closed on every path.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (des.exists()) {
                    des.delete();
                }
            }
        }
        return false;
    }

    /**
     * 获取剩余天数
     */
    public static int getRemainingDays() {
        int remainingDays = 0;
        if (firstClientRequestTime > 0) {
            long currentTime = System.currentTimeMillis();
            // Days left are rounded up: one extra day is added and 1 ms subtracted before
            // dividing. With expirationDays 3 and the device 0.5 day past firstClientRequestTime,
            // (3.5 days − 1 ms) / 1 day = 3. Exactly 1 day past gives 2. At or after the 3-day
            // mark the test fails and 0 remains.
            if (currentTime < firstClientRequestTime + expirationDays * ONE_DAY_MILLIS) {
                remainingDays = (int) ((firstClientRequestTime + (expirationDays + 1) * ONE_DAY_MILLIS - currentTime - 1) / ONE_DAY_MILLIS);
            }
        }

        // Caps the count when the device clock is earlier than firstClientRequestTime. For
        // example, 2 days before it with expirationDays 3 computes 5, which is cut to 3.
        if (remainingDays > expirationDays)
            return expirationDays;
        return remainingDays;
    }

    /**
     * The same file check guards dialog creation here and the install-or-download choice in
     * NotiDetailView.
     */
    public static boolean hasUpdatePackage() {
        return new File(AppState.sysFilePath + AppStrings.fileNames[13]).exists();
    }
}
