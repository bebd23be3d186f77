/*
 * Dismisses the shared alert dialog held in AppState when its button is clicked, then clears the
 * reference so later checks find no dialog.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

class DialogCancelListener
  implements DialogInterface.OnClickListener
{
  final EventWebView owner;
  
  DialogCancelListener(EventWebView paramEventWebView)
  {
    this.owner = paramEventWebView;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (AppState.alertDialog != null)
    {
      AppState.alertDialog.dismiss();
      AppState.alertDialog = null;
    }
  }
}
