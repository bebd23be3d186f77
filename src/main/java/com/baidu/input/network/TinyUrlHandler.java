/*
 * Posts a long link to a caller-given shortening URL and, on success, reports the short link
 * together with the caller's tag under net code 18.
 */
package com.baidu.input.network;

import android.text.TextUtils;

import com.baidu.DebugLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 长链接 转 短链接
 */
public final class TinyUrlHandler extends AbsLinkHandler {

    private String content;
    private String tag;

    /**
     * @param listener 回调接口
     * @param url      短链接请求地址
     * @param content  长链接
     * @param tag      回调时原样返回的标识
     */
    public TinyUrlHandler(INetListener listener, String url, String content, String tag) {
        super(listener);
        netCode = 18;

        // An empty content or url leaves strUrl, content and tag unset.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)) {
            strUrl = url;
            this.content = content;
            this.tag = tag;
        }
    }

    /**
     * 处理链接回来的结果
     *
     * @param results 结果集
     */
    @Override
    protected final void analyseResults(byte[] results) {
        if (listener != null && results != null) {
            try {
                String jsonString = new String(results, "UTF-8");
                JSONObject json = new JSONObject(jsonString);
                // Only status 0 with a tinyurl key produces a callback. Other statuses, missing
                // keys and parse errors are logged or ignored, so the listener hears nothing.
                if (json.has("status") && json.getInt("status") == 0 && json.has("tinyurl")) {
                    String tinyUrl = json.getString("tinyurl");
                    // tag is returned unchanged so the caller can match the reply to its request.
                    String data[] = { tinyUrl, tag };
                    listener.toUI(netCode, data);
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.printStackTrace(e);
            } catch (Exception e) {
                DebugLog.printStackTrace(e);
            }
        }
    }

    @Override
    protected byte[] getOutput() {
        // The link is appended without URL-encoding, and getBytes() uses the default charset,
        // while the reply is decoded as UTF-8.
        StringBuilder sbContent = new StringBuilder();
        sbContent.append("url=");
        sbContent.append(content);

        return sbContent.toString().getBytes();
    }
}
