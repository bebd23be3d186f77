package com.baidu.android.appswitchsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;

import org.robolectric.RuntimeEnvironment;

import com.baidu.android.appswitchsdk.BdAppSwitchManager;
import com.baidu.android.appswitchsdk.ui.BdAppListAdapter;
import com.baidu.android.appswitchsdk.utils.BdResConstants;
import com.baidu.browser.LocalHttpServer;
import com.baidu.browser.explorer.download.DownloadControllerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

/**
 * The app switch screen opened with a view intent for one page. Each test starts on Wi-Fi with no
 * browser download kept, and the screen talks to the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchActivityTest {
    private static final String PAGE = "http://127.0.0.1/page.html";
    private Application app;
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        // The storage, network and download state must be set before any activity is built, so the
        // screen reads them at start.
        app = RuntimeEnvironment.getApplication();
        DownloadControllerTest.noDownloadYet(app);
        // The server is made in each test, so the server base points at a fresh port with no
        // recorded requests.
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        // Stopping frees the port. The next test's server sets the server base anew.
        server.stop();
    }

    private static Intent pageIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
    }

    /**
     * Makes the package manager resolve the page intent to one more activity, so the screen can
     * list that package. The label is the package name, so no resources are needed.
     */
    private void addViewer(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Viewer";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pageIntent(), info);
    }

    private void saveConfig(String json) {
        app.getSharedPreferences(BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString("CONFIG_JSON", json).commit();
    }

    private static BdAppListAdapter adapterOf(AppSwitchActivity activity) {
        // The list has a header row, so its adapter comes wrapped, and package names are read from
        // the inner one.
        return (BdAppListAdapter) ((HeaderViewListAdapter) activity.mListView.getAdapter()).getWrappedAdapter();
    }

    /** Taps the download button and waits until the download has ended. */
    private static void download(AppSwitchActivity activity) throws InterruptedException {
        activity.mBtnOk.performClick();
        assertFalse(activity.mBtnOk.isEnabled());
        // Polls for up to 100 × 50 ms = 5 s, running queued main-thread work each round so the
        // button state can change.
        for (int i = 0; i < 100 && !activity.mBtnOk.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.mBtnOk.isEnabled());
    }

    @Test
    public void listsTheAppsOfItsConfigAndOpensTheChosenOne() {
        addViewer("com.example.low");
        addViewer("com.example.first");
        addViewer("com.example.blocked");
        // "priority" puts com.example.first ahead of the unlisted com.example.low, and "black"
        // keeps com.example.blocked off the list.
        saveConfig("[{\"package\":\"com.example.first\",\"priority\":\"1\"},"
                + "{\"package\":\"com.example.blocked\",\"black\":\"1\"}]");
        AppSwitchActivity activity = Robolectric.buildActivity(AppSwitchActivity.class, pageIntent()).setup().get();

        BdAppListAdapter adapter = adapterOf(activity);
        assertEquals(2, adapter.getCount());
        assertEquals("com.example.first", adapter.getItemPackageName(0));
        assertEquals("com.example.low", adapter.getItemPackageName(1));

        // Lays the list out so its children exist.
        shadowOf(Looper.getMainLooper()).idle();
        // List position 1 is adapter item 0, because the header row takes position 0.
        activity.mListView.performItemClick(activity.mListView.getChildAt(1), 1, 1);
        activity.mBtnOk.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.first", opened.getPackage());
        assertEquals(PAGE, opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsTheBrowserAndInstallsIt() throws Exception {
        // Only the length is checked, so zero bytes do for the package.
        byte[] apk = new byte[50000];
        server.serve("/res/marketing/apk/Browser_Android.apk", apk);
        AppSwitchActivity activity = Robolectric.buildActivity(AppSwitchActivity.class, pageIntent()).setup().get();

        download(activity);
        assertEquals(apk.length, new File(BdResConstants.DOWNLOAD_PATH_FILE).length());

        // After a finished download, the same button installs the file instead of downloading
        // again.
        activity.mBtnOk.performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(BdResConstants.DOWNLOAD_PATH_FILE, install.getData().getPath());
    }

    @Test
    public void aRemovedDownloadIsFetchedAgainWhenTheScreenOpens() throws Exception {
        server.serve("/res/marketing/apk/Browser_Android.apk", new byte[50000]);
        download(Robolectric.buildActivity(AppSwitchActivity.class, pageIntent()).setup().get());
        new File(BdResConstants.DOWNLOAD_PATH_FILE).delete();
        // Cleared so the wait below only matches a request made by the second screen.
        server.requests.clear();

        Robolectric.buildActivity(AppSwitchActivity.class, pageIntent()).setup();
        // The path must be served before the first download, because the file's absence at screen
        // start is what triggers the new fetch.
        assertTrue(server.awaitRequest("GET ").contains("/res/marketing/apk/Browser_Android.apk?t=2048 "));
    }

    @Test
    public void installedBrowserClosesTheScreenAndGetsThePage() throws Exception {
        // No download ran, so the folder is made here for the screen to write its .md5 file into.
        new File(BdResConstants.DOWNLOAD_PATH_FOLDER).mkdirs();
        AppSwitchActivity activity = Robolectric.buildActivity(AppSwitchActivity.class, pageIntent()).setup().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.baidu.browser.apps")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        File[] extras = new File(BdResConstants.DOWNLOAD_PATH_FOLDER).listFiles((dir, name) -> name.endsWith(".md5"));
        assertEquals(1, extras.length);
        byte[] content = new byte[(int) extras[0].length()];
        new FileInputStream(extras[0]).read(content);
        // The page intent has no MIME type, so "type:" ends empty.
        assertEquals("version:1;action:android.intent.action.VIEW;data:" + PAGE + ";type:", new String(content));
        // Removed so the file does not stay behind for later tests.
        extras[0].delete();
    }

    @Test
    public void olderInstalledBrowserIsOfferedForUpdate() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.baidu.browser.apps";
        browser.versionName = "4.5.0.0";
        shadowOf(app.getPackageManager()).installPackage(browser);
        app.getSharedPreferences(BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_header_package_ver", "4.5.1.0").commit();
        AppSwitchActivity activity = Robolectric.buildActivity(AppSwitchActivity.class, pageIntent()).setup().get();
        assertFalse(activity.hasInstalled("com.baidu.browser.apps"));

        app.getSharedPreferences(BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_header_package_ver", "4.5").commit();
        assertTrue(activity.hasInstalled("com.baidu.browser.apps"));
    }

    @Test
    public void firstInitFetchesAndKeepsTheServersBrowserEntry() throws Exception {
        server.serve("/sdata/BrowserPriority", ("{\"fingerprint\":\"dataver=5\",\"data\":[{\"package\":"
                + "\"com.baidu.browser.apps\",\"name\":\"N\",\"desc\":\"D\",\"ver\":\"1.0.0.1\","
                + "\"link\":\"http://127.0.0.1/b.apk\",\"auto_call\":\"0\"}]}").getBytes());
        BdAppSwitchManager.getInstance().init(app, false, "web");
        shadowOf(Looper.getMainLooper()).idle();

        // The query part is empty and the fields travel in the POST body. The fingerprint is empty
        // because none is saved yet.
        assertEquals("POST /sdata/BrowserPriority? package=" + app.getPackageName()
                + "&type=web&fp=", server.awaitRequest("/sdata/BrowserPriority?"));
        android.content.SharedPreferences prefs =
                app.getSharedPreferences(BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The reply is saved off the main thread, so this polls up to 5 s for the link key before
        // reading the rest.
        for (int i = 0; i < 100 && !prefs.contains("key_header_package_link"); i++) {
            Thread.sleep(50);
        }
        assertEquals("http://127.0.0.1/b.apk", prefs.getString("key_header_package_link", null));
        assertEquals("N", prefs.getString("key_header_package_name", null));
        assertEquals("1.0.0.1", prefs.getString("key_header_package_ver", null));
        assertEquals("dataver=5", prefs.getString("FINGERPRINT", null));
    }
}
