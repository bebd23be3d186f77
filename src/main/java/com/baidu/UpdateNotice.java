/*
 * Extends the record for update notices. Two text fields go through the shared key table and are
 * saved back. The force-update, version, expiry, server-time and silent-download values are read
 * from fixed JSON key names, and toJson does not write them, so a notice read back from its own
 * JSON has them at 0.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotice extends CachedResource {
    public int forceUpdate;
    public int specifiedVersion;
    public int lessThanVersion;
    public int expirationDays;
    public long currentTimestamp;
    public String forceUpdateText;
    public String summary;
    public int silentDown;

    public UpdateNotice() {
        super();
    }

    @Override
    protected void readFields(JSONObject obj) {
        super.readFields(obj);
        forceUpdateText = obj.optString(keyNames[26],
                                      null);
        summary = obj.optString(keyNames[27], null);
        
        // These keys are plain JSON names, not table entries. The expiry read below depends on the
        // network state at parse time, so the same reply can give a different number of days on
        // another network.
        forceUpdate = obj.optInt("force_update", 0);
        specifiedVersion = obj.optInt("specified_version", 0);
        lessThanVersion = obj.optInt("less_than_version", 0);
        // network state 3 takes the wifi expiration
        if (3 == AppState.netStat) {
            expirationDays = obj.optInt("expiration_days_wifi", 0);
        } else {
            expirationDays = obj.optInt("expiration_days_gprs", 0);
        }
        currentTimestamp = obj.optLong("current_timestamp", 0);
        silentDown=obj.optInt("silent_down",0);
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put(keyNames[26], forceUpdateText);
        obj.put(keyNames[27], summary);
        return obj;
    }

    /**
     * After the base step, this stamps the record cache's soft time with the current clock and
     * releases the cache. An I/O error is ignored, so the notice still counts as read.
     */
    @Override
    public void markRead() {
        super.markRead();
        try {
            MsgRecordCache.getInstance().updateSoftTime(
                System.currentTimeMillis());
            MsgRecordCache.release();
        } catch (IOException ex1) {
        }
    }

}
