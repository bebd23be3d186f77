/*
 * Applies the result of a banner data load. Message 0 hides the error hint (8 is GONE), adds one
 * item view per loaded app and then builds the page dots. Message 1 reports a failed load.
 */
package com.baidu.input.layout.store.boutique;

import android.os.Handler;
import android.os.Message;

import com.baidu.AppInfo;

class BannerHandler extends Handler
{
  final Banner banner;

  BannerHandler(Banner paramBanner)
  {
    this.banner = paramBanner;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 0:
      if (this.banner.errorHintView != null)
        this.banner.errorHintView.setVisibility(8);
      // Items are added only when count equals the list size, so a partly filled list adds
      // nothing, but the dots are still rebuilt.
      if ((this.banner.bannerItems != null) && (this.banner.count == this.banner.bannerItems.size()))
      {
        for (int i = 0; i < this.banner.count; i++)
          this.banner.addBannerItem((AppInfo)this.banner.bannerItems.get(i));
      }
      this.banner.initPointHint();
      break;
    case 1:
      // If items are already on screen, a dialog is enough; if there are none, the full error view
      // is shown and its hint is made visible (0 is VISIBLE).
      if ((this.banner.bannerItems != null) && (this.banner.bannerItems.size() > 0))
      {
        this.banner.showNetworkErrorDialog();
      }
      else
      {
        this.banner.showErrorView();
        this.banner.errorHintView.setVisibility(0);
      }
      break;
    default:
      break;
    }
  }
}
