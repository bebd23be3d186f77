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

import com.baidu.TaskStatus;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper;
import com.baidu.android.appswitchsdk.utils.BdResConstants;
import com.baidu.browser.download.BdDLReceiver;
import com.baidu.browser.explorer.frame.BdFrameController;
import com.baidu.browser.explorer.frame.widget.BdPopDialog;
import com.baidu.input.pub.LocalServer;
import com.baidu.input_epd.ImeSearchActivity;
import com.baidu.input_epd.R;
import com.baidu.input_epd.StartAppTest;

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
import java.util.concurrent.CountDownLatch;

/** The search screen searching a word of its browser list, so the frame offers the browser's download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
    /**
     * The id under which the download's notification is posted. The tests read it and post their
     * own under it.
     */
    private static final int NOTIFICATION_ID = -16776959;
    /**
     * Kept without a leading slash. Recorded requests carry one, as the assertions prepend it.
     */
    private static final String APK = "res/marketing/apk/Browser_Android.apk";
    private ImeSearchActivity activity;
    private DownloadToastView banner;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Runs before the search screen is built, so the frame starts on Wi-Fi with no kept
        // download.
        noDownloadYet(app);
        server = LocalServer.start();
        // init2 sets the frame up once a process: each test's frame does it again
        ReflectionHelpers.setStaticField(BdFrameController.class, "netConfig", null);
        // The first word of the browser list is what makes the frame offer the browser's download.
        String word = app.getResources().getStringArray(R.array.sug_browser_list)[0];
        Intent search = new Intent(app, ImeSearchActivity.class).putExtra("keyword", word);
        activity = Robolectric.buildActivity(ImeSearchActivity.class, search).setup().get();
        // Runs main-thread work due within 100 ms, so the banner exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        banner = StartAppTest.find(activity.getWindow().getDecorView(), DownloadToastView.class, null);
    }

    /** The storage card in, the device on Wi-Fi, no browser download kept from before. */
    public static void noDownloadYet(Context app) {
        // Public and static because the app switch tests need the same starting state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        BdDownloadHelper.getInstance(app).saveDownloadId("");
        File[] old = new File(BdResConstants.DOWNLOAD_PATH_FOLDER).listFiles();
        // listFiles gives null when the folder does not exist yet, hence the null check.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    /** The network the device is on, as the system reports a change to the download receiver. */
    private static void setNetwork(Context context, int type) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, NetworkInfo.State.CONNECTED));
        // The receiver is told of the change by calling onReceive directly, after the new network
        // is set.
        BdDLReceiver.getInstance(context).onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Polls up to 5 s, running main-thread work each round. A notification under the same id with
     * another title, such as progress, does not match.
     */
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

    /** The user's tap on the download's notification as it shows now. */
    private void tapNotification() throws Exception {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the notification's content intent the way a tap on it would.
        shadowOf(nm).getNotification(NOTIFICATION_ID).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadFromThePageShowsProgressAndInstallsTheFile() throws Exception {
        byte[] apk = new byte[100000];
        server.reply(APK, "application/octet-stream", apk);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.getOkButton().performClick();
        Notification done = awaitNotification(activity.getString(R.string.explorer_downlaod_succe));

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.explorer_downlaod_start)));
        // The last toast names the file after the start toast.
        assertEquals("browser.apk", ShadowToast.getTextOfLatestToast());
        assertEquals(100, DownloadController.getProgress());
        assertEquals(apk.length, new File(BdResConstants.DOWNLOAD_PATH_FILE).length());
        assertTrue(server.requests.toString(), server.requests.contains("/" + APK + "?t=2048"));
        assertEquals("com.baidu.browser.explorer.download",
                shadowOf(done.contentIntent).getSavedIntent().getAction());

        // After the download ends, the same button installs the file.
        banner.getOkButton().performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(BdResConstants.DOWNLOAD_PATH_FILE, install.getData().getPath());
    }

    @Test
    public void tappingTheNotificationPausesTheDownloadAndTappingAgainResumesIt() throws Exception {
        byte[] apk = new byte[100000];
        // The reply is held at 40000 of the 100000 bytes until the latch is counted down, so the
        // pause lands mid-download.
        server.holdAt = 40000;
        server.release = new CountDownLatch(1);
        server.reply(APK, "application/octet-stream", apk);
        BdDownloadHelper helper = BdDownloadHelper.getInstance(activity);
        banner.getOkButton().performClick();
        // Waits for bytes to arrive, so the tap hits a running download rather than one not yet
        // started.
        LocalServer.await(() -> helper.isDownloading() && helper.getTaskInfo().transferredBytes > 0);

        tapNotification();
        LocalServer.await(helper::isPaused);
        assertTrue(helper.isPaused());
        // Released only after the pause, so the resume has to fetch the rest.
        server.release.countDown();
        tapNotification();
        awaitNotification(activity.getString(R.string.explorer_downlaod_succe));
        assertEquals(apk.length, new File(BdResConstants.DOWNLOAD_PATH_FILE).length());
    }

    @Test
    public void aRetryAfterAFailedDownloadSavesThePackageWhereItsInstallLooks() throws Exception {
        // nothing served yet: the download fails
        BdDownloadHelper helper = BdDownloadHelper.getInstance(activity);
        banner.getOkButton().performClick();
        LocalServer.await(() -> helper.getTaskInfo() != null && helper.getTaskInfo().status == TaskStatus.FAIL);
        assertEquals(TaskStatus.FAIL, helper.getTaskInfo().status);

        byte[] apk = new byte[100000];
        server.reply(APK, "application/octet-stream", apk);
        banner.getOkButton().performClick();
        awaitNotification(activity.getString(R.string.explorer_downlaod_succe));
        assertEquals(apk.length, new File(BdResConstants.DOWNLOAD_PATH_FILE).length());
        banner.getOkButton().performClick();
        // The retried file is the one the install intent points at.
        assertEquals(BdResConstants.DOWNLOAD_PATH_FILE, shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void offWifiTheDownloadWaitsForTheUsersYes() throws Exception {
        // On a mobile network the button asks first instead of downloading.
        setNetwork(activity, ConnectivityManager.TYPE_MOBILE);
        banner.getOkButton().performClick();
        BdPopDialog dialog = (BdPopDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getCancelButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // After No, no broadcast with the "quiet" extra set to true may have gone out.
            assertFalse(sent.getBooleanExtra("quiet", false));
        }
    }

    @Test
    public void notificationClickWithoutADownloadRemovesTheNotification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification under the download's id with no download behind it.
        nm.notify(NOTIFICATION_ID, new Notification());

        // The same action the download's notification click sends.
        activity.sendBroadcast(new Intent("com.baidu.browser.explorer.download"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(NOTIFICATION_ID));
    }
}
