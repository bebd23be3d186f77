package com.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.browser.download.DownloadManager;
import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    private LocalServer server;
    private DownloadManager downloads;
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final byte[] body = new byte[65536];

    /** What the browser's download list hears. */
    private final DownloadListener3 listener = new DownloadListener3() {
        public void onStart(String id, long total, Long received, String path, String name) {
            events.add("start " + received);
        }

        public void onReceive(String id, long total, long received, long speed) {
            events.add("receive " + received);
        }

        public void onSuccess(String id, long total, long received, String path, String name, long speed) {
            events.add("success " + received);
        }

        public void onFail(String id, long received, String path, String name, String error) {
            events.add("fail " + error);
        }

        public void onCancel(String id, long total, long received, String path, String name) {
            events.add("cancel");
        }

        public void onPause(String id, long total, long received, String path, String name, String error) {
            events.add("pause " + received);
        }

        public void onRefresh(List tasks) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is on Wi-Fi, with its storage card in.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                100000, 50000, 50000);
        StandInServer.onWifi(app);
        server = LocalServer.start();
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31 + i / 256);
        }
        downloads = DownloadManager.getInstance();
        downloads.init(app);
        downloads.addTaskListener(listener);
    }

    private String start(String name) {
        server.reply("files/" + name, "application/octet-stream", body);
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/dl/";
        return downloads.createDownload(server.base + "files/" + name, null, name,
                "application/octet-stream", dir, body.length);
    }

    private boolean heard(String event) {
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static DownloadInfo stored(String key) {
        for (Object o : DownloadDatabase.getInstance(null).queryAll()) {
            if (((DownloadInfo) o).key.equals(key)) {
                return (DownloadInfo) o;
            }
        }
        return null;
    }

    @Test
    public void downloadIsPausedResumedAndItsRecordKept() throws Exception {
        server.holdAt = 16384;
        server.release = new java.util.concurrent.CountDownLatch(1);
        String key = start("one.bin");
        LocalServer.await(() -> heard("receive 16384"));

        downloads.pauseTask(key);
        LocalServer.await(() -> heard("pause"));
        server.release.countDown();
        DownloadInfo paused = stored(key);
        assertEquals(TaskStatus.PAUSED, paused.status);
        assertEquals(16384, paused.transferredBytes);
        assertEquals(1, paused.manual);

        downloads.resume(key);
        LocalServer.await(() -> heard("success"));
        assertEquals("bytes=16384-", server.ranges.get(1));
        DownloadInfo done = stored(key);
        assertEquals(TaskStatus.SUCCESS, done.status);
        assertEquals(65536, done.totalBytes);
        assertArrayEquals(body, Files.readAllBytes(new File(done.savePath, done.fileName).toPath()));
        assertEquals(Arrays.asList("start 0", "receive 16384", "pause 16384", "start 16384"),
                events.subList(0, 4));
    }

    @Test
    public void aTransferCutShortIsRetriedFromWhereItStopped() throws Exception {
        server.cutAt = 20000;
        String key = start("two.bin");
        LocalServer.await(() -> heard("success"));

        assertEquals(Arrays.asList("bytes=0-", "bytes=20000-"), server.ranges);
        DownloadInfo done = stored(key);
        assertEquals(TaskStatus.SUCCESS, done.status);
        assertArrayEquals(body, Files.readAllBytes(new File(done.savePath, done.fileName).toPath()));
    }

    @Test
    public void anHttpErrorFailsTheTaskAtOnce() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/dl/";
        String key = downloads.createDownload(server.base + "files/missing.bin", null, "missing.bin",
                "application/octet-stream", dir, 100);
        LocalServer.await(() -> heard("fail"));

        assertEquals(Arrays.asList("fail HTTP 404"), events);
        assertEquals(1, server.requests.size());
        assertEquals(TaskStatus.FAIL, stored(key).status);
    }

    private void network(boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void afterTheNetworkReturnsOnlyTasksTheUserDidNotPauseGoOn() throws Exception {
        server.holdAt = 16384;
        server.release = new java.util.concurrent.CountDownLatch(1);
        String userPaused = start("three.bin");
        String running = start("four.bin");
        LocalServer.await(() -> events.stream().filter(e -> e.equals("receive 16384")).count() == 2);
        downloads.pauseTask(userPaused);

        network(false);
        server.release.countDown();
        assertEquals(TaskStatus.PAUSED, stored(running).status);
        // The engine checks the way out through the app's server before it resumes.
        server.reply("", "text/plain", new byte[] { 'o', 'k' });
        server.holdAt = 0;
        network(true);
        LocalServer.await(() -> heard("success"));

        assertEquals(TaskStatus.SUCCESS, stored(running).status);
        assertEquals(TaskStatus.PAUSED, stored(userPaused).status);
        assertEquals(16384, stored(userPaused).transferredBytes);
    }

    @Test
    public void aPartDownloadTakenFromTheOldListKeepsItsProgress() throws Exception {
        ContentValues row = new ContentValues();
        row.put("uri", server.base + "files/old.bin");
        row.put("_data", RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/dl/old.bin");
        row.put("total_bytes", 65536);
        row.put("current_bytes", 16384);
        row.put("status", 193);
        // The old list lies beside the task list, where the first start of this process put them.
        DownloadDatabase database = DownloadDatabase.getInstance(null);
        java.lang.reflect.Field context = DownloadDatabase.class.getDeclaredField("mContext");
        context.setAccessible(true);
        new SyncListener((Context) context.get(database)).getWritableDatabase().insert("downloads", null, row);
        DownloadInfo taken = (DownloadInfo) database.fillTasks(null).get(0);

        DownloadInfo stored = stored(taken.key);
        assertNotNull(stored);
        assertEquals(16384, stored.transferredBytes);
    }
}
