package com.baidu.input.layout.store.boutique;

import android.os.Handler;
import android.os.Message;

import com.baidu.BannerInfo;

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
      if ((this.banner.items != null) && (this.banner.count == this.banner.items.size()))
      {
        for (int i = 0; i < this.banner.count; i++)
          this.banner.addBannerItem((BannerInfo)this.banner.items.get(i));
      }
      this.banner.refreshBanners();
      break;
    case 1:
      if ((this.banner.items != null) && (this.banner.items.size() > 0))
      {
        this.banner.showNetworkError();
      }
      else
      {
        this.banner.showNoNetwork();
        this.banner.errorHintView.setVisibility(0);
      }
      break;
    default:
      break;
    }
  }
}
