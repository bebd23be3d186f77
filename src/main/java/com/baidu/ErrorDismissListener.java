/*
 * Finishes the launcher's activity whenever the download error dialog is dismissed, so leaving the
 * dialog by any route closes the screen.
 */
package com.baidu;

import android.app.Activity;
import android.content.DialogInterface;

class ErrorDismissListener
  implements DialogInterface.OnDismissListener
{
  final EmojiDiyLauncher owner;
  
  ErrorDismissListener(EmojiDiyLauncher paramEmojiDiyLauncher)
  {
    this.owner = paramEmojiDiyLauncher;
  }
  
  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    ((Activity)this.owner.context).finish();
  }
}
