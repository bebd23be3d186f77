/*
 * Enables the back toolbar button when the controller's web view reports back history. It disables
 * the button otherwise, including when no web view exists yet.
 */
package com.baidu.browser.explorer.frame;

import com.baidu.browser.explorer.frame.toolbar.BdToolbarButton;

class BackButtonUpdateTask implements Runnable {
    final BdFrameController explorer;
    final BdToolbarButton backButton;
    
    BackButtonUpdateTask(BdFrameController explorer, BdToolbarButton backButton){
        this.explorer = explorer;
        this.backButton = backButton;
    }

    @Override
    public void run() {
        BdFrameController.setButtonEnabled(explorer, backButton,
        		explorer.webView!=null?explorer.webView.canGoBack():false);
    }
}
