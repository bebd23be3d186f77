/*
 * Closes the owning account activity once the account web view reports it has finished.
 */
package com.baidu.input_epd;

import com.baidu.sapi2.SapiWebView;

// 账号对话框结束
class ImeAccountFinishListener implements SapiWebView.OnFinishCallback {

  final ImeAccountActivity activity;

  ImeAccountFinishListener(ImeAccountActivity activity) {
    this.activity = activity;
  }

  public void onFinish() {
    this.activity.finish();
  }
}
