/*
 * Preference row for the user account. Clicking while logged in asks to confirm logout, and
 * clicking while logged out opens the account screen. updatePreferenceAccount refreshes the title
 * and summary from AppState.accountManager.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeAccountActivity;
import com.baidu.input_epd.ImeMainConfigActivity;
import com.baidu.input_epd.R;

public final class AccountPref extends AbsCustPref {

    /**
     * 配置项的原始状态
     */
    private byte initialState;

    /**
     * 账号状态
     */
    private byte state = 0;

    public AccountPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A non-negative clickType makes AbsCustPref.onClick go through the user-experience screen
        // when auto-update is disabled.
        clickType = 5;
        initialState = state;
    }

    /**
     * 注销登录
     */
    private final void logout() {
        if (AppState.accountManager != null) {
            AppState.accountManager.logout();
        }
        // Title and summary are refreshed right after logout so the row shows the logged-out text.
        updatePreferenceAccount();
    }

    @Override
    protected final void handleClick() {
        if (state == initialState) {
            // 是否已登录
            if (AppState.accountManager != null && AppState.accountManager.isLogin()) {
                // 确认注销帐号
                buildAlert((byte) 20, AppStrings.strings[70], R.string.bt_confirm,
                        R.string.bt_cancel, 0);
            } else {
                // The cast assumes ImeMainConfigActivity hosts this preference; skipExit is set on
                // it before leaving for the account screen.
                ImeMainConfigActivity o = (ImeMainConfigActivity) getContext();
                // 则去完成登录
                Intent i = new Intent();
                i.setClass(o, ImeAccountActivity.class);
                o.skipExit = true;
                o.startActivity(i);
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button logs out. This override replaces AbsCustPref's handler, so the
        // negative button does not cancel linkHandler here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            logout();
        }
    }

    /**
     * 更新账号状态与配置项显示
     */
    public void updatePreferenceAccount() {
        if (AppState.accountManager == null) {
            // The manager is created on demand if none exists yet.
            AppState.accountManager = new AccountManager();
        }
        boolean isLogined = false;
        if (AppState.accountManager != null) {
            isLogined = AppState.accountManager.isLogin();
        }
        int titleNote;
        int summaryNote;
        String username = null;
        if (isLogined) {
            titleNote = 65;
            summaryNote = 64;
            username = AppState.accountManager.getUsername();
        } else {
            titleNote = 67;
            summaryNote = 66;
        }
        // summaryNote feeds the title and titleNote the summary. For example, when logged in the
        // title is strings[64] and the summary is strings[65] + " : " + the user name.
        this.setTitle(AppStrings.strings[summaryNote]);
        if (username != null && !username.equals("")) {
            this.setSummary(AppStrings.strings[titleNote] + " : " + username);
        } else {
            this.setSummary(AppStrings.strings[titleNote]);
        }
        this.setEnabled(true);
    }

}
