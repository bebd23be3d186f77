/*
 * Ends the account activity once authorization finishes: each outcome may show a toast taken from
 * the shared cachedAccountInfo array, reports the outcome through finishWithResult, then finishes
 * the activity.
 */
package com.baidu.input_epd;

import android.widget.Toast;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

class AccountAuthorizationListener extends AuthorizationListener {
    final ImeAccountActivity activity;

    AccountAuthorizationListener(ImeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(int code, String msg) {
        // Failure toasts the second entry of cachedAccountInfo and success the first; a null or
        // empty array skips the toast but still finishes.
        if (ImeAccountActivity.cachedAccountInfo != null && ImeAccountActivity.cachedAccountInfo.length > 0) {
            Toast.makeText(this.activity, ImeAccountActivity.cachedAccountInfo[1], Toast.LENGTH_SHORT).show();
        }
        this.activity.finishWithResult(false);
        this.activity.finish();
    }

    @Override
    public void onSuccess() {
        if (ImeAccountActivity.cachedAccountInfo != null && ImeAccountActivity.cachedAccountInfo.length > 0) {
            Toast.makeText(this.activity, ImeAccountActivity.cachedAccountInfo[0], Toast.LENGTH_SHORT).show();
        }
        this.activity.finishWithResult(true);
        this.activity.finish();
    }
}
