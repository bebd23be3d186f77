/*
 * Reads an integer err_no from a JSON reply in one of three layouts: at top level, inside result,
 * or inside result of the first idxs element.
 */
package com.baidu.voicerecognition.android;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeParser {
    public static int parseErrNo(String content) throws JSONException {
        JSONObject jo = new JSONObject(content);
        if (jo.has("err_no")) {
            return jo.getInt("err_no");
        } else if (jo.has("idxs")) {
            // For example {"idxs":[{"result":{"err_no":3}}]} yields 3.
            jo = (JSONObject) jo.getJSONArray("idxs").getJSONObject(0);
        }
        jo = jo.getJSONObject("result");
        int errNo = jo.getInt("err_no");
        return errNo;
    }
}
