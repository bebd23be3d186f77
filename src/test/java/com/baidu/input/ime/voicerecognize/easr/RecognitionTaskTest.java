package com.baidu.input.ime.voicerecognize.easr;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.input.pub.LocalServer;
import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognitionTaskTest {

    @Test
    public void decodesQueuedAudioUntilTheSpeakerFinishes() throws Exception {
        // Message.obtain(msg) keeps a copy, because the looper recycles msg once handleMessage
        // returns.
        List<Message> messages = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        RecognitionTask task = new RecognitionTask(handler);
        // State 1 is used while samples come in; state 2 below marks that the speaker finished.
        task.taskState = 1;
        task.enqueue(new AudioSamples(new short[480]));
        // what speakFinish does: the last input is a block of silence
        task.taskState = 2;
        task.enqueue(new AudioSamples(new short[256]));
        // Decoding runs on a pool thread, and its results come back through the handler on the
        // main looper, which await idles.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        LocalServer.await(() -> messages.stream().anyMatch(m -> m.what == 3));
        // The final result (what 3) is the last message, with the last partial result (what 2)
        // just before it.
        Message last = messages.get(messages.size() - 1);
        Message partial = messages.get(messages.size() - 2);
        assertEquals(3, last.what);
        assertEquals(2, partial.what);
        List<List<Candidate>> candidates = (List<List<Candidate>>) last.obj;
        assertEquals(1, candidates.size());
        // The final result's first candidate is the word the last partial result already showed.
        assertEquals(((List<String>) partial.obj).get(0), candidates.get(0).get(0).getWord());
        // When the task is done, it sets its state back to 0.
        assertEquals(0, task.taskState);
    }

    @Test
    public void startedWithoutALicenceTheRecognizerSaysItsEngineFailedAndHearsNothing() throws Exception {
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // a new process: the engine not set up yet
        VoiceRecognizer.engineState = 0;
        new VoiceRecognizer(RuntimeEnvironment.getApplication()).startVoiceRecognition(
                new VoiceRecognitionClient.VoiceClientStatusChangeListener() {
                    public void onClientStatusChange(int status, Object obj) {
                        statuses.add(status);
                    }

                    public void onNetworkStatusChange(int status, Object obj) {
                    }

                    public void onError(int type, int status) {
                    }
                }, null);
        // Waits up to 10 s for the first status to arrive.
        LocalServer.await(() -> !statuses.isEmpty());
        // the licence is refused, so the engine does not start (0x20001) and no recording begins
        assertEquals(Arrays.asList(0x20001), statuses);
        assertEquals(1, VoiceRecognizer.engineState);
    }
}
