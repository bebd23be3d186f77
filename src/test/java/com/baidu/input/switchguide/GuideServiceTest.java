package com.baidu.input.switchguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.input.network.StandInServer;
import com.baidu.input_epd.ImeUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notify update job: the guide service checks the server and shows what it says. */
@RunWith(RobolectricTestRunner.class)
public class GuideServiceTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandInServer.onWifi(context);
        server = new StandInServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aForcedNoticeIsShownOnceAndTheServersFieldsAreKept() throws Exception {
        // is_now true makes the notice forced. The server's other fields are expected in the prefs
        // afterwards.
        server.answer("text/plain", "{\"title1\":\"t1\",\"text1\":\"x1\",\"title2\":\"t2\",\"text2\":\"x2\","
                + "\"dload\":true,\"period\":48,\"rperiod\":12,\"is_now\":true,\"switchguide\":true,"
                + "\"file\":\"f\",\"file_md5\":\"m\",\"file_size\":10,\"version_name\":\"v\",\"content\":\"c\"}");
        GuideService service = Robolectric.buildService(GuideService.class).create().startCommand(0, 1).get();

        // Waits up to 10 s for the check, which the service sends from a background thread.
        StandInServer.Request request = server.take("/urls/59?");
        assertEquals("GET", request.method);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = GuideUtils.getPrefs(context);
        // The notice and the prefs are written off the test thread, so this polls until both are
        // there, up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && (shadowOf(nm).size() == 0 || prefs.getInt("first", 0) != 1); i++) {
            Thread.sleep(50);
        }
        Notification notice = shadowOf(nm).getNotification(0);
        assertEquals("t1", shadowOf(notice).getContentTitle());
        assertEquals("x1", shadowOf(notice).getContentText());
        assertEquals(ImeUpdateActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals(12L, prefs.getLong("rperiod", 0));
        assertEquals("f", prefs.getString("url", null));
        // The default here is true, so a value that was never stored fails the check. Only a
        // stored false passes.
        assertFalse("a forced notice shows once", prefs.getBoolean("is_now", true));
        assertEquals(1, prefs.getInt("first", 0));
        // Stopping the timer keeps it from firing into the next test.
        service.stopTimer();
    }
}
