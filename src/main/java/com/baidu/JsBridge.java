/*
 * Handles calls from a web page's script. handleJsCall URL-decodes a JSON string, reads its action
 * and callback name, and dispatches on the action. userInfo and appInfo build a JSON result string
 * from app and device state, which the caller then fetches with getResult. makeEmoji and share
 * start helper objects and clear pending. reset clears the callback and result and sets pending;
 * hasCallback is true only while pending holds and a non-empty callback name was read.
 */
package com.baidu;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    private Context context;
    private int id;
    private PluginOpener listener;

    /**
     * Read from the "callback" key of the last call; optString yields an empty string when the key
     * is absent.
     */
    private String callbackName;
    /**
     * Set only by userInfo and appInfo; other actions leave any earlier value until reset.
     */
    private String resultJson;
    /**
     * False until reset sets it; makeEmoji and share set it back to false.
     */
    private boolean pending;

    public JsBridge(int id, PluginOpener listener){
        this.id = id;
        this.listener = listener;
    }
    private final boolean enabled = false;
    private void handleShare(JSONObject dat){
        // Missing keys become 0 or empty strings through optInt and optString; the helper gets the
        // context stored by handleJsCall.
        int type = dat.optInt("type");
        String title = dat.optString("title");
        String desc = dat.optString("description");
        String picUrl = dat.optString("picurl");
        String url = dat.optString("url");
        new EventShareHelper(context, id, type, title, picUrl, url, desc);
    }

    private void handleMakeEmoji(JSONObject dat){
        // This local id shadows the bridge's int id field; the template id passed on is the JSON
        // string.
        String id = dat.optString("template_id");
        String url = dat.optString("template_url");
        String content = dat.optString("share_content");

        new EmojiDiyLauncher(context, id, url, content, listener);
    }

    private String defaultJson = "{\"action\":\"makeEmoji\",\"callback\":\"callback\",\"template_id\":\"1389860044\",\"template_url\":\"http:\\\\hd.example\\chunjie\\emoji\\1389861732.zip\",\"share_content\":\"世界杯表情很精彩\"}";
    private void handleAppInfo(JSONObject dat){

        // Result shape: {"error":"0","app_info":{"package_name":...,"version":...,"status":...}},
        // with status taken from getStatusText.
        resultJson = "{\"error\":\"0\",\"app_info\":{" +
                "\"package_name\":\"" + AppState.packageName + "\"," +
                "\"version\":\"" + AppState.verName + "\"," +
                "\"status\":\"" + getStatusText() + "\"" +
                "}}";
    }

    private void handleUserInfo(JSONObject dat){
        // Gathers five identifiers; cuid is URL-encoded, and encryptedcuid is that same encoded
        // value passed through AESB64Encrypt as UTF-8.
        resultJson = "{\"error\":\"0\",\"user_info\":{" +
                "\"cuid\":\"" + getCuid() + "\"," +
                "\"encryptedcuid\":\"" + getEncryptedCuid() + "\"," +
                "\"uid\":\"" + getUid() + "\"," +
                "\"bduss\":\"" + getBduss() + "\"," +
                "\"imei\":\"" + getImei() + "\"" +
                "}}";

    }

    private String getBduss(){
        return AppState.accountManager.getEncrptBduss();
    }

    private String getCuid(){
        return AppState.urlEncode(CommonParam.getCUID(context));
    }

    private String getStatusText(){
        // Flag 2494 set gives "voice", otherwise "keyboard".
        return AppState.prefs.getFlag(2494) ? "voice" : "keyboard";
    }

    private String getEncryptedCuid(){
        String cuid = getCuid();
        return AppState.chiperEncrypt.AESB64Encrypt(cuid, "UTF-8");
    }

    private String getUid(){
        return AppState.accountManager.getUid();
    }

    private String getImei(){
        return DeviceInfo.commonParams[1];
    }

    public boolean handleJsCall(String json, Context ctx){
        // The context is stored first because the handlers and getCuid read it.
        context = ctx;
        try {
            // The incoming string is URL-decoded as UTF-8 before parsing; on an encoding exception
            // the call returns early, still reporting true as every path does.
            json = URLDecoder.decode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return true;
        }
        JSONObject dat;
        try {
            dat = new JSONObject(json);
            String action = dat.optString("action");
            // Stored before dispatch, so an unknown action still leaves the name for hasCallback.
            callbackName = dat.optString("callback");
            if(action != null){
                if(action.equals("userInfo")){
                    handleUserInfo(dat);
                }  else if(action.equals("appInfo")){
                    handleAppInfo(dat);
                } else if(action.equals("makeEmoji")){
                    // Clearing pending makes hasCallback false for this call even when a callback
                    // name was given.
                    pending = false;
                    handleMakeEmoji(dat);
                } else if(action.equals("share")){
                    pending = false;
                    handleShare(dat);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; resultJson keeps whatever it held before.
            e.printStackTrace();
        }
        return true;
    }

    public boolean hasCallback(){
        // Example: after reset and a userInfo call with callback "cb" this returns true; after a
        // share call it returns false.
        return callbackName != null && !callbackName.equals("") && pending;
    }

    public String getCallback(){
        return callbackName;
    }

    public String getResult(){
        return resultJson;
    }

    public void reset(){
        // Clears the previous call's state and sets pending, so the next call's callback can be
        // reported.
        callbackName = null;
        resultJson = null;
        pending = true;
    }

}
