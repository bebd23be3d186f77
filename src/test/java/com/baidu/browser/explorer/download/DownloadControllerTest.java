package com.baidu.browser.explorer.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.baidu.android.appswitchsdk.utils.BdDownloadHelper;
import com.baidu.android.appswitchsdk.utils.BdResConstants;
import com.baidu.browser.LocalHttpServer;
import com.baidu.browser.download.BdDLReceiver;
import com.baidu.browser.explorer.frame.BdFrameController;
import com.baidu.browser.explorer.frame.widget.BdPopDialog;
import com.baidu.input_epd.ImeSearchActivity;
import com.baidu.input_epd.R;
import com.baidu.input_epd.StartAppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The search screen searching a word of its browser list, so the frame offers the browser's download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
    private static final int NOTIFICATION_ID = -16776959;
    private ImeSearchActivity activity;
    private DownloadToastView banner;
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        noDownloadYet(app);
        server = new LocalHttpServer();
        // init2 sets the frame up once a process: each test's frame does it again
        ReflectionHelpers.setStaticField(BdFrameController.class, "netConfig", null);
        String word = app.getResources().getStringArray(R.array.sug_browser_list)[0];
        Intent search = new Intent(app, ImeSearchActivity.class).putExtra("keyword", word);
        activity = Robolectric.buildActivity(ImeSearchActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        banner = StartAppTest.find(activity.getWindow().getDecorView(), DownloadToastView.class, null);
    }

    @After
    public void tearDown() throws InterruptedException {
        // the settings request of init2 goes out on its own thread: the server stays until it came
        server.awaitRequest("/udata/getmultidata ");
        server.stop();
    }

    /** The storage card in, the device on Wi-Fi, no browser download kept from before. */
    public static void noDownloadYet(Context app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        BdDownloadHelper.getInstance(app).saveDownloadId("");
        File[] old = new File(BdResConstants.DOWNLOAD_PATH_FOLDER).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    /** The network the device is on, as the system reports a change to the download receiver. */
    private static void setNetwork(Context context, int type) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, NetworkInfo.State.CONNECTED));
        BdDLReceiver.getInstance(context).onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private Notification awaitNotification(String title) throws InterruptedException {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification(NOTIFICATION_ID);
            if (n != null && title.equals(shadowOf(n).getContentTitle())) {
                return n;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void downloadFromThePageShowsProgressAndInstallsTheFile() throws Exception {
        byte[] apk = new byte[100000];
        server.serve("/res/marketing/apk/Browser_Android.apk", apk);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.getOkButton().performClick();
        Notification done = awaitNotification(activity.getString(R.string.explorer_downlaod_succe));

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.explorer_downlaod_start)));
        assertEquals("browser.apk", ShadowToast.getTextOfLatestToast());
        assertEquals(100, DownloadController.getProgress());
        assertEquals(apk.length, new File(BdResConstants.DOWNLOAD_PATH_FILE).length());
        assertTrue(server.requests.toString().contains("GET http://downloads.example/res/marketing/apk/Browser_Android.apk?t=2048 "));
        assertEquals("com.baidu.browser.explorer.download",
                shadowOf(done.contentIntent).getSavedIntent().getAction());

        banner.getOkButton().performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(BdResConstants.DOWNLOAD_PATH_FILE, install.getData().getPath());
    }

    @Test
    public void offWifiTheDownloadWaitsForTheUsersYes() throws Exception {
        setNetwork(activity, ConnectivityManager.TYPE_MOBILE);
        banner.getOkButton().performClick();
        BdPopDialog dialog = (BdPopDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getCancelButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            assertFalse(sent.getBooleanExtra("quiet", false));
        }
    }

    @Test
    public void notificationClickWithoutADownloadRemovesTheNotification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, new Notification());

        activity.sendBroadcast(new Intent("com.baidu.browser.explorer.download"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(NOTIFICATION_ID));
    }
}
