/*
 * Base for preference rows that show a progress dialog or an alert while a request held in
 * linkHandler runs. buildProgress, setProgress and buildAlert only record what to show, set a
 * pending flag and post this Runnable to a Handler. run then does the pending work in a fixed
 * order: progress dialog, then progress value, then alert. Dialogs are created or dismissed only
 * while the host config activity reports itself alive. onClick calls the subclass's handleClick
 * directly, or routes through a user-experience screen first when clickType is set and auto-update
 * is disabled.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeMainConfigActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

/**
 * 带阻塞弹出框的进度条扩展
 */
public abstract class AbsCustPref extends Preference implements
        DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener,
        Runnable {

    /**
     * 当前上下文
     */
    protected Context context;

    /**
     * 当前请求
     */
    protected AbsLinkHandler linkHandler;

    /**
     * 进度条句柄
     */
    public ProgressDialog progressDialog;

    /**
     * 是否可取消设置
     */
    protected boolean cancellable = false;

    /**
     * 是否使用水平进度条
     */
    protected boolean progressIndeterminate;

    /**
     * 点击类型
     */
    protected byte clickType = -1;

    /**
     * 构造器
     */
    protected AlertDialog.Builder dialogBuilder;

    /**
     * 是否挂起请求
     */
    boolean alertPending;

    //显示进度
    private boolean progressPending;

    /**
     * 是否更新
     */
    private boolean progressUpdatePending;

    /**
     * 当前进度
     */
    private int progress;

    private Handler handler;

    private String pendingTitle;

    private String pendingMessage;

    public AbsCustPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Handler binds to the Looper of the thread running this constructor, so every posted
        // run executes on that thread.
        handler = new Handler();
        this.context = context;
        alertPending = false;
        progressPending = false;
        progressUpdatePending = false;
        progressIndeterminate = false;
    }

    /**
     * 直接构造弹出框
     *
     * @param content  标题字符串索引
     * @param flags    消息内容
     * @param leftStr  确定按钮文字
     * @param middle   取消按钮文字
     * @param rightStr 中性按钮文字
     */
    protected final void buildAlert(byte content, String flags,
                                    int leftStr, int middle, int rightStr) {
        // content indexes AppStrings.strings, so it must be a valid index into that array.
        buildAlert(AppStrings.strings[content], flags, leftStr, middle,
                rightStr);
    }

    private boolean isConfigActivity() {
        // The cast assumes a PreferenceActivity host. Only the two config activities are checked,
        // each through its own liveness flag; any other activity counts as not alive.
        PreferenceActivity activity = (PreferenceActivity) getContext();
        if (activity instanceof ImeSubConfigActivity) {
            ImeSubConfigActivity temp = (ImeSubConfigActivity) activity;
            return temp.isAlive == true;
        } else {
            if (activity instanceof ImeMainConfigActivity) {
                ImeMainConfigActivity temp1 = (ImeMainConfigActivity) activity;
                return temp1.activityAlive == true;
            }
        }
        return false;
    }

    /**
     * 构造弹出框
     *
     * @param content  标题
     * @param flagList 消息内容
     * @param leftStr  确定按钮文字
     * @param middle   取消按钮文字
     * @param rightStr 中性按钮文字
     */
    protected final void buildAlert(String content, String flagList,
                                    int leftStr, int middle, int rightStr) {
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(content);
        if (flagList != null) {
            dialogBuilder.setMessage(flagList);
        }
        if (leftStr != 0) {
            // A zero resource id leaves that button out. All buttons report to this object's
            // onClick(DialogInterface, int).
            dialogBuilder.setPositiveButton(leftStr, this);
        }
        if (middle != 0) {
            dialogBuilder.setNegativeButton(middle, this);
        }
        if (rightStr != 0) {
            dialogBuilder.setNeutralButton(rightStr, this);
        }
        // The alert is shown by run about 100 ms later, not here, and run first dismisses any open
        // progress dialog.
        alertPending = true;
        handler.postDelayed(this, 100);
    }

    /**
     * 构造进度条
     *
     * @param leftStr  标题字符串索引
     * @param postfix  消息内容
     */
    protected final void buildProgress(byte leftStr, String postfix) {
        buildProgress(AppStrings.strings[leftStr], postfix);
    }

    /**
     * 构造进度
     *
     * @param leftStr  标题
     * @param postfix  消息内容
     */
    protected final void buildProgress(String leftStr, String postfix) {
        pendingTitle = leftStr;
        // Title and message are held until run uses and clears them; the message gets
        // AppStrings.progressSuffix on a new line.
        pendingMessage = postfix + "\n" + AppStrings.progressSuffix;
        progressPending = true;
        handler.post(this);
    }

    protected final void closeProgress() {
        if (progressDialog != null) {
            // The reference is dropped whether or not dismiss ran.
            if (isConfigActivity() == true) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * 执行处理
     */
    protected abstract void handleClick();

    /**
     * 点击时按需先进行用户体验确认
     */
    @Override
    public final void onClick() {
        boolean directlyExecute = true;
        // 需要进行用户体验收集
        if (clickType > -1) {
            if (AppState.isAutoUpDisabled()) {
                directlyExecute = false;
                ImeIntentFactory.launchAction(context, (byte) 37, "" + clickType);
                ImeUserExperienceActivity.keyHandHost = new PrefClickListener(this);
            }
        }
        if (directlyExecute) {
            handleClick();
        }
    }

    /**
     * @param dialog 对话框
     * @param which  按钮
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 如果是取消按钮
        if (which == DialogInterface.BUTTON_NEGATIVE && linkHandler != null) {
            // 停止当前请求
            linkHandler.cancelRunnable(true);
        }
    }

    /**
     * 取消
     *
     * @param dialog 对话框
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    @Override
    public final void run() {
        // This becomes false when a dialog is already showing; that dialog only gets the new title
        // and message and is not shown or published again.
        boolean enableDialogBuild = true;
        if (progressPending) {
            // The flag is cleared first, so if the activity is not alive the request is dropped,
            // not retried.
            progressPending = false;
            //确保所在Activity活跃时才执行该Pending
            if (isConfigActivity() == true) {
                // 弹出框已经显示时不再新建
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setOnDismissListener(this);
                    if (cancellable) {
                        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getContext().getString(R.string.bt_cancel), this);
                    }
                    // This is a one-shot request: the next newly created dialog becomes a
                    // horizontal bar from 0 to 100 and the flag is reset. Later dialogs keep the
                    // default style unless it is set again.
                    if (progressIndeterminate) {
                        progressIndeterminate = false;
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(100);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgress(0);
                    }
                } else {
                    enableDialogBuild = false;
                }
                // 修改进度对话框标题以及内容
                progressDialog.setTitle(pendingTitle);
                progressDialog.setMessage(pendingMessage);
                pendingTitle = null;
                pendingMessage = null;
                if (enableDialogBuild) {
                    AppState.alertDialog = progressDialog;
                    progressDialog.show();
                }
            }
        }
        if (progressUpdatePending) {
            progressUpdatePending = false;
            if (progressDialog != null) {
                // With no dialog the update is skipped; a dialog built later starts at 0, not at
                // the stored progress.
                progressDialog.setProgress(progress);
            }
        }
        if (alertPending) {
            alertPending = false;
            // An alert replaces any progress dialog still open.
            if (progressDialog != null) {
                //需要关闭当前的进度窗
                if (isConfigActivity() == true) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            //确保所在Activity活跃时才执行该Dialogs
            if (dialogBuilder != null) {
                // When the activity is not alive the builder is dropped and this alert is lost.
                // Otherwise the created dialog is published in AppState.alertDialog.
                if (isConfigActivity() == true) {
                    AppState.alertDialog = dialogBuilder.create();
                    AppState.alertDialog.show();
                } else {
                    // 所在Activity非活跃，释放弹出框构造器
                    dialogBuilder = null;
                }
            }
        }
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    protected final void setProgress(int progress) {
        // Several calls before run executes collapse to the last value, because there is one
        // progress field and one flag.
        this.progress = progress;
        progressUpdatePending = true;
        handler.post(this);
    }

}
