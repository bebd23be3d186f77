package com.baidu.browser.explorer.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.browser.LocalHttpServer;
import com.baidu.browser.explorer.frame.toolbar.BdToolBar;
import com.baidu.browser.explorer.webview.BdWebView;
import com.baidu.input_epd.ImeSearchActivity;
import com.baidu.input_epd.StartAppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The frame as the search screen shows it, searching "abc". */
@RunWith(RobolectricTestRunner.class)
public class BdFrameControllerTest {
    private LocalHttpServer server;
    private ImeSearchActivity activity;
    private BdFrameWindow window;
    private BdToolBar toolBar;
    private BdWebView webView;

    @Before
    public void setUp() throws Exception {
        // Made before the activity, so the settings request of init2 reaches this server.
        server = new LocalHttpServer();
        // init2 sets the frame up once a process: each test's frame does it again
        BdFrameController.netConfig = null;
        // Fingerprint dataver=4. The entry with id 2 carries the suggestion url the test expects
        // to be kept.
        server.serve("/udata/getmultidata", ("{\"data\":{\"sys_sdk_api\":{\"fingerprint\":\"dataver=4\","
                + "\"data\":[{\"id\":2,\"api\":\"http://127.0.0.1/sug?wd=\"},{\"id\":9,\"api\":\"x\"}]}}}").getBytes());
        Intent search = new Intent(RuntimeEnvironment.getApplication(), ImeSearchActivity.class).putExtra("keyword", "abc");
        activity = Robolectric.buildActivity(ImeSearchActivity.class, search).setup().get();
        // Runs main-thread work due within 100 ms, so the frame window exists before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        window = StartAppTest.find(activity.getWindow().getDecorView(), BdFrameWindow.class, null);
        toolBar = StartAppTest.find(window, BdToolBar.class, null);
        webView = StartAppTest.find(window, BdWebView.class, null);
    }

    @After
    public void tearDown() throws InterruptedException {
        // the settings request of init2 goes out on its own thread: the server stays until it came
        server.awaitRequest("/udata/getmultidata ");
        server.stop();
    }

    /** Follows a link: the web view loads it, keeps it in its history and reports the load. */
    private void openPage(String url) {
        // The shadow web view neither loads nor keeps history, so the history entry and the
        // client's start and finish calls are made by hand. Idling then runs the toolbar updates
        // they post.
        webView.loadUrl(url);
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press as the web view reports it (its own performLongClick needs the real engine). */
    private boolean longPress() {
        return shadowOf(webView).getOnLongClickListener().onLongClick(webView);
    }

    @Test
    public void opensTheSearchPageInItsWebView() {
        assertEquals(View.VISIBLE, window.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&word=abc"));
    }

    @Test
    public void toolbarGoesBackForwardAndRefreshes() {
        openPage("http://127.0.0.1/a.html");
        // Button 0 (back) is off with one page in history and turns on with two.
        assertFalse(toolBar.getButtonById(0).isEnabled());
        openPage("http://127.0.0.1/b.html");
        assertTrue(toolBar.getButtonById(0).isEnabled());
        toolBar.getButtonById(0).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Going back only counts the call, so the finish is reported by hand for button 1
        // (forward) to turn on.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolBar.getButtonById(1).isEnabled());
        toolBar.getButtonById(1).performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        // Button 3 reloads the page.
        toolBar.getButtonById(3).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void menuOpensAndCopiesThePagesUrl() {
        // Button 4 opens the menu. The menu layout is the window's child 3, and its first child
        // holds the four items.
        toolBar.getButtonById(4).performClick();
        ViewGroup menuLayout = (ViewGroup) window.getChildAt(3);
        assertEquals(View.VISIBLE, menuLayout.getVisibility());
        ViewGroup menu = (ViewGroup) menuLayout.getChildAt(0);
        assertEquals(4, menu.getChildCount());

        // Item 1 copies the url last loaded, shows the copied toast and hides the menu.
        menu.getChildAt(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shadowOf(webView).getLastLoadedUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(com.baidu.input_epd.R.string.explorer_copy_url_suceesd),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menuLayout.getVisibility());
    }

    @Test
    public void popMenuOpensOnLongPressAndOpensTheLink() {
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.ANCHOR_TYPE, "http://127.0.0.1/link"));
        // On a link the long press is handled. The pop menu at child 4 shows two items, and item 1
        // opens the link.
        assertTrue(longPress());
        ViewGroup popLayout = (ViewGroup) window.getChildAt(4);
        assertEquals(View.VISIBLE, popLayout.getVisibility());
        ViewGroup popMenu = (ViewGroup) popLayout.getChildAt(0);
        assertEquals(2, popMenu.getChildCount());

        popMenu.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1/link", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, popLayout.getVisibility());
    }

    @Test
    public void longPressOnTextOffersNoMenu() {
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        // On text the long press is left unhandled and the pop menu stays hidden.
        assertFalse(longPress());
        assertEquals(View.GONE, window.getChildAt(4).getVisibility());
    }

    @Test
    public void backKeyClosesTheMenuBeforeGoingBack() {
        openPage("http://127.0.0.1/a.html");
        openPage("http://127.0.0.1/b.html");
        // Opens the menu, so the first back only closes it. Both backs report being handled.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void linksOfOtherSchemesLeaveTheWebView() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // tel: links leave the web view as a dial intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:12345"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        // mailto: links become a send intent carrying the address and the subject.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@b.example?subject=hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("a@b.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // baidumap: is taken out of the web view without starting an activity. Plain http stays in
        // it. The null below covers both.
        assertTrue(client.shouldOverrideUrlLoading(webView, "baidumap://x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/plain.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // bdread: is turned into http with the same host and path. It loads only after main-thread
        // work runs.
        assertTrue(client.shouldOverrideUrlLoading(webView, "bdread://127.0.0.1/book"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/book", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void newerSettingsFromTheServerReplaceTheSavedOnes() throws Exception {
        // The request carries the fingerprint held before the reply, dataver=3. The reply's newer
        // dataver=4 must then replace the saved settings.
        assertEquals("POST /udata/getmultidata cate[sys_sdk_api]=dataver=3", server.awaitRequest("/udata/getmultidata "));
        // The reply is handled on another thread, so this polls up to 5 s for the new fingerprint.
        for (int i = 0; i < 100 && !"dataver=4".equals(BdFrameController.netConfig.getFingerprint()); i++) {
            Thread.sleep(50);
        }
        assertEquals("http://127.0.0.1/sug?wd=", BdFrameController.getSugUrl());
        assertEquals("dataver=4", activity.getSharedPreferences("explorer_sp", 0).getString("fingerprint", null));
        assertEquals("http://127.0.0.1/sug?wd=", activity.getSharedPreferences("explorer_sp", 0).getString("sug_u", null));
    }
}
