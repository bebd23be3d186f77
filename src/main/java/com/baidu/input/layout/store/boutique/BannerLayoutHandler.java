/*
 * Drives the banner's auto-scroll. Each matching message moves to the next page and, while
 * running, posts the same message again after delayMillis, so the cycle keeps repeating until
 * running is cleared.
 */
package com.baidu.input.layout.store.boutique;

import android.os.Handler;
import android.os.Message;

class BannerLayoutHandler extends Handler
{
  final BannerLayout layout;

  BannerLayoutHandler(BannerLayout paramBannerLayout)
  {
    this.layout = paramBannerLayout;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    // Messages with a different what, and any that arrive after scrolling stopped, are dropped
    // without posting a new one.
    if ((!this.layout.running) || (this.layout.messageWhat != paramMessage.what))
      return;
    // Starting state: index -1 with previous 0 goes straight to page 1 and skips the modulo step.
    if ((this.layout.currentIndex == -1) && (this.layout.previousIndex == 0))
    {
      this.layout.currentIndex = 1;
    }
    else
    {
      this.layout.previousIndex = this.layout.currentIndex;
      int j = this.layout.getChildCount();
      // With no children there is nothing to scroll, and the loop ends here because no new message
      // is posted.
      if (j == 0)
        return;
      // Wraps around: with 3 children, index 2 becomes (2+1)%3 = 0, which snaps back to the first
      // screen instead of scrolling.
      this.layout.currentIndex = ((1 + this.layout.currentIndex) % j);
    }
    if (this.layout.currentIndex == 0)
      this.layout.snapToFirstScreen();
    else
      this.layout.scrollToScreen(this.layout.currentIndex);
    if (this.layout.running)
    {
      Handler localHandler = this.layout.handler;
      int i = this.layout.messageWhat;
      BannerLayout localBannerLayout = this.layout;
      localHandler.sendEmptyMessageDelayed(i, localBannerLayout.delayMillis);
    }
  }
}
