/*
 * When the popup window closes, this passes the event on by calling onDismiss on the banner's
 * detail view.
 */
package com.baidu.input.layout.store.boutique;

import android.widget.PopupWindow;

class BannerDismissListener
  implements PopupWindow.OnDismissListener
{
  final Banner banner;

  BannerDismissListener(Banner paramBanner)
  {
    this.banner = paramBanner;
  }

  @Override
  public void onDismiss()
  {
    this.banner.detailView.onDismiss();
  }
}
