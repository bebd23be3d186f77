/*
 * Closes the shared AppState dialog and clears the reference, then has the owning EventWebView
 * close its activity; a dialog must be stored there when the button is clicked.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

class QuitConfirmListener
  implements DialogInterface.OnClickListener
{
  final EventWebView owner;
  
  QuitConfirmListener(EventWebView paramEventWebView)
  {
    this.owner = paramEventWebView;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    AppState.alertDialog.dismiss();
    AppState.alertDialog = null;
    this.owner.closeActivity();
  }
}
