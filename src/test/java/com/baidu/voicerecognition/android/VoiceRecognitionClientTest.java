package com.baidu.voicerecognition.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.robolectric.Shadows.shadowOf;

/**
 * Instrumenting this package lets ShadowJNI take the place of its JNI class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.baidu.voicerecognition.android",
        shadows = ShadowJNI.class)
public class VoiceRecognitionClientTest {
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> network = new CopyOnWriteArrayList<>();
    private final List<int[]> errors = new CopyOnWriteArrayList<>();
    private volatile Object finalResult;
    private SpeechServer server;
    private VoiceRecognitionClient client;

    private final VoiceRecognitionClient.VoiceClientStatusChangeListener listener =
            new VoiceRecognitionClient.VoiceClientStatusChangeListener() {
                @Override
                public void onClientStatusChange(int status, Object obj) {
                    // Audio data statuses are left out, so the list holds only the state changes
                    // that the order checks compare.
                    if (status != VoiceRecognitionClient.CLIENT_STATUS_AUDIO_DATA) {
                        statuses.add(status);
                    }
                    if (status == VoiceRecognitionClient.CLIENT_STATUS_FINISH) {
                        // finalResult is volatile because it is read by the test thread inside
                        // waitFor.
                        finalResult = obj;
                    }
                }

                @Override
                public void onNetworkStatusChange(int status, Object obj) {
                    network.add(status);
                }

                @Override
                public void onError(int type, int status) {
                    errors.add(new int[] {type, status});
                }
            };

    /** Microphone stand-in: a constant level, delivered at the pace of real audio. */
    private static void microphone(short level) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = level;
                }
                try {
                    // size / 16 ms paces the audio at 16 samples per ms; for example, 1600 samples
                    // sleep 100 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                }
                // The buffer is always filled in full.
                return size;
            }
        });
    }

    /**
     * Replies as the input mode's server: partial packets get a bare result, the last packet
     * (negative idx) the sentence's candidates as an "idxs" array.
     */
    private static SpeechServer.Reply recognise(JSONObject p) {
        try {
            // idx and glb arrive as strings, and glb is echoed back as sn.
            int idx = Integer.parseInt(p.getString("idx"));
            String sn = p.getString("glb");
            // An idx of 0 would also get the final reply.
            return new SpeechServer.Reply(200, "text/json", idx > 0
                    ? "{\"result\":{\"corpus_no\":77,\"err_no\":0,\"idx\":" + idx + ",\"res_type\":1,\"sn\":\"" + sn + "\"}}"
                    : "{\"sn\":\"" + sn + "\",\"idxs\":[{\"result\":{\"corpus_no\":77,\"err_no\":0,\"idx\":-1,"
                            + "\"res_type\":3},\"content\":[[{\"alpha\uff0c\":\"0.9\"},{\"alfa\":\"0.4\"}]]}]}");
        } catch (Exception e) {
            // Wrapped so that a malformed request comes back from the server as a 400.
            throw new RuntimeException(e);
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 s, and the failure message lists the statuses seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, statuses " + statuses, System.currentTimeMillis() < end);
            // Callbacks posted to the main looper run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            // This leaves time for the recording and network threads to move on.
            Thread.sleep(10);
        }
    }

    /** The input method's settings: several sentences, posted to the input URL. */
    private VoiceRecognitionConfig config(String url) {
        VoiceRecognitionConfig config = new VoiceRecognitionConfig();
        config.setSpeechMode(VoiceRecognitionConfig.SPEECHMODE_MULTIPLE_SENTENCE);
        config.setInputUrl(url);
        // With a token set, each request carries tok, which is checked below.
        config.setAccessToken("token");
        return config;
    }

    @Before
    public void setUp() throws Exception {
        server = new SpeechServer(VoiceRecognitionClientTest::recognise);
        client = VoiceRecognitionClient.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Idling after the release lets the last callbacks run before the server waits for the
        // record threads.
        VoiceRecognitionClient.releaseInstance();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // The audio source is static, so it is cleared to keep tests from sharing one microphone.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recognisesSpeechThroughTheServer() throws Exception {
        // 3000 is above ShadowJNI's threshold of 1000, so speech is detected.
        microphone((short) 3000);
        assertEquals(VoiceRecognitionClient.START_WORK_RESULT_WORKING,
                client.startVoiceRecognition(listener, config(server.url())));
        waitFor(() -> statuses.contains(VoiceRecognitionClient.CLIENT_STATUS_SPEECH_START)
                && server.params.size() >= 2);
        assertEquals(60, client.getCurrentDBLevelMeter());
        client.speakFinish();
        waitFor(() -> statuses.contains(VoiceRecognitionClient.CLIENT_STATUS_FINISH));

        // the last sentence's trailing comma becomes a full stop
        List<List<Candidate>> sentences = (List<List<Candidate>>) finalResult;
        // Only the final packet's idxs entry carries candidates, so there is one sentence.
        assertEquals(1, sentences.size());
        assertEquals("alpha\u3002", sentences.get(0).get(0).getWord());
        assertEquals("alfa", sentences.get(0).get(1).getWord());
        // The unique id is the corpus_no of 77 from the replies.
        assertEquals("77", client.getServerUniqueID());
        assertTrue(errors.isEmpty());
        assertTrue(statuses.indexOf(VoiceRecognitionClient.CLIENT_STATUS_START_RECORDING)
                < statuses.indexOf(VoiceRecognitionClient.CLIENT_STATUS_SPEECH_START));
        assertTrue(statuses.indexOf(VoiceRecognitionClient.CLIENT_STATUS_SPEECH_START)
                < statuses.indexOf(VoiceRecognitionClient.CLIENT_STATUS_SPEECH_END));
        assertEquals(java.util.Arrays.asList(VoiceRecognitionClient.NETWORK_STATUS_START,
                VoiceRecognitionClient.NETWORK_STATUS_FINISH), network);
        JSONObject first = server.params.get(0);
        assertEquals("1", first.getString("idx"));
        assertEquals("token", first.getString("tok"));
        assertTrue(server.audioLengths.get(0) > 0);
        // The final packet is the one sent with a negative idx.
        assertTrue(server.params.stream().anyMatch(p -> p.optString("idx").startsWith("-")));
    }

    @Test
    public void silenceEndsWithNoSpeechError() throws Exception {
        // 10 stays under ShadowJNI's threshold, so the detector ends with 3, meaning no speech.
        microphone((short) 10);
        client.startVoiceRecognition(listener, config(server.url()));
        waitFor(() -> statuses.contains(VoiceRecognitionClient.CLIENT_STATUS_START_RECORDING));
        client.speakFinish();
        waitFor(() -> !errors.isEmpty());
        assertEquals(VoiceRecognitionClient.ERROR_CLIENT, errors.get(0)[0]);
        assertEquals(VoiceRecognitionClient.ERROR_CLIENT_NO_SPEECH, errors.get(0)[1]);
        // Nothing is posted when no speech was heard.
        assertTrue(server.params.isEmpty());
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        microphone((short) 3000);
        String url = server.url();
        // The server is stopped before the start, so the first post cannot connect; the level of
        // 3000 makes sure one is sent.
        server.stop();
        client.startVoiceRecognition(listener, config(url));
        waitFor(() -> !errors.isEmpty());
        assertEquals(VoiceRecognitionClient.ERROR_NETWORK, errors.get(0)[0]);
        assertEquals(VoiceRecognitionClient.ERROR_NETWORK_CONNECT_ERROR, errors.get(0)[1]);
        assertTrue(statuses.contains(VoiceRecognitionClient.CLIENT_STATUS_ERROR));
    }

    @Test
    public void startIsRefusedWithoutListenerOrWhileRunning() throws Exception {
        microphone((short) 3000);
        assertEquals(VoiceRecognitionClient.START_WORK_RESULT_NULL_LISTENER,
                client.startVoiceRecognition(null, config(server.url())));
        assertEquals(VoiceRecognitionClient.START_WORK_RESULT_WORKING,
                client.startVoiceRecognition(listener, config(server.url())));
        // A start made while one is running is refused.
        assertEquals(VoiceRecognitionClient.START_WORK_RESULT_RECOGNITING,
                client.startVoiceRecognition(listener, config(server.url())));
        // The cancel status is already in the list right after the stop, without idling the
        // looper.
        client.stopVoiceRecognition();
        assertTrue(statuses.contains(VoiceRecognitionClient.CLIENT_STATUS_USER_CANCELED));
        // After the stop, a new start is accepted again.
        assertEquals(VoiceRecognitionClient.START_WORK_RESULT_WORKING,
                client.startVoiceRecognition(listener, config(server.url())));
    }
}
