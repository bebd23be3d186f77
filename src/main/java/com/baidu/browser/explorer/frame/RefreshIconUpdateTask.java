/*
 * Swaps the refresh button's icon for the toolbar's refresh bitmap. The drawable id is looked up
 * by resource name in the app's own package and handed to the toolbar for a bitmap, then the
 * button is invalidated so it redraws.
 */
package com.baidu.browser.explorer.frame;

import com.baidu.browser.explorer.frame.toolbar.BdToolbarButton;

class RefreshIconUpdateTask implements Runnable {
    final BdFrameController explorer;
    final BdToolbarButton refreshButton;
    
    RefreshIconUpdateTask(BdFrameController explorer, BdToolbarButton refreshButton){
        this.explorer = explorer;
        this.refreshButton = refreshButton;
    }

    @Override
    public void run() {
        // getIdentifier returns 0 when no drawable has this name; the toolbar then receives 0 as
        // the id.
        int drawableId = explorer.mContext.getResources().getIdentifier("explorer_icon_toolbar_refresh",
                "drawable", explorer.mContext.getPackageName());

        refreshButton.setIconBitmap(explorer.toolBar.getRefreshIconBitmap(drawableId));
        refreshButton.invalidate();
    }
}
