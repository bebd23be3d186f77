/*
 * Holds the parsed reply of a content version check: version, page HTML, error text and resource
 * URLs, with the JSON key names read from the "freshparse" label file.
 */
package com.baidu.input.layout.ciku;

import android.content.Context;

import com.baidu.input.pub.SysFileManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本检查返回的内容信息
 */
public final class FreshContent {
    public int version;

    public String errorMessage;

    public String content;

    public ArrayList resourceUrls;

	public FreshContent() {
		version = 0;
		errorMessage = null;
		content = null;
		resourceUrls = null;
	}
    
    public final boolean parseResponse(Context context, String resp) {
        try {
            String[] keys = SysFileManager.read(context, "freshparse");
            JSONObject json = new JSONObject(resp);
            // A status of zero or less, or a missing status (which optInt reads as 0), counts as
            // failure, and only errorMessage is filled.
            if (json.optInt(keys[0]) <= 0) {
                errorMessage = json.optString(keys[3]);
                return false;
            }
            version = json.optInt(keys[1]);
            content = json.optString(keys[4], null);
            JSONArray arr = json.optJSONArray(keys[5]);
            if (arr != null && arr.length() > 0) {
                resourceUrls = new ArrayList();
                for (int i = 0; i < arr.length(); i++) {
                    resourceUrls.add(arr.optString(i));
                }
            }
            // Success needs page content, and resourceUrls stays null when the array is absent or
            // empty. Any parse error, such as malformed JSON, returns false.
            return !(content == null);
        }
        catch (Exception e) {  }
        return false;
    }
}
