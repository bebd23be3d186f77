/*
 * Callback for a click on a banner item; it receives the item's index and its view.
 */
package com.baidu.input.layout.store.boutique;

import android.view.View;

public abstract interface BannerItemListener
{
  public abstract void onItemClick(int paramInt, View paramView);
}
