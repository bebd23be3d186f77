package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.layout.store.boutique.BoutiqueStatusButton;
import com.baidu.input.layout.store.boutique.BoutiqueStoreListView;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.LocalServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoutiqueStoreTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        EngineStandIn.install(app);
        AbsLinkHandler.setContext(app);
    }

    /** An app as the store list and the banner give it. */
    private String app(String pkg, String name, int size) {
        return "{\"id\":\"1\",\"apk_name\":\"" + pkg + "\",\"name\":\"" + name + "\",\"subhead\":\"sub\","
                + "\"desc\":\"about " + name + "\",\"version_name\":\"1.2\",\"durl\":\"" + server.base
                + "files/" + pkg + "\",\"size\":\"" + size + "\",\"mtime\":\"0\",\"type\":\"0\"}";
    }

    @Test
    public void storeListsAppsShowsOneAndDownloadsItWithProgress() throws Exception {
        server.json("urls/66", "{\"lastpage\":\"1\",\"count\":\"0\",\"banner\":[]}");
        server.json("urls/67", "{\"lastpage\":\"1\",\"apps\":[" + app("org.sample.one", "One", 4096) + "]}");
        server.reply("files/org.sample.one", "application/octet-stream", new byte[4096]);
        ImeBoutiqueStoreActivity activity = Robolectric.buildActivity(ImeBoutiqueStoreActivity.class)
                .setup().get();
        BoutiqueStoreListView list = (BoutiqueStoreListView) activity.findViewById(R.id.bstore_listview);
        LocalServer.await(() -> list.getAdapter().getCount() == 3);
        System.out.println("PROBE " + server.requests);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("One", ((TextView) row.findViewById(R.id.btitle_textview)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertTrue(list.isPopShowing());
        View detail = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        assertEquals("One", ((TextView) detail.findViewById(R.id.name_textview)).getText().toString());
        assertEquals("[1.2]", ((TextView) detail.findViewById(R.id.version_name_textview)).getText().toString());
        assertEquals("about One", ((TextView) detail.findViewById(R.id.description_textview)).getText().toString());

        BoutiqueStatusButton button = (BoutiqueStatusButton) detail.findViewById(R.id.bstatus_button);
        button.performClick();
        assertEquals(2, button.getState());
        LocalServer.await(() -> button.getState() == 5);
        System.out.println("PROBE " + server.requests);
        File apk = new File(AppStrings.paths[103] + "apks/org.sample.one.apk");
        assertEquals(4096, apk.length());
    }
}
