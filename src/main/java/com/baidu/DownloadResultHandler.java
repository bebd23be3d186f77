/*
 * Receives the template download outcome that EmojiDiyLauncher.toUI posts and closes the shared
 * loading dialog. It then opens the emoji DIY plugin on result code 0, or shows the download error
 * dialog on result code 1.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;

import com.baidu.input.pub.AppState;

class DownloadResultHandler
  extends Handler
{
  final EmojiDiyLauncher owner;
  
  DownloadResultHandler(EmojiDiyLauncher paramEmojiDiyLauncher)
  {
    this.owner = paramEmojiDiyLauncher;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    if (AppState.alertDialog != null)
    {
      AppState.alertDialog.dismiss();
      AppState.alertDialog = null;
    }
    // A message without result_code reads as 0 through Bundle.getInt's default; any code other
    // than 0 or 1 is ignored.
    switch (paramMessage.getData().getInt("result_code"))
    {
    case 0: 
      if (AppState.alertDialog != null) {
        AppState.alertDialog.dismiss();
      }
      this.owner.openEmojiDiy();
      return;
    case 1: 
      if (AppState.alertDialog != null) {
        AppState.alertDialog.dismiss();
      }
      this.owner.showDownloadError();
      return;
    default: 
      return;
    }
  }
}
