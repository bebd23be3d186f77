package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.StartAppTest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pinyin cloud query: the keyboard's hint fetcher asks the query server over UDP. The fetcher
 * is made and fed as the keyboard's input controller does it (TypingTest types into it).
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestFetcherTest {
    private StandInServer server;
    /** The query server's stand-in, on the port the code names. */
    private DatagramSocket udp;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer.onWifi(context);
        server = new StandInServer();
        // The socket binds port 4040 on loopback to catch the fetcher's packet. The 10-second
        // timeout makes receive() fail instead of hanging if nothing is sent.
        udp = new DatagramSocket(4040, InetAddress.getByName("127.0.0.1"));
        udp.setSoTimeout(10000);
    }

    @After
    public void tearDown() {
        udp.close();
        server.stop();
    }

    /**
     * XORs each byte of a copy with 0xad, so the same call both encodes and decodes. For example,
     * 'i' (0x69) becomes 0xc4.
     */
    private static byte[] xor(byte[] data, int from, int len) {
        byte[] out = Arrays.copyOfRange(data, from, from + len);
        for (int i = 0; i < out.length; i++) {
            out[i] ^= 0xad;
        }
        return out;
    }

    @Test
    public void theTypedSpellingIsSentAndTheAnswerBecomesTheHint() throws Exception {
        ImeService_EPD ime = StartAppTest.startKeyboard(new EditText(RuntimeEnvironment.getApplication()));
        SuggestFetcher fetcher = new SuggestFetcher(ime.getBaseContext(), ime.inputController);
        ime.inputController.pinyinHint = fetcher;
        DeviceInfo.isOnline(ime);
        fetcher.onQueryChanged("zhongguo", new String[16]);
        // Advances the main looper's clock by 250 ms so that work posted up to then runs before
        // the packet is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        DatagramPacket query = new DatagramPacket(new byte[1024], 1024);
        udp.receive(query);
        byte[] q = query.getData();
        // Bytes 10 and 11 hold the text length, big-endian: 0x01 0x2c means 300.
        int len = (q[10] & 0xff) << 8 | (q[11] & 0xff);
        // The packet is exactly the 12-byte header plus the text, with nothing after it.
        assertEquals(12 + len, query.getLength());
        String text = new String(xor(q, 12, len), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("input=zhongguo\tinputtype=py\tinputcoding=ascii\t"));
        assertTrue(text, text.contains("\tresultcoding=utf-8\t") && text.contains("|" + AppState.identity + "\t"));

        // the answer: the third quote opens "T", the result follows the 14th, then the count
        reply(query, "{\"s\":\"T\",\"a\":\"b\",\"c\":\"d\",\"result\":[[\"ZG\",8]]}");
        // The answer is handled off this thread, so the test polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && AppState.suggestStatus != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, AppState.suggestStatus);
        assertEquals("ZG", AppState.suggestText.value);
        assertEquals(-18, AppState.suggestText.index);

        // an answer for another count of letters is not for this spelling: no hint
        fetcher.onQueryChanged("xian", new String[16]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        query = new DatagramPacket(new byte[1024], 1024);
        udp.receive(query);
        reply(query, "{\"s\":\"T\",\"a\":\"b\",\"c\":\"d\",\"result\":[[\"XA\",2]]}");
        for (int i = 0; i < 100 && AppState.suggestStatus != -1; i++) {
            Thread.sleep(50);
        }
        assertEquals(-1, AppState.suggestStatus);
        assertEquals("ZG", AppState.suggestText.value);
    }

    /** Answers query in the server's form: its header, the length, the xor-ed text. */
    private void reply(DatagramPacket query, String json) throws Exception {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[12 + text.length];
        // Header bytes 0 to 9 are echoed from the query, which is how the answer is tied to it.
        System.arraycopy(query.getData(), 0, reply, 0, 10);
        // Only the low length byte is set and byte 10 stays 0, so a reply's JSON must stay under
        // 256 bytes.
        reply[11] = (byte) text.length;
        System.arraycopy(xor(text, 0, text.length), 0, reply, 12, text.length);
        udp.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
    }
}
