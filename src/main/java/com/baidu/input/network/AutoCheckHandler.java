/*
 * Builds an update-check request from a caller-given URL plus an auto_check parameter, and reports
 * the reply to the listener under net code 72. The constructor only prepares strUrl;
 * analyseResults turns the JSON reply into a four-string array.
 */
package com.baidu.input.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级检测
 */
public final class AutoCheckHandler extends AbsLinkHandler {

    /**
     * @param listener 回调接口
     * @param pinyin   请求地址
     * @param stroke   auto_check 参数值
     */
    public AutoCheckHandler(INetListener listener, String pinyin, int stroke) {
        super(listener);
        netCode = 72;
        // A null URL leaves strUrl unset. The separator depends on the URL: "a/b" becomes
        // "a/b?auto_check=3", "a/b?x=1" becomes "a/b?x=1&auto_check=3", and a URL that already
        // ends in ? or & gets no extra separator.
        if (null != pinyin) {
            StringBuilder check = new StringBuilder(pinyin);
            if (!(pinyin.endsWith("?") || pinyin.endsWith("&"))) {
                if (pinyin.indexOf('?') >= 0) {
                    check.append('&');
                } else {
                    check.append('?');
                }
            }

            check.append("auto_check=");
            check.append(stroke);
            strUrl = check.toString();
        }
    }

    /**
     * 处理链接回来的结果
     *
     * @param params 处理结果集
     */
    @Override
    protected final void analyseResults(byte[] params) throws JSONException {
        if (null != listener) {
            String jsonString = new String(params);
            JSONObject json = new JSONObject(jsonString);
            // The array order is filesize, dlink, token, name. optString gives an empty string for
            // a missing key, while malformed JSON throws JSONException to the caller.
            String pinyinList[] = {json.optString("filesize"), json.optString("dlink"), json.optString("token"), json
                    .optString("name")};
            listener.toUI(netCode, pinyinList);
        }
    }
}
