package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageStatsStoreTest {

    @Test
    public void topTermsAreHandedOutOnceMostUsedFirstAndStayInTheHistory() {
        UsageStatsStore store = UsageStatsStore.getInstance(RuntimeEnvironment.getApplication());
        // the store is one for the process: other tests' searches may be in it
        store.clearAll();
        store.recordUpload("weather");
        store.recordUpload("maps");
        store.recordUpload("maps");
        store.recordUpload("news");

        // Only the first count is compared by name: "weather" and "news" tie at 1, so either may
        // come second.
        List<UsageRecord> top = store.popTopItems(2);
        assertEquals(2, top.size());
        assertEquals("maps", top.get(0).getName());
        assertEquals(2, top.get(0).getCount());
        assertEquals(1, top.get(1).getCount());

        // the handed-out terms start again from 0; the one left over comes next
        List<UsageRecord> rest = store.popTopItems(0);
        assertEquals(1, rest.size());
        assertTrue(store.popTopItems(0).isEmpty());
        assertEquals(3, store.getHistoryNames().size());

        store.recordUpload("maps");
        // The count restarted at 0 when "maps" was handed out, so it is 1, not 3.
        assertEquals(1, store.popTopItems(5).get(0).getCount());
    }
}
