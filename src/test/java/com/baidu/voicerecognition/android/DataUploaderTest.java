package com.baidu.voicerecognition.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataUploaderTest {
    private SpeechServer server;
    /**
     * The listener is called asynchronously, so results pass through a blocking queue that holds
     * up to 4.
     */
    private final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);

    private int upload(String url) throws InterruptedException {
        DataUploader uploader = new DataUploader(RuntimeEnvironment.getApplication());
        uploader.setServerURL(url);
        uploader.setProductID(5);
        uploader.setDataUploaderListener((u, result) -> results.add(result));
        uploader.uploadContactsData("contacts".getBytes());
        // This waits at most 10 s, so a listener that never fires fails the test instead of
        // hanging it.
        Integer result = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no result", result != null);
        return result;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadsDataToTheServer() throws Exception {
        server = new SpeechServer(p -> new SpeechServer.Reply(200, "text/json", "{\"result\":{\"err_no\":0}}"));
        assertEquals(DataUploader.SERVER_RESPONSE_SUCCEED, upload(server.url()));
        JSONObject params = server.params.get(0);
        assertEquals("5", params.getString("pdt"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), params.getString("app"));
        // No access token was set, so no tok parameter is sent.
        assertFalse(params.has("tok"));
        // "contacts" is 8 bytes, which is the audio part's length as the server measures it.
        assertEquals(8, (int) server.audioLengths.get(0));
    }

    @Test
    public void reportsBadRepliesAndLostConnections() throws Exception {
        server = new SpeechServer(p -> new SpeechServer.Reply(200, "text/html", "{\"result\":{\"err_no\":0}}"));
        // The JSON is the same as above, but served as text/html it is expected to be reported as
        // a parse error.
        assertEquals(DataUploader.ERROR_RESPONSE_PARSE_ERROR, upload(server.url()));
        server.stop();
        // The server is now stopped, so the same URL refuses the connection.
        assertEquals(DataUploader.ERROR_NETWORK_CONNECT_ERROR, upload(server.url()));
    }
}
