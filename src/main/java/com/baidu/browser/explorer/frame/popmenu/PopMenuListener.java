package com.baidu.browser.explorer.frame.popmenu;

/**
 * Callbacks from BdPopMenuLayout. Url arguments come from HitTestResult.getExtra().
 */
public interface PopMenuListener {

    /**
     * call when click copy link button
     * 
     * @param isImageUrl
     * @param url
     */
    void onCopyLink(boolean isImageUrl, String url);

    /**
     * call when click open url button
     * 
     * @param url
     */
    void onOpenUrl(String url);

    /**
     * call when click open new window
     * 
     * @param url
     */
    void onOpenNewWindow(String url);

    /**
     * call when click save picture button
     * 
     * @param imageUrl
     */
    void onSavePic(String imageUrl);

    /**
     * call when a phone number is hit
     * 
     * @param phoneNumber
     */
    void onPhone(String phoneNumber);

    /**
     * call when a mail address is hit
     * 
     * @param mailUrl
     */
    void onEmail(String mailUrl);

    /**
     * call when a geo address is hit
     * 
     * @param url
     */
    void onGeo(String url);
}
