/*
 * Runs one pass of routine background network work each time execute is called, driven by elapsed
 * times in AppState and flags in AppState.prefs. It can start plugin-list, server-time, log, sync,
 * activity-list, file, stat and crash-log requests. Most later branches return right after
 * starting their request, so each pass stops at the first of those that fires and later checks
 * wait for a later pass. Request handlers get this object as their INetListener, and their
 * callbacks clear AppState.needsInit. A pass that reaches the end samples hourly traffic, may
 * start a notification and a ValidationTask, may refresh the IME service and runs the garbage
 * collector.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.network.ActivityListHandler;
import com.baidu.input.network.CrashLogUploadHandler;
import com.baidu.input.network.DailyStatTask;
import com.baidu.input.network.FileUploadHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.ServerTimeHandler;
import com.baidu.input.network.StatUploadHandler;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 后台例行网络同步任务。
 */
public final class BackgroundSyncTask extends BackgroundTask implements
        INetListener, ChangeListener {

    // 上下文
    private Context context;

    // 本次运行时间
    private long lastRunTime;

    /**
     * Set while a stat or crash-log upload started here awaits its toUI reply with message 0x45;
     * execute also clears it at the start of every pass.
     */
    private boolean requestPending;

    /**
     * Passes no callback and task id 0 to BackgroundTask, and stores the application context of
     * the given context.
     */
    public BackgroundSyncTask(Context context, boolean isMap) {
        super(null, 0);
        this.context = context.getApplicationContext();
    }

    /**
     * 间隔已满足时记录本次时间并返回true。
     */
    private final boolean isDailyDue(short lastRunPos) {
        boolean result = false;
        // Time since the run time stored at lastRunPos; it is negative if the clock went back, and
        // the first test below rejects that.
        long lastDuration = lastRunTime
                - AppState.prefs.toLong(lastRunPos);
        // 0x5265c00 is 86400000, one day in ms, so the check needs at least one whole day and
        // enough whole days to reach pref 1806 when netStat is 3, or pref 1808 otherwise; e.g. a
        // gap of 3 days against a threshold of 2 passes, while 1.9 days never does.
        if (lastDuration >= 0x5265c00
                && lastDuration / 0x5265c00 >= (AppState.netStat == 3 ? AppState.prefs
                .getShort(1806) : AppState.prefs.getShort(1808))) {
            // Stores this run's time only on success, so a failed check keeps counting from the
            // older time.
            AppState.prefs.toBytes(lastRunPos,
                    lastRunTime);
            result = true;
        }
        return result;
    }

    /**
     * 每小时流量收集。
     * 
     * @return 是否进入了新的小时。
     */
    private final boolean updateHourlyTraffic() {
        // Hours since the epoch, cut to the low 7 bits, so the value wraps every 128 hours and
        // only a change from the stored value matters; e.g. 7,200,000 ms gives hour 2.
        byte code = (byte) (lastRunTime / 3600000 & 0x7f);
        boolean fullHour = (AppState.prefs.getData(1837) != code); // 一小时
        if (fullHour) {
            AppState.prefs.setData(1837, code); // 当前小时
            long totalFlow = DeviceInfo.loadNetTraffic();
            // Keeps only the largest traffic total seen so far at 1872.
            if (totalFlow > AppState.prefs.toLong((short) 1872)) {
                AppState.prefs.toBytes((short) 1872,
                        totalFlow);
            }
        }
        return fullHour;
    }

    @Override
    protected final void execute() {
        // Argument for showNotifications: 6 unless the switch below picks another value.
        int s = 6;
        // needsInit stays true while the pass works; it is cleared at the end, or by a listener
        // callback after an early return.
        AppState.needsInit = true;
        requestPending = false;
        running = false;

        DeviceInfo.changeAP(context);
        AppStrings.load(context, false);
        // One time base for every interval check in this pass.
        lastRunTime = System.currentTimeMillis(); // 计当前时间

        // Network work runs only when flag 2439 is set or the launch count is not low; otherwise
        // the pass skips straight to the traffic and idle steps.
        if (AppState.prefs.getFlag(2439)
                || !AppState.isLaunchCountLow(context)) {
            // netStat 3 gives 2, 1 and 2 give 4, 0 gives 6, and any other value gives 10.
            switch (AppState.netStat) {
                default:
                    s = 10;
                    break;

                case 0:
                    s = 6;
                    break;

                case 1:
                    s = 4;
                    break;
                case 2:
                    s = 4;
                    break;
                case 3:
                    s = 2;
                    break;

            }
            if (AppState.sharedQueue != null) {
                AppState.sharedQueue.showNotifications(s, context);
            }

            // The plugin, server-time, log and sync steps need an SD card and netStat above 0.
            if (AppState.hasSDcard && AppState.netStat > 0) {
                try {
                    // The interval is pref 1892 minutes plus randomTheme() hours, e.g. 30 and 2
                    // give 2.5 h; any Throwable is swallowed so the steps below still run.
                    if (lastRunTime
                            - AppState.timestamps[8] >= AppState.prefs
                            .getShort(1892)
                            * 60000L
                            + (long) PluginManager.getInstance().randomTheme() * 3600000L) {
                        (new PluginListHandler(null)).connect();
                        AppState.timestamps[8] = lastRunTime;
                    }
                } catch (Throwable t) {
                }

                // The same minute interval without the extra hours, measured from timestamps[1].
                if (lastRunTime
                        - AppState.timestamps[1] >= AppState.prefs
                        .getShort(1892)
                        * 60000L) {

                    if (!AppState.prefs.getFlag(23))
                        (new ServerTimeHandler()).connect();

                    try {
                        File file = new File(AppState.sysFilePath
                                + AppStrings.fileNames[53]);
                        // Joins the lines with '|', so lines a and b become a|b; a file of size 0
                        // is skipped and left in place.
                        if (file.length() > 0L && file.canRead()) { // 文件大小大于0，且文件可读
                            StringBuilder logs = new StringBuilder();
                            BufferedReader reader = new BufferedReader(
                                    new FileReader(file));
                            String str = null;
                            do {
                                str = reader.readLine();
                                if (str == null)
                                    break; // 读取到文件末尾跳出
                                if (logs.length() > 0)
                                    logs.append('|');
                                logs.append(str);
                            } while (true);
                            reader.close();
                            // The file is removed whether or not any text was found to send.
                            file.delete();
                            if (logs.length() > 0) {
                                (new DailyStatTask((byte) 6, logs.toString()))
                                        .connect();
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Registers as change listener, requests the sync and ends the pass;
                    // timestamps[1] is advanced only here, so this whole block runs again on later
                    // passes until a sync is requested.
                    if (!AppState.flagS2 && AppState.sharedQueue != null) {
                        AppState.sharedQueue.setChangeListener(this);
                        AppState.sharedQueue.requestSync(
                                AppStrings.netPaths[8], true);
                        AppState.timestamps[1] = System.currentTimeMillis();
                        return;
                    }
                }

            }

            // Runs when more than 86400000 ms (one day) have passed since lastSyncTime, which is
            // updated before connecting.
            if (lastRunTime
                    - AppState.lastSyncTime > 86400000L) {
                AppState.lastSyncTime = lastRunTime;
                (new ActivityListHandler(context, this)).connect();
                return;
            }

            // Flag 1882 is cleared right after the upload starts, so each setting of the flag
            // gives one upload.
            if (PrefConfig.autoUp
                    && AppState.prefs.getFlag(1882)
                    && AppState.netStat > 0) {
                int plVer = AppState.core.PlCellGetVer(1);
                int sysVer = AppState.core.PlCellGetSysVER();
                (new FileUploadHandler(this, plVer, sysVer)).connect();
                AppState.prefs.setFlag(1882, false);
                return;
            }

            if (AppState.netStat > 0
                    && !requestPending
                    && AppState.prefs
                            .getFlag(1839)) {
                // Non-short-circuit | reads all five flags; any one of them being set enables the
                // daily stat check.
                if (AppState.prefs.getFlag(1817)
                        | AppState.prefs.getFlag(1818)
                        | AppState.prefs.getFlag(1819)
                        | AppState.prefs.getFlag(1821)
                        | AppState.prefs.getFlag(1823)) {
                    if (isDailyDue((short) 1864)) {
                        requestPending = true;
                        AppState.needsInit = true;
                        (new StatUploadHandler(context, this)).connect();
                        return;
                    }
                }

                // Because | binds tighter than &&, this is (1820 or 1821) and due, so isDailyDue,
                // which writes the time, runs only when one of the flags is set.
                if (AppState.prefs.getFlag(1820)
                        | AppState.prefs.getFlag(1821) && isDailyDue((short) 1916)) {
                    requestPending = true;
                    AppState.needsInit = true;
                    (new CrashLogUploadHandler(context, this)).connect();
                    return;
                }
            }
        }

        // Traffic sampling depends only on flag 1815 and runs on every pass that reaches this
        // point.
        if (AppState.prefs
                .getFlag(1815)) {
            updateHourlyTraffic();
        }

        boolean idleState = AppState.prefs.getFlag(2439);
        // action3 stays false only when flag 2439 and switchFlags[2] are both set; even then the
        // idle test below can make it true.
        boolean action3 = (!idleState || !PrefConfig.switchFlags[2]);
        if (!action3) {
            long delayBase = AppState.prefs.toLong((short) 1826);
            // 172800000 ms is two days after the time at 1826; the notification starts only once
            // because flag 1890 is set with it, but ValidationTask starts on every qualifying
            // pass.
            if (BackgroundTask.isIdle()
                    && lastRunTime >= delayBase + 172800000L) {
                if (!AppState.prefs.getFlag(1890)) {
                    AppState.prefs.setFlag(1890, true);
                    (new NotifyThread(context, context
                            .getString(R.string.importing_contacts))).start();
                }
                (new ValidationTask(null, (byte) 0, context, false)).start();
            } else {
                action3 = true;
            }
        }

        // The refresh happens only when no validation was started.
        if (action3 && AppState.imeService != null)
            AppState.imeService.refresh(true);
        AppState.needsInit = false;
        System.gc();
    }

    @Override
    public void onDownloadFail(int requestCode, String message) {
        // Any download outcome clears needsInit, whichever handler reports it.
        AppState.needsInit = false;
    }

    @Override
    public void onDownloadSuccess(int requestCode) {
        AppState.needsInit = false;
    }

    @Override
    public final void toUI(int message, String obj[]) {
        AppState.needsInit = false;

        // 处理网络请求返回消息
        if (message == 0x45) {
            // Only message 0x45 releases requestPending and turns logging on; other messages only
            // clear needsInit.
            requestPending = false;
            AppState.enableLog = true;
        }
    }
}
