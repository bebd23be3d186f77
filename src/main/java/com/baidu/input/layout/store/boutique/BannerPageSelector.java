/*
 * Moves the banner's page indicator to the selected page, ignoring negative indexes and the page
 * that is already current.
 */
package com.baidu.input.layout.store.boutique;

class BannerPageSelector
  implements BannerPageListener
{
  final Banner banner;

  BannerPageSelector(Banner paramBanner)
  {
    this.banner = paramBanner;
  }

  @Override
  public void onPageSelected(int paramInt)
  {
    if ((paramInt < 0) || (this.banner.curPoint == paramInt))
      return;
    this.banner.setCurPoint(paramInt);
  }
}
