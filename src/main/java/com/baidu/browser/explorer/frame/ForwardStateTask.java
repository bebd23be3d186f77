package com.baidu.browser.explorer.frame;

import com.baidu.browser.explorer.frame.toolbar.BdToolbarButton;

/**
 * Sets the forward button's enabled state from webView.canGoForward(). It hands false to
 * BdFrameController.setButtonEnabled when the controller's web view is null.
 */
class ForwardStateTask implements Runnable {
    final BdFrameController explorer;
    final BdToolbarButton forwardButton;
    
    ForwardStateTask(BdFrameController explorer, BdToolbarButton forwardButton){
        this.explorer = explorer;
        this.forwardButton = forwardButton;
    }

    @Override
    public void run() {
        BdFrameController.setButtonEnabled(explorer, forwardButton,
        		explorer.webView!=null?explorer.webView.canGoForward():false);
    }
}
