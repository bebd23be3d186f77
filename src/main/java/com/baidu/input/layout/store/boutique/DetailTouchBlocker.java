/*
 * Consumes every touch event by returning true, so touches on the view it is attached to go no
 * further.
 */
package com.baidu.input.layout.store.boutique;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchBlocker
  implements View.OnTouchListener
{
  final BoutiqueDetailView detailView;

  DetailTouchBlocker(BoutiqueDetailView paramBoutiqueDetailView)
  {
    this.detailView = paramBoutiqueDetailView;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    return true;
  }
}
