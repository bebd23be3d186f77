package com.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.switchguide.GuideUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The tiny URL job: the search screen's request, sent through the task queue. */
@RunWith(RobolectricTestRunner.class)
public class UrlRequestStarterTest {
    private StandInServer server;
    private final LinkedBlockingQueue<BaseDownloadTask> done = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        emptyTaskQueue();
        server = new StandInServer();
        // what the search screen does on start: tables, folders, app and device parameters
        GuideUtils.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The task queue is one for the process, as is its connectivity receiver: a test starts from
     * an empty one, as a fresh process does, whatever other tests left in it.
     */
    static void emptyTaskQueue() {
        for (String field : new String[] {"runningTasks", "pendingTasks", "waitingIds", "connectivityReceiver", "appContext"}) {
            ReflectionHelpers.setStaticField(TaskManager.class, field, null);
        }
    }

    private NetworkTask shorten(String url) throws InterruptedException {
        new UrlRequestStarter(url, "http://page.example/a?b=1", "share", 242, (task, state) -> {
            if (state == BaseDownloadTask.COMPLETED) {
                done.add(task);
            }
        }).start();
        return (NetworkTask) done.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void theLongLinkIsPostedAndTheShortOneHandedBackWithTheTag() throws Exception {
        server.answer("application/json", "{\"status\":0,\"tinyurl\":\"http://t.example/x\"}");
        NetworkTask task = shorten(AppStrings.urls[40]);

        StandInServer.Request request = server.take("/urls/40?");
        assertEquals("POST", request.method);
        // the device parameters ride along on every request
        assertEquals("/urls/40?&" + AppState.deviceInfo, request.uri);
        assertEquals("url=http://page.example/a?b=1", request.text());
        assertTrue(task.isSuccess());
        assertEquals(100, task.getProgress());
        assertArrayEquals(new String[] {"http://t.example/x", "share"}, task.getResultStrings());
        assertTrue("off the queue", gone(242));
    }

    @Test
    public void aServerErrorAWebPageOrNoServerEndsTheTaskAsFailed() throws Exception {
        server.answer(500, "text/plain", new byte[0]);
        NetworkTask task = shorten(AppStrings.urls[40]);
        assertFalse(task.isSuccess());
        assertEquals(BaseDownloadTask.SERVER_ERROR, task.getErrorType());

        // a web page (a sign-in page of the network, say) in place of the answer
        server.answer("text/html", "<html><head><title>sign in</title></head><body>"
                + "................................................................................"
                + "................................................................................</body></html>");
        task = shorten(AppStrings.urls[40]);
        assertFalse(task.isSuccess());
        assertEquals(0, task.getErrorType());

        server.stop();
        task = shorten(AppStrings.urls[40]);
        assertFalse(task.isSuccess());
        // a refused connection counts as a network error, which the search screen schedules again
        assertEquals(BaseDownloadTask.NETWORK_ERROR, task.getErrorType());
    }

    @Test
    public void atMostFourRequestsRunAtOnceAndTheFifthStartsWhenOneEnds() throws Exception {
        server.answer("application/json", "{\"status\":0,\"tinyurl\":\"http://t.example/x\"}");
        CountDownLatch gate = server.hold();
        for (int id = 1; id <= 5; id++) {
            new UrlRequestStarter(AppStrings.urls[40], "p" + id, "t" + id, 300 + id, (task, state) -> {
                if (state == BaseDownloadTask.COMPLETED) {
                    done.add(task);
                }
            }).start();
        }
        java.util.Set<String> sent = new java.util.TreeSet<>();
        for (int i = 0; i < 4; i++) {
            sent.add(server.take("/urls/40?").text());
        }
        assertEquals("[url=p1, url=p2, url=p3, url=p4]", sent.toString());
        Thread.sleep(1500);
        assertNull("the fifth waits", server.poll("/urls/40?"));
        assertTrue(TaskManager.hasTask(305));

        gate.countDown();
        assertEquals("url=p5", server.take("/urls/40?").text());
        for (int i = 0; i < 5; i++) {
            assertTrue(done.poll(20, TimeUnit.SECONDS).isSuccess());
        }
        assertTrue(gone(305));
    }

    /** Whether the task under id leaves the queue (it does right after telling its listener). */
    private static boolean gone(int id) throws InterruptedException {
        for (int i = 0; i < 40 && TaskManager.hasTask(id); i++) {
            Thread.sleep(50);
        }
        return !TaskManager.hasTask(id);
    }
}
