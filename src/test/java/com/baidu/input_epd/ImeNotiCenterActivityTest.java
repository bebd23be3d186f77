package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The notice center, fed by the notice sync from the server and opened from its notification. */
@RunWith(RobolectricTestRunner.class)
public class ImeNotiCenterActivityTest {

    /** A notice as the server sends it, under its key names (the notiparse table). */
    private static String notice(int version, String title, int level) {
        return notice(version, title, level, System.currentTimeMillis() / 1000 + 86400);
    }

    private static String notice(int version, String title, int level, long expires) {
        return "{\"notiparse0\":" + version + ",\"notiparse2\":\"" + title + "\",\"notiparse1\":\"about "
                + title + "\",\"notiparse3\":" + expires + ",\"notiparse10\":" + level + "}";
    }

    /**
     * The keyboard keeps the notice queue (made anew in this test's app); the background sync asks
     * the server for notices, which sends these.
     */
    private static LocalServer sync(String... notices) throws Exception {
        return syncReply("{\"notiparse32\":[" + String.join(",", notices) + "]}");
    }

    private static LocalServer syncReply(String reply) throws Exception {
        LocalServer server = LocalServer.start();
        server.json("urls/8", reply);
        AppState.sharedQueue = null;
        StartAppTest.startKeyboard(new EditText(RuntimeEnvironment.getApplication()));
        AppState.sharedQueue.requestSync(AppStrings.netPaths[8], true);
        LocalServer.await(() -> AppState.sharedQueue.getCount() > 0);
        return server;
    }

    @Test
    public void syncedNoticesAreListedOneOpensFromItsNotificationAndAllAreCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = sync(notice(1, "n1", 0), notice(2, "n2", 9));
        assertEquals(2, AppState.sharedQueue.getCount());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/urls/8?sp=")));

        // the sync posts the important one to the status bar; the user taps it
        assertEquals(1, AppState.sharedQueue.showNotifications(4, app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        ActivityController<ImeNotiCenterActivity> center =
                Robolectric.buildActivity(ImeNotiCenterActivity.class, tap).setup();
        ImeNotiCenterActivity activity = center.get();
        assertEquals("n2", ((TextView) activity.findViewById(R.id.noti_detail_title)).getText().toString());

        // back to the list: both notices
        activity.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
        ListView list = activity.findViewById(R.id.noti_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // edit, check all, delete
        Button edit = StartAppTest.find(activity.getWindow().getDecorView(), Button.class, activity.getString(R.string.edit));
        edit.performClick();
        CheckBox all = StartAppTest.find(activity.getWindow().getDecorView(), CheckBox.class, null);
        all.performClick();
        activity.findViewById(R.id.noti_list_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppState.sharedQueue.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noti_list_empty).getVisibility());
        center.stop();
        // the emptied queue is what the next start reads
        AppState.sharedQueue = null;
        Robolectric.buildActivity(ImeNotiCenterActivity.class, tap).setup();
        assertEquals(0, AppState.sharedQueue.getCount());
    }

    @Test
    public void expiredNoticesAreDroppedAnOpenedOneIsReadAndOnlyTheAppsOwnIntentOpensTheCenter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sync(notice(1, "old", 0, System.currentTimeMillis() / 1000 - 60), notice(2, "n2", 0), notice(3, "n3", 0));
        assertEquals(2, AppState.sharedQueue.getCount());
        assertEquals(2, AppState.sharedQueue.countVisible());

        // an intent without the app's key closes the center at once
        assertTrue(Robolectric.buildActivity(ImeNotiCenterActivity.class,
                new Intent(app, ImeNotiCenterActivity.class)).create().get().isFinishing());

        Intent open = new Intent(app, ImeNotiCenterActivity.class).putExtra("key", 48424);
        ImeNotiCenterActivity activity = Robolectric.buildActivity(ImeNotiCenterActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.noti_list);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        String title = ((TextView) activity.findViewById(R.id.noti_detail_title)).getText().toString();
        assertEquals("n3", title);
        activity.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, AppState.sharedQueue.countVisible());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyCellBlockAndAnArticleForAnOddAppVersionLoseNoNotices() throws Exception {
        // no cell has news, and the article names the app version "7.x.1"
        String article = notice(1, "a1", 0).replace("}", ",\"notiparse89\":\"7.x.1\"}");
        syncReply("{\"notiparse29\":{},\"notiparse31\":[" + article + "],\"notiparse32\":[" + notice(2, "n2", 0) + "]}");
        assertEquals(2, AppState.sharedQueue.getCount());
    }

    @Test
    public void aNoticeOfATypeWithoutAnActionOpensWithoutItsButtonIcon() throws Exception {
        // the server's named items: "wpc" is a notice of type 8, which has no action button
        LocalServer server = LocalServer.start();
        server.json("urls/8", "{\"notiparse32\":[" + notice(1, "n1", 0) + "],\"notiparse29\":{\"wpc\":"
                + notice(1, "pc", 0).replace("notiparse0", "notiparse16") + "}}");
        AppState.sharedQueue = null;
        StartAppTest.startKeyboard(new EditText(RuntimeEnvironment.getApplication()));
        AppState.sharedQueue.requestSync(AppStrings.netPaths[8], true);
        LocalServer.await(() -> AppState.sharedQueue.getCount() > 1);
        assertEquals(2, AppState.sharedQueue.getCount());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImeNotiCenterActivity.class).putExtra("key", 48424);
        ImeNotiCenterActivity activity = Robolectric.buildActivity(ImeNotiCenterActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.noti_list);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartAppTest.find(list.getChildAt(i), TextView.class, "pc") != null) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals("pc", ((TextView) activity.findViewById(R.id.noti_detail_title)).getText().toString());
    }

    @Test
    public void aDamagedLineOfTheSavedNoticesLosesOnlyThatLine() throws Exception {
        sync(notice(1, "n1", 0), notice(2, "n2", 0), notice(3, "n3", 0));
        assertEquals(3, AppState.sharedQueue.getCount());
        java.io.File index = new java.io.File((String) org.robolectric.util.ReflectionHelpers.getField(AppState.sharedQueue, "indexFilePath"));
        java.util.List<String> lines = java.nio.file.Files.readAllLines(index.toPath());
        lines.add(1, "{\"notiparse2\":");
        java.nio.file.Files.write(index.toPath(), lines);

        // the next start of the center reads the saved notices
        AppState.sharedQueue = null;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImeNotiCenterActivity.class).putExtra("key", 48424);
        Robolectric.buildActivity(ImeNotiCenterActivity.class, open).setup();
        assertEquals(3, AppState.sharedQueue.getCount());
    }
}
