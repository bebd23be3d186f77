package com.baidu.android.appswitchsdk.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class BdConfigParserTest {

    @Test
    public void parsesAnAppEntryAndLeavesMissingKeysEmpty() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"Reader\",\"package\":\"org.example.reader\",\"priority\":\"2\"}");

        BdAppListConfigData data = BdConfigParser.parseConfigItemData(json);

        assertEquals("Reader", data.mName);
        assertEquals("org.example.reader", data.mPackage);
        assertEquals("2", data.mPriority);
        assertEquals("", data.mLink);
    }
}
