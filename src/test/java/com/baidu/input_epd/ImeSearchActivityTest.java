package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.DownloadTaskManager;
import com.baidu.KeyboardViewsTest;
import com.baidu.UsageStatsStore;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper;
import com.baidu.browser.explorer.frame.BdFrameController;
import com.baidu.browser.explorer.frame.menu.BdFrameMenu;
import com.baidu.browser.explorer.frame.popmenu.BdPopMenu;
import com.baidu.browser.explorer.frame.toolbar.BdToolBar;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Search as the keyboard opens it on the field's selected text. */
@RunWith(RobolectricTestRunner.class)
public class ImeSearchActivityTest {
    private LocalServer server;
    private Application app;
    private ImeService_EPD ime;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(BdFrameController.class, "netConfig", null);
        // the search history of this test's app
        ReflectionHelpers.setStaticField(UsageStatsStore.class, "instance", null);
        server = LocalServer.start();
        server.json("sug/rich", "{\"data\":{\"wise\":[\"ab1\",\"ab2\"]}}");
    }

    /** The keyboard on a field with "abc" selected, and the search page its search tool opens. */
    private ImeSearchActivity searchFromTheKeyboard() throws Exception {
        field = new EditText(app);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setText("see abc");
        field.setSelection(4, 7);
        ime = StartAppTest.startKeyboard(field);
        // network use was allowed in the consent dialog
        AppState.prefs.setData(1802, 1);
        // the search tool of the candidate bar
        KeyboardViewsTest.tapTool(ime, 3849);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc", intent.getStringExtra("keyword"));

        ImeSearchActivity activity = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return activity;
    }

    private static WebView page(ImeSearchActivity activity) {
        return StartAppTest.find(activity.getWindow().getDecorView(), WebView.class, null);
    }

    /** Opens the page's menu from its toolbar and taps the item at index. */
    private static void tapMenuItem(ImeSearchActivity activity, int index) {
        BdToolBar toolBar = StartAppTest.find(activity.getWindow().getDecorView(), BdToolBar.class, null);
        toolBar.getButtonById(4).performClick();
        BdFrameMenu menu = StartAppTest.find(activity.getWindow().getDecorView(), BdFrameMenu.class, null);
        menu.getChildAt(index).performClick();
    }

    /**
     * A busy machine's order of threads: the download manager's looper thread stays in
     * Looper.prepare() until the main thread waits inside the manager's init (10 s at most).
     */
    @Implements(value = MessageQueue.class, isInAndroidSdk = false)
    public static class ShadowLateDownloadLooper extends ShadowPausedMessageQueue {
        @Override
        @Filter(order = Filter.Order.AFTER)
        protected void __constructor__(boolean quitAllowed) {
            super.__constructor__(quitAllowed);
            if (Thread.currentThread().getClass().getName().equals("com.baidu.LooperThread")) {
                Thread main = Looper.getMainLooper().getThread();
                for (int i = 0; i < 2000 && !initWaits(main); i++) {
                    LockSupport.parkNanos(5_000_000L);
                }
            }
        }

        private static boolean initWaits(Thread main) {
            for (StackTraceElement frame : main.getStackTrace()) {
                String name = frame.getClassName();
                if (!name.startsWith("java.") && !name.startsWith("jdk.")) {
                    return main.getState() == Thread.State.WAITING
                            && name.equals(DownloadTaskManager.class.getName()) && frame.getMethodName().equals("init");
                }
            }
            return false;
        }
    }

    @Test
    public void theSelectedTextIsSearchedThenTypingShowsHistoryAndSuggestionsAndATapOpensOne() throws Exception {
        ImeSearchActivity activity = searchFromTheKeyboard();
        String page = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.base + "s?tn=bmbadr&") && page.endsWith("&word=abc"));

        // back in the search box, "a" finds the earlier search and the server's suggestions
        activity.searchEditText.requestFocus();
        activity.searchEditText.setText("a");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        LocalServer.await(() -> activity.suggestList.size() == 2);
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/sug/rich?wiseonly=1&wd=a&")));
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("abc", list.getAdapter().getItem(0));
        assertEquals("ab2", list.getAdapter().getItem(2));

        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page(activity)).getLastLoadedUrl().contains("&word=ab2"));
        assertEquals("ab2", activity.searchEditText.getText().toString());
    }

    @Test
    public void sharingThePageHandsTheKeyboardItsShortLink() throws Exception {
        server.json("create.php", "{\"status\":0,\"tinyurl\":\"" + server.base + "t/1\"}");
        ImeSearchActivity activity = searchFromTheKeyboard();
        tapMenuItem(activity, 0);

        LocalServer.await(activity::isFinishing);
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/create.php")));
        // Back on the field the search was opened from, the keyboard types the link over "abc".
        StartAppTest.showOn(ime, field);
        assertEquals("see " + server.base + "t/1", field.getText().toString());
    }

    @Test
    @Config(shadows = ShadowLateDownloadLooper.class)
    public void withALateDownloadLooperAFreshStartStillAsksItsSettingsAndCloseEndsIt() throws Exception {
        // the search page's new process: no download manager yet
        ReflectionHelpers.setStaticField(DownloadTaskManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BdDownloadHelper.class, "sInstance", null);
        ImeSearchActivity activity = searchFromTheKeyboard();
        // its browser settings and app switch requests
        BooleanSupplier asked = () -> server.requests.stream().anyMatch(r -> r.startsWith("/udata/getmultidata"))
                && server.requests.stream().anyMatch(r -> r.startsWith("/sdata/BrowserPriority?"));
        LocalServer.await(asked);
        assertTrue(server.requests.toString(), asked.getAsBoolean());

        tapMenuItem(activity, 3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingThePageEndsItsOwnProcessNotTheKeyboards() throws Exception {
        // the system starts the page in the process its manifest names, apart from the keyboard's
        PackageManager pm = app.getPackageManager();
        assertEquals(app.getPackageName() + ":search",
                pm.getActivityInfo(new ComponentName(app, ImeSearchActivity.class), 0).processName);
        assertEquals(app.getPackageName(), pm.getServiceInfo(new ComponentName(app, ImeService_EPD.class), 0).processName);
        Intent intent = new Intent(app, ImeSearchActivity.class).putExtra("keyword", "abc");
        ActivityController<ImeSearchActivity> page = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup();
        page.get().findViewById(R.id.close_btn).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutSuggestionsTheHistoryEndsInAClearRowThatAsksBeforeItClearsAll() throws Exception {
        Intent intent = new Intent(app, ImeSearchActivity.class).putExtra("keyword", "abc");
        ImeSearchActivity activity = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // back in the empty search box: the whole history, then the clear row
        activity.searchEditText.requestFocus();
        activity.searchEditText.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("abc", list.getAdapter().getItem(0));

        list.performItemClick(null, 1, 1);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(1, UsageStatsStore.getInstance(activity).getHistoryNames().size());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UsageStatsStore.getInstance(activity).getHistoryNames().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hotwords_container).getVisibility());
    }

    @Test
    public void aLongPressOnAnImageShowsItsMenuAgainAfterTheFirstMenuWasUsed() throws Exception {
        Intent intent = new Intent(app, ImeSearchActivity.class).putExtra("keyword", "abc");
        ImeSearchActivity activity = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = page(activity);
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://page.example/a.png"));
        // the long press the system hands to the page's listener (Robolectric's page view leaves it out)
        activity.browserView.onLongClick(page);
        // copy the link: the menu closes
        StartAppTest.find(activity.getWindow().getDecorView(), BdPopMenu.class, null).getChildAt(0).performClick();

        activity.browserView.onLongClick(page);
        // the new menu's icon is still drawable: a recycled one crashes its draw on a device
        assertFalse(((BitmapDrawable) activity.getDrawable(R.drawable.explorer_icon_menu_copy_link)).getBitmap().isRecycled());
    }

    /** The system's media scanner, which indexes the file the camera will write, as that file. */
    @Implements(android.provider.MediaStore.class)
    public static class ShadowMediaScanner extends org.robolectric.shadows.ShadowMediaStore {
        @org.robolectric.annotation.Implementation
        protected static android.net.Uri scanFile(android.content.ContentResolver resolver, java.io.File file) {
            return android.net.Uri.fromFile(file);
        }
    }

    @Test
    @Config(shadows = ShadowMediaScanner.class)
    public void aPagesFileInputGetsThePickedFileOrTheNewPhoto() throws Exception {
        ImeSearchActivity activity = searchFromTheKeyboard();
        WebView page = page(activity);
        android.net.Uri[][] got = new android.net.Uri[1][];
        android.webkit.WebChromeClient.FileChooserParams params = new android.webkit.WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[0]; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            }
        };
        // the page's file input tapped: the system's page view asks its chrome client
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, v -> got[0] = v, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        android.net.Uri picked = android.net.Uri.parse("content://files.example/doc/1");
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);

        // again, and the camera: it writes its photo where the chooser's camera entry says
        got[0] = null;
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, v -> got[0] = v, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new java.io.File(photo.getPath()).toPath(), new byte[] {1});
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertEquals(photo, got[0][0]);
    }
}
