/*
 * Adds a linked resource's id, address and name to the base record for types 18 and 19. It reads
 * and writes them under key indices 22 to 24 after the base fields, and a missing id reads as -1.
 */
package com.baidu;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkItem extends CachedResource {
    public String resourceName;
    public String resourceUrl;
    public int resourceId;

    public LinkItem() {
    }

    @Override
    protected void readFields(JSONObject obj) {
        super.readFields(obj);
        resourceId = obj.optInt(keyNames[22], -1);
        resourceUrl = obj.optString(keyNames[24],
                                    null);
        resourceName = obj.optString(keyNames[23],
                                     null);
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put(keyNames[22], resourceId);
        obj.put(keyNames[24], resourceUrl);
        obj.put(keyNames[23], resourceName);
        return obj;
    }
}
