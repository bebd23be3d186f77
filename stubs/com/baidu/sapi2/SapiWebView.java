// Stand-in (replacement) for com.baidu.sapi2.SapiWebView of the maker's sign-in SDK, which is not
// available. Written from this project's callers; not the maker's code.
package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

/**
 * The sign-in page. No sign-in service exists for this stand-in: the page stays empty, the back
 * key closes it through the finish callback, and an authorisation result reports success only
 * when SapiAccountManager already holds a session.
 */
public class SapiWebView extends WebView {
    private OnFinishCallback finishCallback;
    private AuthorizationListener authorizationListener;

    public interface OnFinishCallback {
        void onFinish();
    }

    public SapiWebView(Context context) {
        super(context);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        this.finishCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        this.authorizationListener = listener;
    }

    public void loadLogin() {
        loadUrl("about:blank");
    }

    /** Result of an activity started for signing in; see the class comment. */
    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
        if (authorizationListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && SapiAccountManager.getInstance().isLogin()) {
            authorizationListener.onSuccess();
        } else {
            authorizationListener.onFailed(resultCode, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && finishCallback != null) {
            finishCallback.onFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
