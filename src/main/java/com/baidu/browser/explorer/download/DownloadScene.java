/*
 * Scenes a download prompt can be shown for; they pick the prompt text and statistics event.
 */
package com.baidu.browser.explorer.download;

public enum DownloadScene {
    /**
     * 小说业务
     */
    NOVEL,
    
    /**
     * 视频业务
     */
    VIDEO
}
