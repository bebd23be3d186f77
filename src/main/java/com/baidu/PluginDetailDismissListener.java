/*
 * When the owner's popup closes, passes the dismissal to its content view, which must be a
 * PluginDetailView; nothing happens once popupWindow is null.
 */
package com.baidu;

import android.widget.PopupWindow;

import com.baidu.input.layout.store.plugin.PluginDetailView;

class PluginDetailDismissListener
  implements PopupWindow.OnDismissListener
{
  final EventWebView owner;
  
  PluginDetailDismissListener(EventWebView paramEventWebView)
  {
    this.owner = paramEventWebView;
  }
  
  @Override
  public void onDismiss()
  {
    if (this.owner.popupWindow != null) {
      ((PluginDetailView)this.owner.popupWindow.getContentView()).onDismiss();
    }
  }
}
