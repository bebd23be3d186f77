package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.PrefStore;
import com.baidu.sapi2.SapiAccountManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.Inflater;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    /**
     * This marks where the uploaded settings file begins in the multipart body: part "0", file
     * name "ck". The file runs up to the next "\r\n--" boundary.
     */
    private static final String PART = "name=\"0\";filename=\"ck\"\r\nContent-Type: application/octet-stream\r\n\r\n";

    private Application app;
    private HttpServer server;
    /**
     * Request paths are added on the server's thread and read on the test thread, so the list must
     * be safe for both.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The settings file the account holds on the server stand-in, null while none is kept. */
    private volatile String kept;
    /** The body of the last word sync request. */
    private volatile byte[] synced;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        // Port 0 lets the system pick a free port. The server base is pointed at that port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        AppStrings.serverBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DeviceInfo.initStorageDirs(app);
        AppState.prefs = new PrefStore(true);
        AppState.prefs.setData(1802, 1);
        AccountManager.initStatus = true;
        // The account manager is a singleton, so the sign-in is undone in tearDown to keep later
        // tests independent.
        SapiAccountManager.getInstance().signIn(Collections.singletonMap("bduss", "session"));
    }

    @After
    public void tearDown() {
        SapiAccountManager.getInstance().logout();
        server.stop(0);
    }

    /**
     * The handler stands in for the server. 30 is word sync, 61 lists the kept settings file, 62
     * uploads it, 63 clears it, and "kept" downloads it.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] raw = read(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String answer = "{}";
        byte[] bytes = null;
        if (path.equals("/urls/30")) {
            synced = raw;
            bytes = wordsAnswer();
        } else if (path.equals("/urls/61")) {
            // The list answer is AES-encrypted and Base64-encoded. With no file kept, ctime is 0.
            // Otherwise it describes one "android.conf" file whose download address is serverBase
            // + "kept".
            answer = AppState.chiperEncrypt.AESB64Encrypt(kept == null ? "{\"ctime\":0}"
                    : "{\"ctime\":5,\"android\":{\"android.conf\":{\"durl\":\"" + AppStrings.serverBase
                    + "kept\",\"mtime\":5,\"size\":" + kept.length() + ",\"md5\":\"m5\"}}}", "UTF-8");
        } else if (path.equals("/urls/62")) {
            int start = body.indexOf(PART) + PART.length();
            kept = body.substring(start, body.indexOf("\r\n--", start));
            answer = "{\"ctime\":5}";
        } else if (path.equals("/urls/63")) {
            kept = null;
        } else if (path.equals("/kept")) {
            answer = kept;
        }
        // Only the word sync answer is binary. Every other answer is sent as UTF-8 text.
        if (bytes == null) {
            bytes = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        // Giving the exact length sends the body unchunked.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The server's answer to a word sync: 12 words for the user's list "\u4e2d\u56fd", no segment. */
    private static byte[] wordsAnswer() {
        // The layout is the MD5 of the rest as 32 ASCII hex characters, then a 4-byte
        // little-endian JSON length, then the JSON. For a JSON of n bytes the answer is 32 + 4 + n
        // bytes.
        byte[] json = "{\"status\":256,\"checkout_num\":12,\"checkout_example\":\"\u4e2d\u56fd\"}"
                .getBytes(StandardCharsets.UTF_8);
        byte[] rest = ByteBuffer.allocate(4 + json.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(json.length).put(json).array();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new String(DeviceInfo.md5HexChars(rest)).getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(rest);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reading stops at end of stream. A read of 0 bytes also ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * This polls up to 200 times at 25 ms each, about 5 seconds of real time. Each round also
     * advances the main looper by 25 ms so that posted and delayed work runs. The final assertion
     * fails if the condition never came true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks an entry of the settings backup page and confirms its question. */
    private void run(PreferenceActivity page, String key, String done) throws InterruptedException {
        page.findPreference(key).performClick(page.getPreferenceScreen());
        // 100 ms of looper time lets the confirmation question appear before its positive button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each action ends with a toast, and its text shows which action completed.
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsAreBackedUpRecoveredAndCleared() throws Exception {
        AppState.getPrefs(app).edit().putBoolean("shuangpin", true).commit();
        MainConfigTest.enableKeyboard(app);
        AppState.prefs.setFlag(2484, true);
        // The backup page is reached as the user reaches it: main settings, then advanced, then
        // cloud backup. Its intent is kept so the page can be reopened.
        PreferenceActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        main.findPreference("advanced_setting").performClick(main.getPreferenceScreen());
        PreferenceActivity advanced = Robolectric.buildActivity(ImeSubConfigActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        advanced.findPreference("cloud_backup").performClick(advanced.getPreferenceScreen());
        Intent backupPage = shadowOf(app).getNextStartedActivity();
        ActivityController<ImeSubConfigActivity> controller =
                Robolectric.buildActivity(ImeSubConfigActivity.class, backupPage).setup();
        PreferenceActivity page = controller.get();

        run(page, "SETTINGS_BACKUP", AppStrings.messages[101]);
        // The uploaded file carries the shared preferences as JSON.
        assertTrue(kept, kept.contains("\"shuangpin\":true"));
        assertTrue(page.findPreference("SETTINGS_BACKUP").getSummary().toString()
                .startsWith(AppStrings.messages[108]));

        // Each of the three runs once a visit: the page is left and opened again.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ImeSubConfigActivity.class, backupPage).setup();
        page = controller.get();
        // The preference is set to false before recovery, so reading true afterwards proves the
        // value came from the server copy.
        AppState.getPrefs(app).edit().putBoolean("shuangpin", false).commit();
        run(page, "settings_recovery", AppStrings.strings[102]);
        assertTrue(requests.contains("/kept"));
        assertTrue(AppState.getPrefs(app).getBoolean("shuangpin", false));

        controller.pause().stop().destroy();
        page = Robolectric.buildActivity(ImeSubConfigActivity.class, backupPage).setup().get();
        run(page, "settings_clear", AppStrings.strings[103]);
        // The clear request drops the server copy, and the backup summary no longer shows
        // messages[108].
        assertEquals(null, kept);
        assertFalse(page.findPreference("SETTINGS_BACKUP").getSummary().toString()
                .startsWith(AppStrings.messages[108]));
    }

    @Test
    public void wordSyncUploadsTheChineseAndTheEnglishWordsEachInItsPart() throws Exception {
        // The words this process's keyboard learned.
        AppState.core = null;
        Robolectric.buildService(ImeService_EPD.class).create();
        AppState.core.PlAdjustCnWordbyUni("\u4e2d\u56fd", "zhongguo", 0);
        AppState.core.PlAdjustEnWord("hello", 0);
        PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class,
                new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 5)).setup().get();
        page.findPreference("CIKUNETWORKSYN").performClick(page.getPreferenceScreen());
        await(() -> synced != null);

        // The words part: an MD5, the header's length and the header, then the two parts.
        String head = "filename=\"words\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        ByteBuffer words = ByteBuffer.wrap(synced).order(ByteOrder.LITTLE_ENDIAN);
        // ISO-8859-1 maps each byte to one char, so the index found equals the byte offset. After
        // the head come the 32-character MD5 and then the little-endian header length.
        words.position(new String(synced, StandardCharsets.ISO_8859_1).indexOf(head) + head.length() + 32);
        byte[] json = new byte[words.getInt()];
        words.get(json);
        // data_len gives the byte length of each part. The Chinese part comes first, then the
        // English part.
        JSONObject lengths = new JSONObject(new String(json, StandardCharsets.UTF_8)).getJSONObject("data_len");
        assertEquals("\u4e2d\u56fd\n", unseal(words, lengths.getInt("cn")));
        assertEquals("hello\n", unseal(words, lengths.getInt("en")));
        // The answer's count and list name are told, and the sync time is kept.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        String told = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The message tells the answer's list name followed by its count, 12.
        assertTrue(told, told.contains("\u4e2d\u56fd12"));
        // Setting 2413 holds the last sync time and is non-zero once a sync has completed.
        assertTrue(AppState.prefs.toLong((short) 2413) > 0);
    }

    /** The next part of words, length bytes, decrypted and unpacked as the server does. */
    private static String unseal(ByteBuffer words, int length) throws Exception {
        byte[] part = new byte[length];
        words.get(part);
        // Each part is AES-encrypted. Once decrypted, it starts with the text's length as a 4-byte
        // little-endian int, followed by zlib data. For "hello\n" the length is 6.
        ByteBuffer sealed = ByteBuffer.wrap(AppState.chiperEncrypt.AESDecrypt(part)).order(ByteOrder.LITTLE_ENDIAN);
        byte[] text = new byte[sealed.getInt()];
        Inflater inflater = new Inflater();
        // The inflation starts past the 4-byte length.
        inflater.setInput(sealed.array(), 4, sealed.limit() - 4);
        inflater.inflate(text);
        return new String(text, StandardCharsets.UTF_8);
    }
}
