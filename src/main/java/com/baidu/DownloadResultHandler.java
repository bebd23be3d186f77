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
    if (AppState.activeDialog != null)
    {
      AppState.activeDialog.dismiss();
      AppState.activeDialog = null;
    }
    switch (paramMessage.getData().getInt("result_code"))
    {
    case 0: 
      if (AppState.activeDialog != null) {
        AppState.activeDialog.dismiss();
      }
      this.owner.openEmojiDiy();
      return;
    case 1: 
      if (AppState.activeDialog != null) {
        AppState.activeDialog.dismiss();
      }
      this.owner.showDownloadError();
      return;
    default: 
      return;
    }
  }
}
