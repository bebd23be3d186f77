/*
 * Builds one row of the input-type settings list and runs the download, enable and uninstall
 * actions for the keymap it shows. The first constructor adds a checkbox or plain label, then an
 * action button picked by action: 1 gives a download button and 2 an uninstall image button. The
 * second constructor adds a checkbox followed by a state toggle. A download click sends request
 * 89, and the reply in toUI launches a NetDownloadTask. Its state changes return to onStateChange,
 * which installs the file; onTaskResult then sets the installed bit and may prompt to enable the
 * keymap. Callbacks reach the views through mHandler messages or posted runnables.
 */
package com.baidu.input.ime.inputtype;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.DownloadStateListener;
import com.baidu.DownloadParams;
import com.baidu.BaseDownloadTask;
import com.baidu.NetDownloadTask;
import com.baidu.ModeState;
import com.baidu.KeyMapper;
import com.baidu.TaskManager;
import com.baidu.DataInstallTask;
import com.baidu.TaskQueue;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pref.StateToggleView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeInputChooserActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.Timer;

/**
 * 输入法设置 组成部分
 */
public class InputTypeRow extends LinearLayout implements View.OnClickListener, INetListener,
        DownloadStateListener, TaskQueue {
    private InputTypeItem inputType;

    private InformCallback listener;
    private String label;
    private CheckBox checkBox;
    private StateToggleView stateView;
    private Rect padding;
    /**
     * 0 is a plain checkbox row, 1 a download row whose checkbox is disabled and unchecked, and 2
     * a label with an uninstall button; any other value adds neither checkbox nor button.
     */
    private int action;
    private boolean checked = false;
    /**
     * Picks the keymap the row acts on: clicks and uninstall branch on 2, 3 and 4, and updateFlags
     * uses it as an offset into the preference slots.
     */
    int keymapId;

    /**
     * 下载相关
     */
    View actionButton;
    /**
     * Timer that drives the simulated progress in ProgressTimerTask; it is null whenever no run is
     * active.
     */
    Timer progressTimer;
    /**
     * Simulated percentage from 0 to 100, reset to 0 when a run ends or is stopped.
     */
    int progress;
    Context mContext;
    /**
     * Built with the row, so its messages run on the thread that created the row.
     */
    Handler mHandler = new InputTypeHandler(this);

    public InputTypeRow(Context context, final InformCallback listener,
                        int keymapId, String text, boolean checked, int action) {
        super(context);
        mContext = context;
        this.label = text;
        this.keymapId = keymapId;
        this.action = action;
        // A download row always starts unchecked, whatever value is passed in.
        this.checked = action == 1 ? false : checked;
        this.listener = listener;

        // The layout is built before the button, so the button is added to the right of the label
        // in this horizontal row.
        initLayout(action);

        initActionButton(action);
    }

    public InputTypeRow(Context context, final InformCallback listener,
                        int keymapId, String text, String[] states,
                        boolean checked, boolean selected) {
        super(context);
        mContext = context;
        this.label = text;
        this.keymapId = keymapId;
        this.action = 0;
        this.checked = checked;
        this.listener = listener;
        // Inset for the toggle icon; the first constructor leaves it null, and only toggle code
        // reads it.
        padding = new Rect(0, 1, 0, -1);

        initLayout(0);

        // With a null states array no toggle is added, and isStateOff then returns false.
        initStateView(states, selected);
    }

    /**
     * 延迟刷新下载图标状态
     */
    private void scheduleStateUpdate(BaseDownloadTask task, int mode) {
        // Posts the update 20 ms later on the view's message queue, so task callbacks never change
        // the button directly.
        ProgressUpdateTask _task = new ProgressUpdateTask(this, task, mode);
        postDelayed(_task, 20);
    }

    private void initLayout(int action) {
        setBackgroundResource(android.R.drawable.list_selector_background);
        setFocusable(true);
        setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AppState.dialogPadding, 0, AppState.dialogPadding, 0);
        setOrientation(HORIZONTAL);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_VERTICAL;

        // Action 2 shows plain text. Actions 0 and 1 show a checkbox with id 3, which onClick uses
        // to restyle the toggle; with a null label no checkbox is created and isSelected returns
        // false.
        switch (action) {
            case 2:
                TextView tv = new TextView(getContext());
                tv.setText(label);
                tv.setTextSize(19);
                tv.setTextColor((int) 0xff404040);
                addView(tv, params);
                break;

            case 0:
            case 1:
                if (label != null) {
                    checkBox = new CheckBox(getContext());
                    checkBox.setId(3);
                    checkBox.setText(label);
                    checkBox.setTextSize(19);
                    checkBox.setTextColor((int) 0xff404040);
                    checkBox.setChecked(checked);
                    checkBox.setOnClickListener(this);

                    // For action 1 the checkbox is disabled, so only the download button responds
                    // to clicks.
                    if (action != 1) {
                        checkBox.setEnabled(true);
                    } else {
                        checkBox.setEnabled(false);
                    }

                    checkBox.setButtonDrawable(R.drawable.noti_checkbox_style);
                    // A left inset scaled by sysScale is added only when the custom drawable
                    // leaves none, e.g. 20 px at scale 1.0 or 30 px at scale 1.5.
                    if (checkBox.getPaddingLeft() == 0) {
                        checkBox.setPadding((int) (20f * AppState.sysScale), 0, 0, 0);
                    }

                    addView(checkBox, params);
                }
                break;

            default:
                break;
        }
    }

    private void initActionButton(int action) {
        int w = 0, h = 0;

        switch (action) {
            case 1:
                actionButton = new DownloadButton(getContext(), null);
                ((DownloadButton) actionButton).setTextSize(11 * AppState.sysScale);
                actionButton.setId(1);
                actionButton.setOnClickListener(this);
                actionButton.setBackgroundResource(R.drawable.guide_btef);
                w = (int) (64 * AppState.sysScale);
                h = (int) (26 * AppState.sysScale);

                // Looks up a task for this keymap under type 4. A NetDownloadTask is rebound to
                // this new row so that its progress and completion reach the current button.
                BaseDownloadTask task = TaskManager.getTask(TaskManager.makeTaskId((byte) 4, keymapId));
                if (task != null) {
                    // Only a NetDownloadTask is shown as in progress; any other task type for this
                    // keymap starts a fresh download.
                    if (task instanceof NetDownloadTask) {
                        ((DownloadButton) actionButton).setState(2);
                        ((DownloadButton) actionButton).setProgress(task.getProgress());
                        task.setListener(this);
                        task.setTag(this);
                        break;
                    } else {
                        startDownload();
                    }
                }
                break;

            case 2:
                actionButton = new CustImageButton(getContext());
                actionButton.setId(2);
                actionButton.setOnClickListener(this);
                ((CustImageButton) actionButton).setImage(R.drawable.ipt_unins_des);
                w = (int) (57.6 * AppState.sysScale);
                h = -1; // MATCH_PARENT
                break;

            default:
                break;
        }

        // Action 0 creates no button, and a w or h of 0 marks that case, so nothing is added.
        if (actionButton == null || w == 0 || h == 0) {
            return;
        }

        LayoutParams params = new LayoutParams(w, h);
        params.gravity = Gravity.CENTER;
        addView(actionButton, params);
    }


    public int getAction() {
        return action;
    }

    public int getInputTypeId() {
        return inputType != null ? inputType.getId() : 0;
    }

    public int getKeymapId() {
        return keymapId;
    }

    /**
     * Moves the enable bit 0x10 out of this keymap's two slots (0x86+id and 0x80+id). Each set bit
     * goes into the shared slot (0x86 or 0x80), or into that slot plus one when the shared slot
     * already has it. The per-keymap slot is cleared, and 0x20 or 0x10 plus a mode are written to
     * 0xa0/0xa2 or 0x9c/0x9e. Example: id 3 with 0x10 set at 0x89 and clear at 0x86 sets 0x89 to
     * 0, ORs 0x10 into 0x86 and writes 0x20 to 0xa0.
     */
    final void updateFlags(int keymapId) {
        int fstMask = 0x10;
        int secMask = 0x10;

        boolean fst = (AppState.prefs.getData(0x86 + keymapId) & fstMask) == fstMask;

        if (fst) {
            AppState.prefs.setData(0x86 + keymapId, 0);
            if ((AppState.prefs.getData(0x86) & fstMask) != fstMask) {
                AppState.prefs.setData(0x86, AppState.prefs.getData(0x86) | fstMask);
                AppState.prefs.setData(0xa0, 0x20);
            } else {
                AppState.prefs.setData(0x86 + 1, AppState.prefs.getData(0x86 + 1) | fstMask);
                AppState.prefs.setData(0xa0, 0x10);
            }
            AppState.prefs.setData(0xa2, ModeState.codeToMode(0, (AppState.prefs.getData(0x86) & 0x01) == 1));
        } else {
            // A zero mask records that this slot moved nothing, which decides the key refresh
            // below.
            fstMask = 0x00;
        }

        boolean sec = (AppState.prefs.getData(0x80 + keymapId) & secMask) == secMask;

        if (sec) {
            AppState.prefs.setData(0x80 + keymapId, 0);
            if ((AppState.prefs.getData(0x80) & secMask) != secMask) {
                AppState.prefs.setData(0x80, AppState.prefs.getData(0x80) | secMask);
                AppState.prefs.setData(0x9c, 0x20);
            } else {
                AppState.prefs.setData(0x80 + 1, AppState.prefs.getData(0x80 + 1) | secMask);
                AppState.prefs.setData(0x9c, 0x10);
            }
            AppState.prefs.setData(0x9e, ModeState.codeToMode(0, (AppState.prefs.getData(0x80) & 0x01) == 1));
        } else {
            secMask = 0x00;
        }
        // Saved once, after both slots are handled; uninstall relies on this save for its own
        // change to short 0xa8.
        AppState.prefs.save(true);

		/* 有被启用
		 */
        if (fstMask != 0 || secMask != 0) {
            KeyMapper.refreshKeys();
        }
    }

    private void initStateView(String[] states, boolean selected) {
        if (states != null) {

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            stateView = new StateToggleView(getContext());
            stateView.setStates(states);
            // selected maps to index 0, which is the index isStateOff reports as true.
            stateView.setState(selected ? 0 : 1);
            // The toggle is disabled and dimmed while the checkbox is unchecked; onClick applies
            // the same styling whenever the checkbox changes.
            stateView.setEnabled(checked);
            stateView.setTextSizes(AppState.sysScale * 12, AppState.sysScale * 12);
            stateView.setBackgroundResource(R.drawable.setting_9_26_unactive);
            stateView.setIcon(getResources().getDrawable(R.drawable.setting_9_26_active), padding);
            if (checked) {
                stateView.setTextColor(0xff999999, 0xff3f403d);
                stateView.getBackground().setAlpha(255);
            } else {
                stateView.setTextColor(0x50999999, 0x503f403d);
                stateView.getBackground().setAlpha(80);
            }

            // The width is 32 units per state, scaled, then rounded down to a multiple of the
            // state count; e.g. 3 states at scale 1.33 give 127, which rounds down to 126.
            int szV = (int) (32 * states.length * AppState.sysScale);
            szV -= szV % states.length;
            params = new LayoutParams(szV, (int) (25 * AppState.sysScale));
            params.gravity = Gravity.CENTER_VERTICAL;

            addView(stateView, params);
        }
    }

    /**
     * Starts a simulated progress run: resets the button and the counter, then schedules
     * ProgressTimerTask on a new Timer, first at once and then every 63 ms.
     */
    final void startProgress() {
        ((DownloadButton) actionButton).setState(2);
        ((DownloadButton) actionButton).setProgress(0);

        progressTimer = new Timer();
        progress = 0;

        progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 63);
    }

    /**
     * Returns the button to idle and ends any simulated run; it also works when no timer is
     * running.
     */
    private void stopProgress() {
        ((DownloadButton) actionButton).setState(0);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progress = 0;
    }

    /**
     * 点击下载事件
     */
    final void startDownload() {
        // Only rows that hold a DownloadButton can download.
        if (actionButton == null || !(actionButton instanceof DownloadButton)) {
            return;
        }

        // Any earlier task under TYPE_ID is cancelled before the new request is made.
        BaseDownloadTask task = TaskManager.getTask(TaskManager.TYPE_ID);
        if (task != null) {
            task.cancel();
        }

        // With auto-update disabled, the user-experience screen opens first and
        // DownloadStartListener is left as its callback to send the request later; otherwise the
        // button shows state 2 at 0% and request 89 goes out at once.
        if (AppState.isAutoUpDisabled()) {
            ImeIntentFactory.launchAction(mContext,
                    (byte) 37,
                    String.valueOf(32));
            ImeUserExperienceActivity.keyHandHost = new DownloadStartListener(this);
        } else {
            ((DownloadButton) actionButton).setState(2);
            ((DownloadButton) actionButton).setProgress(0);
            new ServerRequestHandler(this, (byte) 89, 0, 0).connect();
        }
    }

    @Override
    public void onTaskResult(int requestType, int code) {
        switch (requestType) {
            case 2:
                File file = new File(AppState.sysCachePath + AppStrings.sysFiles[24]);
                file.delete();

                if (code != 1) {
                    file = new File(AppState.sysFilePath + AppStrings.sysFiles[24]);
                    file.delete();

                    mHandler.sendEmptyMessage(1);
                    break;
                }

                if (AppState.prefs != null) {
                    // Bit 4 of short 0xa8 marks the download as installed;
                    // UninstallConfirmListener clears the same bit for keymap 2.
                    AppState.prefs.setShort(0xa8, AppState.prefs.getShort(0xa8) | 4);
                    AppState.prefs.save(true);
                    ((ImeInputChooserActivity) mContext).refreshView(1);
                }

                // showDialog then decides between reloading the keys and prompting to enable the
                // keymap.
                showDialog();

                break;

            default:
                break;
        }
    }

    @Override
    public boolean isSelected() {
        // Overrides View.isSelected to report the checkbox instead; rows without a checkbox report
        // false.
        if (checkBox != null) {
            return checkBox.isChecked();
        } else {
            return false;
        }
    }

    /**
     * True only when a toggle exists and index 0 is chosen.
     */
    public boolean isStateOff() {
        return stateView != null
                && stateView.getState() == 0;
    }

    @Override
    public void onClick(View v) {
        int flags;

        // Ids 1, 2 and 3 are the download button, the uninstall button and the checkbox assigned
        // in the init methods.
        switch (v.getId()) {
            case 1:
                if (AppState.prefs == null) {
                    break;
                }

                flags = AppState.prefs.getShort(0xa8);
                int flag = 0;

                // For keymap 2 the button runs a real download; keymaps 3 and 4 only flip a
                // preference bit and show simulated progress.
                switch (keymapId) {
                    case 2:
                        // State 0 is idle, so a click starts a download; in any other state the
                        // click cancels the running task and resets the button.
                        if (((DownloadButton) actionButton).getState() == 0) {
                            DeviceInfo.isOnline(mContext);
                            // netStat 0 reports a network error, 3 downloads at once, and any
                            // other value asks for confirmation first through
                            // RetryDownloadListener.
                            switch (AppState.netStat) {
                                case 0:
                                    mHandler.sendEmptyMessage(1);
                                    return;

                                case 3:
                                    startDownload();
                                    break;

                                default:
                                    AlertDialog.Builder ipt = new AlertDialog.Builder(mContext);
                                    ipt.setTitle(R.string.bt_hint);
                                    LayoutInflater fl = LayoutInflater.from(mContext);
                                    ipt.setView(fl.inflate(R.layout.hw_download_alert, null));
                                    ipt.setPositiveButton(R.string.bt_confirm, new RetryDownloadListener(this));
                                    ipt.setNegativeButton(R.string.bt_cancel, null);
                                    ipt.setCancelable(false);

                                    ipt.create().show();
                                    break;
                            }
                        } else {
                            ((DownloadButton) actionButton).setState(0);
                            BaseDownloadTask task = TaskManager.getTask(TaskManager.TYPE_ID);
                            if (task != null) {
                                task.cancel();
                            }
                        }
                        break;

                    case 3:
                    case 4:
                        // Keymap 4 uses bit 0x08 and keymap 3 uses bit 0x10 of short 0xa8; e.g.
                        // flags 0x04 for keymap 4 become 0x0C when starting, and the bit is
                        // cleared again when stopping.
                        flag = keymapId == 4 ? 0x08 : 0x10;
                        if (((DownloadButton) actionButton).getState() == 0) {
                            DeviceInfo.isOnline(mContext);
                            if (AppState.netStat != 0) {
                                AppState.prefs.setShort(0xa8, flags | flag);
                                AppState.prefs.save(true);

                                // Same split as startDownload, except ProgressStartListener waits
                                // on the user-experience screen.
                                if (AppState.isAutoUpDisabled()) {
                                    ImeIntentFactory.launchAction(mContext,
                                            (byte) 37, String.valueOf(32));
                                    ImeUserExperienceActivity.keyHandHost = new ProgressStartListener(this);
                                } else {
                                    startProgress();
                                }
                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            AppState.prefs.setShort(0xa8, flags & ~flag);
                            AppState.prefs.save(true);
                            stopProgress();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                AlertDialog.Builder uninstallDia = new AlertDialog.Builder(mContext);
                uninstallDia.setTitle(mContext.getString(R.string.uninstall_title));
                uninstallDia.setMessage(mContext.getString(R.string.zy_cj_ask_delete) + "\"" + label + "\"?");
                uninstallDia.setPositiveButton(R.string.bt_confirm, new UninstallConfirmListener(this));
                uninstallDia.setNegativeButton(R.string.bt_cancel, null);

                // Kept in the shared AppState slot, which other code dismisses before showing its
                // own dialog.
                AppState.alertDialog = uninstallDia.create();
                AppState.alertDialog.show();
                break;

            case 3:
                // Copies the checkbox state onto the toggle with the same styling as
                // initStateView, then informs the listener with code 2; the listener must not be
                // null.
                if (stateView != null) {
                    stateView.setEnabled(((CheckBox) v).isChecked());
                    stateView.setBackgroundResource(R.drawable.setting_9_26_unactive);
                    stateView.setIcon(getResources().getDrawable(R.drawable.setting_9_26_active), padding);
                    if (((CheckBox) v).isChecked()) {
                        stateView.setTextColor(0xff999999, 0xff3f403d);
                        stateView.getBackground().setAlpha(255);
                    } else {
                        stateView.setTextColor(0x50999999, 0x503f403d);
                        stateView.getBackground().setAlpha(80);
                    }
                }

                listener.inform((byte) 2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStateChange(BaseDownloadTask task, int state) {
        // State 3 is treated as finished. A successful finish installs the cached file as request
        // type 2, and its result comes back in onTaskResult. Every state is also passed on to
        // ProgressUpdateTask after a delay.
        if (state == 3) {
            if (task.isSuccess()) {
                DataInstallTask installTask = new DataInstallTask(
                        this, 2, 9,
                        AppState.sysCachePath + AppStrings.sysFiles[24],
                        mContext);
                installTask.start();
            }
        }
        scheduleStateUpdate(task, state);
    }

    public void showDialog() {
        // Acts only while the keyboard is on screen. A negative inactive key means there is
        // nothing to offer, key 2 reloads keys and the page (message 4), and any other key prompts
        // to enable the keymap (message 2).
        if (AppState.imeService.keyboardView != null && AppState.imeService.keyboardView.isShown()) {
            byte key = KeyMapper.getInactiveKey();
            if (key < 0) {
                return;
            }

            if (key == 2) {
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void toUI(int requestType, String[] status) {
        switch (requestType) {
            case 89:
                // A missing or non-"T" reply refreshes the chooser view when the network is ready,
                // and otherwise reports a network error.
                if (status == null || !status[0].equals("T")) {
                    if (AppState.isNetworkReady()) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    // Launches only if no task exists under TYPE_ID. Fields 1 to 3 of the reply,
                    // with field 3 parsed as an int, form the download parameters, and the cache
                    // path matches the one onStateChange installs from.
                    if (!TaskManager.hasTask(TaskManager.TYPE_ID)) {
                        NetDownloadTask task = new NetDownloadTask();
                        task.configure(new DownloadParams(status[1], AppState.sysCachePath + AppStrings.sysFiles[24],
                                status[2], Integer.parseInt(status[3])));
                        task.setListener(this);
                        task.setTag(this);
                        task.launch(TaskManager.TYPE_ID);
                    }
                }
                break;

            default:
                break;
        }
    }

}
