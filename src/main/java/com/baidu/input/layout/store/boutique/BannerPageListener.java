/*
 * Callback that reports the index of the banner page that became selected.
 */
package com.baidu.input.layout.store.boutique;

public abstract interface BannerPageListener
{
  public abstract void onPageSelected(int paramInt);
}
