package com.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.browser.download.DownloadManager;
import com.baidu.input.pub.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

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
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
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
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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

        System.out.println("PROBE " + key + " " + events + " " + server.requests);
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
        System.out.println("PROBE " + events);
    }
}
