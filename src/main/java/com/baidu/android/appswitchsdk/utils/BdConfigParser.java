/*
 * Turns one JSON object from the cached config array into a BdAppListConfigData, reading each
 * known key as a string. BdAppListAdapter uses the package, priority and black values it produces.
 */
package com.baidu.android.appswitchsdk.utils;

import org.json.JSONObject;

/**
 * 类说明
 * json config 转换
 */
public final class BdConfigParser {
    /**
     * Only this value marks an entry as blocked; any other black value, including "0" or a missing
     * key, does not.
     */
    public static final String CONFIG_VALUE_BLOCK_TRUE = "1";
    public static final String CONFIG_VALUE_BLOCK_FALSE = "0";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_PACKAGE = "package";
    public static final String JSON_KEY_AUTOCALL = "auto_call";
    public static final String JSON_KEY_PRIORITY = "priority";
    public static final String JSON_KEY_BLACK = "black";
    public static final String JSON_KEY_LOGO = "logo";
    public static final String JSON_KEY_LINK = "link";
    public static final String JSON_KEY_VER = "ver";
    public static final String JSON_KEY_DESC = "desc";

    private BdConfigParser() {
    }

    /**
     * Never returns null. A missing key becomes the empty string. If reading a value throws, the
     * error is logged and the partly filled object is returned, with the failing field and every
     * later one left null.
     */
    public static BdAppListConfigData parseConfigItemData(JSONObject jsonObject) {
        BdAppListConfigData itemData = new BdAppListConfigData();
        try {

            itemData.mName = jsonObject.has(JSON_KEY_NAME) ? jsonObject.getString(JSON_KEY_NAME) : "";
            itemData.mPackage = jsonObject.has(JSON_KEY_PACKAGE) ? jsonObject.getString(JSON_KEY_PACKAGE) : "";
            itemData.mAutoCall = jsonObject.has(JSON_KEY_AUTOCALL) ? jsonObject.getString(JSON_KEY_AUTOCALL) : "";
            itemData.mPriority = jsonObject.has(JSON_KEY_PRIORITY) ? jsonObject.getString(JSON_KEY_PRIORITY) : "";
            itemData.mBlack = jsonObject.has(JSON_KEY_BLACK) ? jsonObject.getString(JSON_KEY_BLACK) : "";
            itemData.mLogo = jsonObject.has(JSON_KEY_LOGO) ? jsonObject.getString(JSON_KEY_LOGO) : "";
            itemData.mLink = jsonObject.has(JSON_KEY_LINK) ? jsonObject.getString(JSON_KEY_LINK) : "";
            itemData.mVer = jsonObject.has(JSON_KEY_VER) ? jsonObject.getString(JSON_KEY_VER) : "";
            itemData.mDesc = jsonObject.has(JSON_KEY_DESC) ? jsonObject.getString(JSON_KEY_DESC) : "";
        } catch (Exception e) {
            BdLog.e(e.toString());
        }

        return itemData;
    }
}
