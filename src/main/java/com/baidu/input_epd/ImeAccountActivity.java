/*
 * Shows a SapiWebView login page as the whole activity content and routes its finish and
 * authorization callbacks to listener objects that are given this activity. The "account" file is
 * read once per process into a static cache shared by every instance.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.input.pub.SysFileManager;
import com.baidu.sapi2.SapiWebView;

public class ImeAccountActivity extends Activity {
    private SapiWebView webView;
    /**
     * Static, so it outlives single instances; it is loaded only while still null.
     */
    static String[] cachedAccountInfo;

    /**
     * Reports the login outcome as a boolean "result" extra with RESULT_OK.
     */
    final void finishWithResult(boolean isLogin) {
        Intent intent = new Intent();
        intent.putExtra("result", isLogin);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on webView having been created by setupViews during onCreate.
        webView.onAuthorizedResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cachedAccountInfo == null) {
            cachedAccountInfo = SysFileManager.read(this, "account");
        }
        this.setupViews();
    }

    protected void setupViews() {
        this.webView = new SapiWebView(this);
        this.webView.setOnFinishCallback(new ImeAccountFinishListener(this));
        this.webView.setAuthorizationListener(new AccountAuthorizationListener(this));
        this.setContentView(this.webView);
        this.webView.loadLogin();
    }
}
