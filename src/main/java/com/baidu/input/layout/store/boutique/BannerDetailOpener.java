/*
 * Forwards a banner item click to the banner, which opens the detail view for that index; the
 * clicked view is ignored.
 */
package com.baidu.input.layout.store.boutique;

import android.view.View;

class BannerDetailOpener
  implements BannerItemListener
{
  final Banner banner;

  BannerDetailOpener(Banner paramBanner)
  {
    this.banner = paramBanner;
  }

  @Override
  public void onItemClick(int paramInt, View paramView)
  {
    this.banner.showBoutiqueDetail(paramInt);
  }
}
