/*
 * Defers handing a URL to the controller's onPromptConfirmed until the task is run.
 */
package com.baidu.browser.explorer.frame;

class UrlLoadTask implements Runnable {
    final BdFrameController explorer;
    final String url;
    
    UrlLoadTask(BdFrameController explorer, String url){
        this.explorer = explorer;
        this.url = url;
    }

    @Override
    public void run() {
        explorer.onPromptConfirmed(url);
    }    
}
