package com.baidu.browser.explorer.download;

/**
 * 点击取消回调接口
 *
 */
public interface ActionCallback {
    /**
     * 点击取消回调接口
     * 
     * @param url
     */
    public void onPromptConfirmed(String url);
}
