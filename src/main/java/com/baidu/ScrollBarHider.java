/*
 * Delayed task that turns off the view's sticky scroll bar and redraws unless enabledFlag is set.
 */
package com.baidu;

class ScrollBarHider
  implements Runnable
{
  final BaseKeyboardView view;

  ScrollBarHider(BaseKeyboardView paramView) {
    this.view = paramView;
  }

  @Override
  public final void run() {
    this.view.setNeedStickScrollBar(false);
    if (!this.view.playbackState.enabledFlag)
      this.view.postInvalidate();
  }
}
