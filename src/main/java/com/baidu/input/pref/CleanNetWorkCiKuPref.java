/*
 * Preference that sends a request to clear the user's cloud dictionary. A click opens the account
 * screen when not logged in, and otherwise asks for confirmation. Confirming shows a cancellable
 * progress dialog and starts a CiKuParser request with the encrypted login token and cachePath.
 * Its result arrives in toUI, and handleCleanResult then either deletes the cache file or reads
 * that file's header to choose the final alert.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.baidu.input.network.CiKuParser;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeAccountActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;

/**
 * 清除云联想词库
 */
public final class CleanNetWorkCiKuPref extends AbsCustPref implements INetListener {

    /**
     * 缓存路径
     */
    private String cachePath;

    public CleanNetWorkCiKuPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickType = 11;
        // This adds a Cancel button to the progress dialog; pressing it reaches onClick with
        // BUTTON_NEGATIVE, which cancels linkHandler.
        cancellable = true;
        cachePath = AppState.sysCachePath + AppStrings.pathNames[47];
    }

    /**
     * 处理清除词库返回结果
     *
     * @param ok 是否请求失败
     */
    private void handleCleanResult(boolean ok) {
        // true deletes the file at cachePath. false opens it and parses its header into a 12-slot
        // array. Slot 4 equal to 1 resets preference 2421 to 0 and shows one message; any other
        // value shows another. Both alerts have only a confirm button, placed in the neutral slot.
        if (ok) {
            SysFileManager.delete(cachePath);
        } else {
            byte[] content = SysFileManager.open(cachePath, true);
            int[] audit = new int[12];
            CiKuParser.parseHeader(content, audit);
            if (1 == audit[4]) {
                // 清除上次关联的审核状态
                AppState.prefs.toBytes((short) 2421, 0L);
                //审核状态被清除
                buildAlert((byte) 16, AppStrings.strings[74],
                        0, 0, R.string.bt_confirm);
            } else {
                buildAlert((byte) 16, AppStrings.strings[75], 0, 0,
                        R.string.bt_confirm);
            }
        }
    }

    /**
     * 取消清除云联想请求
     */
    private void cancelRequest() {
        if (linkHandler != null) {
            linkHandler.cancelRunnable(true);
            linkHandler = null;
        }
    }

    /**
     * 打开账号登录界面
     */
    private void openAccountLogin() {
        ((ImeSubConfigActivity) context).returningFromChild = true;
        // returningFromChild is set on the host before the login screen starts with request code
        // 10; the casts assume ImeSubConfigActivity hosts this preference.
        Intent i = new Intent();
        i.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(i, 10);
    }

    /**
     * Shows the same confirmation as handleClick, but only when logged in; otherwise it does
     * nothing.
     */
    public final void excute() {
        // 确定要清除个性化词库吗?
        if (AppState.accountManager != null && AppState.accountManager.isLogin()) {
            buildAlert((byte) 20, AppStrings.strings[14], R.string.bt_confirm, R.string.bt_cancel, 0);
        }
    }

    @Override
    protected final void handleClick() {
        // 需要登录时，直接打开帐号登录界面
        if (!AppState.accountManager.isLogin()) {
            // handleClick assumes AppState.accountManager is non-null.
            openAccountLogin();
        } else {
            // 确定要清除个性化词库吗?
            buildAlert((byte) 20, AppStrings.strings[14], R.string.bt_confirm, R.string.bt_cancel, 0);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // super.onClick already cancels linkHandler on the negative button; cancelRequest below
        // also clears the field.
        super.onClick(dialog, button);
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // 正在删除词库
            buildProgress((byte) 16, AppStrings.strings[76]);
            // Any earlier request is cancelled and dropped before the new CiKuParser replaces it,
            // so this preference keeps at most one request.
            cancelRequest();
            String bduss = AppState.accountManager.getEncrptBduss();
            linkHandler = new CiKuParser(this, bduss, (byte) 21, cachePath);
            linkHandler.connect();
        } else {
            cancelRequest();
        }
    }

    @Override
    public final void toUI(int target, String[] responses) {
        // A null or empty response gives a network error alert and no cache handling.
        if (responses == null || responses.length == 0) {
            // 网络错误信息
            buildAlert((byte) 20, context.getString(R.string.network_err), 0, 0,
                    R.string.bt_confirm);
            return;
        }
        switch (target) {
            case 21:
                // "true" in the first response leads to handleCleanResult(false), which reads the
                // header; any other text leads to handleCleanResult(true), which deletes the
                // cache. Only target 21 is handled.
                if (responses[0].equals("true")) {
                    handleCleanResult(false);
                } else {
                    handleCleanResult(true);
                }
                break;
            default:
                break;
        }
    }

}
