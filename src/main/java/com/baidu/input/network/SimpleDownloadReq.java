/*
 * Download request that passes every argument to DownloadResReq unchanged and overrides getHeader
 * to return null instead of a header table.
 */
package com.baidu.input.network;

public class SimpleDownloadReq extends DownloadResReq {

    /**
     * @param listener 回调接口
     * @param netCode  网络请求操作码
     * @param url      下载地址
     */
    public SimpleDownloadReq(
                             INetListener listener,
                             byte netCode,
                             String url,
                             String fileName,
                             boolean decompr, boolean backupUrl) {
        super(listener, netCode, url, fileName, decompr, backupUrl);
    }

    @Override
    protected String[][] getHeader() {
        return null;
    }
}
