/*
 * Holds one cached notification record and converts it to and from JSON. The JSON key names come
 * from a text table that loadKeys loads once, and loadKeys must succeed before any parsing or
 * writing, because every key lookup indexes keyNames. fromJson reads the type key first and asks
 * create for the matching subclass. That object's readFields then fills the base fields and its
 * own, and toJson walks the same keys in the other direction. markRead changes the read state and
 * asks the shared queue to cancel the notification for the record's key.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedResource {
    // JSON key names, indexed by field
    static String[] keyNames = null;
    public boolean read = false;
    public int key = 0;
    public int type = 0;
    public int version = 0;
    public int priority = 0;
    public int level = 0;
    public int extra = 0;
    public long timestamp = 0;
    public long updateTime = 0;
    public String name = null;
    public String url = null; // URL
    public String description = null;
    public String title = null; // 标题
    public String iconUrl = null;
    public String imageUrl = null;
    public String token = null;
    public int size = 0;
    public String link = null;
    public String source = null;
    public int sortOrder = 0;
    public int visible = 1;
    /** When the record runs out, in milliseconds; kept with the record. */
    public long expireTime = 0;
    /** Records of one group share groupId; at most groupLimit of them are kept (0: no limit). */
    public String groupId = null;
    public int groupLimit = 0;
    /** Page body and archive address from the server, saved to the cache folder on arrival. */
    public String htmlContent = null;
    public String zipUrl = null;
    /** How long the reply lets the record be cached, in milliseconds. */
    public long cacheDuration = 0;
    public String checksum = null;
    public int extraSize = 0;

    CachedResource() {
    }

    /**
     * Loads the JSON key names from local text.
     * 
     * @return whether the key names are available
     */
    public static boolean loadKeys(Context context) {
        // The table loads only once; later calls reuse it, whatever context they pass.
        if (null == keyNames) {
            String[] data = SysFileManager.formatText(context, "notirecord");
            // A shorter table is dropped and keyNames stays null, so the call returns false and
            // the next call reads the text again.
            if (data.length >= 29) {
                keyNames = data;
            }
        }
        return keyNames != null;
    }

    /**
     * Returns null when the text is not valid JSON; a missing type key reads as 0, which gives a
     * plain CachedResource.
     */
    static CachedResource fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            CachedResource res = CachedResource.create(obj.optInt(keyNames[1]));
            res.readFields(obj);
            return res;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Maps a record type to its class: 10 gives PluginUpdateItem, 16 UpdateNotice, 17 ArticleItem,
     * 18 and 19 LinkItem, and any other value the base class.
     */
    static CachedResource create(int type) {
        CachedResource ret = null;
        switch (type) {
            case 10:
                ret = new PluginUpdateItem();
                break;
            case 16:
                ret = new UpdateNotice();
                break;
            case 17:
                ret = new ArticleItem();
                break;
            case 18:
            case 19:
                ret = new LinkItem();
                break;
            default:
                ret = new CachedResource();
        }
        return ret;
    }

    /**
     * Returns null instead of throwing when building the JSON fails, so callers must check the
     * result.
     */
    static String toJsonString(CachedResource res) {
        String result = null;
        try {
            result = res.toJson().toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * A missing numeric key reads as 0 and a missing text key as null; a null object leaves every
     * field as it was.
     */
    protected void readFields(JSONObject obj) {
        if (obj == null) {
            return;
        }
        read = obj.optBoolean(keyNames[16]);
        key = obj.optInt(keyNames[0]);
        type = obj.optInt(keyNames[1]);
        priority = obj.optInt(keyNames[2]);
        version = obj.optInt(keyNames[3]);
        level = obj.optInt(keyNames[4]);
        extra = obj.optInt(keyNames[5]);
        timestamp = obj.optLong(keyNames[6]);
        updateTime = obj.optLong(keyNames[7]);

        name = obj.optString(keyNames[8], null);
        url = obj.optString(keyNames[9], null);
        description = obj.optString(keyNames[10],
                                    null);
        title = obj.optString(keyNames[11], null);
        link = obj.optString(keyNames[12], null);
        iconUrl = obj.optString(keyNames[13], null);
        imageUrl = obj.optString(keyNames[14], null);

        token = obj.optString(keyNames[25], null);
        size = obj.optInt(keyNames[28], 0);
        expireTime = obj.optLong(keyNames[17]);
        groupId = obj.optString(keyNames[18], null);
        groupLimit = obj.optInt(keyNames[19], 0);
    }

    /**
     * Writes the keys that readFields reads, so a record survives a round trip through
     * toJsonString and fromJson; a null text value leaves its key out.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(keyNames[0], key);
        obj.put(keyNames[1], type);
        obj.put(keyNames[2], priority);
        obj.put(keyNames[3], version);
        obj.put(keyNames[4], level);
        obj.put(keyNames[5], extra);
        obj.put(keyNames[2], priority);
        obj.put(keyNames[6], timestamp);
        obj.put(keyNames[7], updateTime);

        obj.put(keyNames[8], name);
        obj.put(keyNames[9], url);
        obj.put(keyNames[10], description);
        obj.put(keyNames[11], title);
        obj.put(keyNames[12], link);
        obj.put(keyNames[13], iconUrl);
        obj.put(keyNames[14], imageUrl);

        obj.put(keyNames[25], token);
        obj.put(keyNames[28], size);
        obj.put(keyNames[17], expireTime);
        obj.put(keyNames[18], groupId);
        obj.put(keyNames[19], groupLimit);

        obj.put(keyNames[16], read);
        return obj;
    }

    /**
     * Also resets level to 0; the queue call is skipped while no shared queue exists, so marking a
     * record read works before the queue is set up.
     */
    public void markRead() {
        read = true;
        level = 0;

        // 删除通知栏
        if (AppState.sharedQueue != null) {
            AppState.sharedQueue.cancelNotification(key);
        }
    }

}
