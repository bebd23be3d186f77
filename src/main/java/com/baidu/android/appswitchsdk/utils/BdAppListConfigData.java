/*
 * Holds one entry of the cached app config as raw strings, as BdConfigParser fills it. Values such
 * as priority and black stay as text, and callers interpret them.
 */
package com.baidu.android.appswitchsdk.utils;

/**
 * 类说明
 * 配置项
 * eg:
 * [
 *      {
 *          "name":"UC浏览器",
 *          "package":"com.uc.browser",
 *          "auto_call":"0",
 *          "priority":"1",
 *          "black":"0",
 *          "ver":"1.0.0.1",
 *          "desc":"sdn"
 *      }
 * ]
 *
 */
public class BdAppListConfigData {
    private static final String SEPERATOR = ";";
    /**
     * 应用名称
     */
    public String mName;
    /**
     * package
     */
    public String mPackage;
    /**
     * 是否自动调起
     */
    public String mAutoCall;
    /**
     * 优先级
     */
    public String mPriority;
    /**
     * 是否加入黑名单 1：加入黑名单
     */
    public String mBlack;
    /**
     * logo地址
     */
    public String mLogo;
    /**
     * 调起的链接
     */
    public String mLink;
    /**
     * 版本号
     */
    public String mVer;
    /**
     * 描述文字
     */
    public String mDesc;

    /**
     * Joins all nine fields in order, each followed by ";", so the result ends with a separator; a
     * null field prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(mName).append(SEPERATOR);
        builder.append(mPackage).append(SEPERATOR);
        builder.append(mAutoCall).append(SEPERATOR);
        builder.append(mPriority).append(SEPERATOR);
        builder.append(mBlack).append(SEPERATOR);
        builder.append(mLogo).append(SEPERATOR);
        builder.append(mLink).append(SEPERATOR);
        builder.append(mVer).append(SEPERATOR);
        builder.append(mDesc).append(SEPERATOR);
        return builder.toString();
    }
}
