package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.baidu.TaskRegistry;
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
        // The server starts before any activity, so its base address can go into the replies and
        // the first list request reaches it.
        server = LocalServer.start();
        EngineStandIn.install(app);
        // Nothing on this path sets the network context, so the test sets it itself.
        AbsLinkHandler.setContext(app);
    }

    /** An app as the store list and the banner give it. */
    private String app(String pkg, String name, int size) {
        // durl points at this server's files/ path, so a download fetches the bytes given to
        // server.reply.
        return "{\"id\":\"1\",\"apk_name\":\"" + pkg + "\",\"name\":\"" + name + "\",\"subhead\":\"sub\","
                + "\"desc\":\"about " + name + "\",\"version_name\":\"1.2\",\"durl\":\"" + server.base
                + "files/" + pkg + "\",\"size\":\"" + size + "\",\"mtime\":\"0\",\"type\":\"0\"}";
    }

    @Test
    public void storeListsAppsShowsOneAndDownloadsItWithProgress() throws Exception {
        // urls/66 carries the banner and urls/67 the app list; both must be registered before the
        // activity starts loading.
        server.json("urls/66", "{\"lastpage\":\"1\",\"count\":\"0\",\"banner\":[]}");
        server.json("urls/67", "{\"lastpage\":\"1\",\"apps\":[" + app("org.sample.one", "One", 4096) + "]}");
        server.reply("files/org.sample.one", "application/octet-stream", new byte[4096]);
        ImeBoutiqueStoreActivity activity = Robolectric.buildActivity(ImeBoutiqueStoreActivity.class)
                .setup().get();
        BoutiqueStoreListView list = (BoutiqueStoreListView) activity.findViewById(R.id.bstore_listview);
        // With one app the adapter reports 3 rows, and the app sits at position 1.
        LocalServer.await(() -> list.getAdapter().getCount() == 3);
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
        // Half the file arrives, then the server waits: the task shows 51% (2048 of 4096, in 40-byte steps).
        server.holdAt = 2048;
        server.release = new java.util.concurrent.CountDownLatch(1);
        button.performClick();
        // The button state is read both before and after the progress check and stays the same.
        assertEquals(2, button.getState());
        LocalServer.await(() -> TaskRegistry.getInstance().getTaskState("org.sample.one") == 51);
        assertEquals(51, TaskRegistry.getInstance().getTaskState("org.sample.one"));
        assertEquals(2, button.getState());
        // Releasing the latch lets the second half arrive so the download can finish.
        server.release.countDown();
        LocalServer.await(() -> button.getState() == 5);
        File apk = new File(AppStrings.paths[103] + "apks/org.sample.one.apk");
        // The whole 4096-byte reply is written to the apk file.
        assertEquals(4096, apk.length());

        // Back closes the detail.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Back closes the detail popup only; the store activity stays open.
        assertTrue(!list.isPopShowing());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aBannerThatLinksAPageOpensItInTheWebView() throws Exception {
        String page = server.base + "pages/one";
        // Swapping "type" for show_type and web_url turns the app entry into a banner that links a
        // page.
        server.json("urls/66", "{\"lastpage\":\"1\",\"count\":\"1\",\"banner\":[" + app("org.sample.two",
                "Two", 10).replace("\"type\":\"0\"", "\"show_type\":\"1\",\"web_url\":\"" + page + "\"") + "]}");
        server.json("urls/67", "{\"lastpage\":\"1\",\"apps\":[]}");
        ImeBoutiqueStoreActivity store = Robolectric.buildActivity(ImeBoutiqueStoreActivity.class).setup().get();
        BoutiqueStoreListView list = (BoutiqueStoreListView) store.findViewById(R.id.bstore_listview);
        android.view.ViewGroup bannerPages = (android.view.ViewGroup) list.banner.getChildAt(0);
        // Banner pages are added after the reply is parsed, so the test waits for the one page.
        LocalServer.await(() -> bannerPages.getChildCount() == 1);

        // Down and up at the same point, 10 ms apart, make a tap rather than a swipe.
        bannerPages.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        bannerPages.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(store).getNextStartedActivity();
        assertEquals(ImeBoutiqueWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // The web activity is built from the intent the banner started, so the page URL must
        // travel in it.
        ImeBoutiqueWebViewActivity web = Robolectric.buildActivity(ImeBoutiqueWebViewActivity.class, intent)
                .setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.b_webView);
        assertEquals(page, org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.bt_bwreturn).performClick();
        assertTrue(web.isFinishing());
    }

    /** The store's own error view, which it puts over the list. */
    private static View storeError(ImeBoutiqueStoreActivity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) activity.findViewById(R.id.rootBContainer);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof com.baidu.input.layout.widget.ErrorHintView) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aFailedListShowsTheNetworkHintAndRefreshLoadsIt() throws Exception {
        // No list reply is registered yet, so the first load fails.
        ImeBoutiqueStoreActivity activity = Robolectric.buildActivity(ImeBoutiqueStoreActivity.class).setup().get();
        LocalServer.await(() -> storeError(activity) != null && storeError(activity).isShown());
        View error = storeError(activity);
        assertEquals(activity.getString(R.string.plugin_net_error),
                ((TextView) error.findViewById(R.id.hintText)).getText().toString());

        // Replies are registered only now, so the refresh is what succeeds.
        server.json("urls/66", "{\"lastpage\":\"1\",\"count\":\"0\",\"banner\":[]}");
        server.json("urls/67", "{\"lastpage\":\"1\",\"apps\":[" + app("org.sample.three", "Three", 10) + "]}");
        error.findViewById(R.id.btn).performClick();
        BoutiqueStoreListView list = (BoutiqueStoreListView) activity.findViewById(R.id.bstore_listview);
        LocalServer.await(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        // The same error view instance is hidden again, not replaced.
        assertTrue(!error.isShown());
    }
}
