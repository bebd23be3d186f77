/*
 * Download sources a DownloadController can be tagged with through setDownloadType.
 */
package com.baidu.browser.explorer.download;

public enum DownloadSource {

    /**
     * 未知
     */
    UNKNOW,
    
    WISE,
   
    /**
     * 视频业务
     */
    VIDEO
}
