/*
 * Closes the shared error dialog, clears AppState.alertDialog and finishes the launcher's
 * activity. It expects a dialog to be stored there and the context to be an Activity.
 */
package com.baidu;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

class ErrorConfirmListener
  implements DialogInterface.OnClickListener
{
  final EmojiDiyLauncher owner;
  
  ErrorConfirmListener(EmojiDiyLauncher paramEmojiDiyLauncher)
  {
    this.owner = paramEmojiDiyLauncher;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    AppState.alertDialog.dismiss();
    AppState.alertDialog = null;
    ((Activity)this.owner.context).finish();
  }
}
