package com.baidu.voicerecognition.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognitionSessionTest {
    private RecognitionSession session;

    private static String reply(String sn, int idx, int err, int type, String items) {
        // items null leaves out the content part of the reply.
        return "{\"result\":{\"corpus_no\":9,\"err_no\":" + err + ",\"idx\":" + idx + ",\"res_type\":" + type
                + ",\"sn\":\"" + sn + "\"}" + (items == null ? "" : ",\"content\":{\"item\":[" + items + "]}") + "}";
    }

    @Before
    public void setUp() {
        session = new RecognitionSession(RuntimeEnvironment.getApplication(), new VoiceRecognitionConfig());
    }

    @Test
    public void keepsRepliesInOrderAndReportsAnErrorThatCameEarly() throws Exception {
        // idx 2 arrives ahead of idx 1 and is still taken, giving 0.
        assertEquals(0, session.parseResult(reply("a", 2, 0, 1, null), 0));
        assertEquals(10001, session.parseResult(reply("a", 1, 0, 1, null), 0));
        // idx 4 comes before 3 with an error: refused, and reported when 3 succeeds
        assertEquals(10001, session.parseResult(reply("a", 4, 7, 1, null), 0));
        assertEquals(7, session.parseResult(reply("a", 3, 0, 1, null), 0));
    }

    @Test
    public void finalReplyEndsTheSessionWithItsWords() throws Exception {
        String sn = session.sessionId;
        // A reply for this session's own sn with idx -2 and res_type 3 is the final one.
        assertEquals(10000, session.parseResult(reply(sn, -2, 0, 3, "\"x\",\"y\""), 0));
        assertEquals(Arrays.asList("x", "y"), session.getResult().items);
        assertEquals("9", session.getCorpusNo());
        // Once the final reply is taken, a later partial reply of the same sn gives 10002.
        assertEquals(10002, session.parseResult(reply(sn, 3, 0, 1, null), 0));
    }
}
