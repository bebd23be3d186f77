package com.baidu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type 17 record. It adds minVersion (key 20, -1 when absent) and sourceName (key 21) to the JSON.
 */
public class ArticleItem extends CachedResource {
    public String sourceName;
    public String author;
    public String keywords;
    public int minVersion;
    public int maxVersion;
    public int ver1;
    public int ver2;
    public int ver3;
    public boolean enabled;
    // Filled by the notice parser (type, score, whether a version range is given) and read when
    // the article carries a word cell: its server id, name, word count and whether it installs
    // without asking.
    public int articleType;
    public int score;
    public boolean unversioned;
    public int serverGuid;
    public String cellName;
    public int wordCount;
    public boolean autoInstall;

    public ArticleItem() {
    }

    @Override
    protected void readFields(JSONObject obj) {
        super.readFields(obj);
        minVersion = obj.optInt(keyNames[20],
                                -1);
        sourceName = obj.optString(keyNames[21],
                                   null);
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        obj.put(keyNames[20], minVersion);
        obj.put(keyNames[21], sourceName);
        return obj;
    }

}
