/*
 * Pushes the progress value captured at construction to the controller's web view when run. It
 * does nothing if the web view is null at that moment.
 */
package com.baidu.browser.explorer.frame;

class ProgressUpdateTask implements Runnable {
    final BdFrameController explorer;
    final int progress;
    
    ProgressUpdateTask(BdFrameController explorer, int progress){
        this.explorer = explorer;
        this.progress = progress;
    }

    @Override
    public void run() {
        if(explorer.webView != null) {
            explorer.webView.setProgress(progress);
        }
    }
}
