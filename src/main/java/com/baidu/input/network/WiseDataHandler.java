/*
 * Fetches a word list from a caller-given URL and sends it to the listener as a string array under
 * net code 17, or null when no list is found.
 */
package com.baidu.input.network;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 wise 词列表
 */
public final class WiseDataHandler extends AbsLinkHandler {

    public WiseDataHandler(INetListener listener, String url) {
        super(listener);
        netCode = 17;

        // An empty URL leaves strUrl unset.
        if (!TextUtils.isEmpty(url)) {
            strUrl = url;
        }
    }

    @Override
    protected final void analyseResults(byte[] params) throws JSONException {
        if (null != listener) {
            String jsonString = new String(params);
            JSONArray wlist = null;
            // The reply is first read as an object holding data.wise; any failure falls back to a
            // top-level array of at least two items, whose second item is the list. For example
            // ["q",["a","b"]] gives {"a","b"}.
            try {
                JSONObject json = new JSONObject(jsonString);
                wlist = json.getJSONObject("data").getJSONArray("wise");
            } catch (Exception ex) {
                try {
                    JSONArray result = new JSONArray(jsonString);
                    int rsltSz = result.length();
                    if (rsltSz >= 2) {
                        wlist = result.getJSONArray(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both formats failing, or an array shorter than two, reports null.
            if (wlist == null) {
                listener.toUI(netCode, null);
            } else {
                String[] words = new String[wlist.length()];
                for (int i = 0; i < words.length; i++) {
                    words[i] = wlist.getString(i);
                }
                listener.toUI(netCode, words);
            }
        }
    }
}
