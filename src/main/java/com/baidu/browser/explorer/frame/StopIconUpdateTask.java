/*
 * Swaps the stop button's icon for the toolbar's stop bitmap. The drawable id is resolved by
 * resource name in the app's package and passed to the toolbar, then the button is invalidated so
 * it redraws.
 */
package com.baidu.browser.explorer.frame;

import com.baidu.browser.explorer.frame.toolbar.BdToolbarButton;

class StopIconUpdateTask implements Runnable {
    final BdFrameController explorer;
    final BdToolbarButton stopButton;
    
    StopIconUpdateTask(BdFrameController explorer, BdToolbarButton stopButton){
        this.explorer = explorer;
        this.stopButton = stopButton;
    }

    @Override
    public void run() {

        // getIdentifier yields 0 if no drawable carries this name, and the toolbar then receives
        // 0.
        int drawableId = explorer.mContext.getResources().getIdentifier("explorer_icon_toolbar_stop", 
                 "drawable", explorer.mContext.getPackageName());
        
        stopButton.setIconBitmap(explorer.toolBar.getStopIconBitmap(drawableId));
        stopButton.invalidate();

    }
}
