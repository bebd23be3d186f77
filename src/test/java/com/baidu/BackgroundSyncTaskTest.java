package com.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreCrashHandler;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.PrefStore;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.switchguide.GuideUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.Inflater;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background sync as the settings screen starts it: one request a run, by its schedule. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTaskTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandInServer.onWifi(context);
        server = new StandInServer();
        EngineStandIn.install(context);
        // what the settings screen does before it starts the sync
        GuideUtils.init(context);
        AppState.initCore(context);
        AppState.prefs = new PrefStore(true);
        // used on more than three days, so the network work is on
        AppState.prefs.setData(2429, 4);
        // the hourly (every 60 minutes) and the daily lists were fetched a moment ago
        AppState.prefs.setShort(1892, 60);
        long now = System.currentTimeMillis();
        // With both stamps set to now, only what a test clears is due.
        AppState.timestamps[1] = AppState.timestamps[8] = AppState.lastSyncTime = now;
        // no notice centre: the keyboard has not run in this process
        AppState.sharedQueue = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] unseal(byte[] sealed) throws Exception {
        Inflater inflater = new Inflater();
        // The first 4 bytes are not part of the deflate stream and are skipped.
        inflater.setInput(sealed, 4, sealed.length - 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            out.write(buf, 0, inflater.inflate(buf));
        }
        return out.toByteArray();
    }

    @Test
    public void aFirstRunTakesTheServerTimeAndTheDailyListAndReportsTheDaysInstalls() throws Exception {
        // Clearing these makes the run a first one, so it asks for the server time and the daily
        // list.
        AppState.timestamps[1] = AppState.lastSyncTime = 0;
        // The activity's window runs from 1 to 4000000000, which spans actime, so the activity is
        // current and its icon is fetched.
        String answer = "{\"actime\":\"1400000000\",\"activities\":[{\"id\":7,\"name\":\"n7\",\"icon_url\":\""
                + AppStrings.serverBase + "icon7\",\"activity_url\":\"a7\",\"begin\":1,\"end\":4000000000,\"mdate\":3}]}";
        // Every request gets this same answer, the icon download included.
        server.answer("application/json", answer);
        // the day's installs, one a line
        String installs = AppState.sysFilePath + AppStrings.fileNames[53];
        SysFileManager.save(installs, "s1\ns2\n".getBytes());

        new BackgroundSyncTask(context, false).start();
        assertNotNull(server.take("/urls/9?"));
        assertNotNull(server.take("/urls/55?"));
        assertNotNull(server.take("/icon7"));
        String installed = server.take("/urls/17?").uri;
        // lgc is the install lines joined with '|', which is URL-encoded as %7C.
        assertTrue(installed, installed.startsWith("/urls/17?type=6&sp=" + AppState.netAp + "&lga=stinstl&lgc=s1%7Cs2&"));
        // The installs file is deleted once it has been reported.
        assertFalse(new File(installs).exists());
        File icon = new File(ResCache.getPath((byte) 2, 7));
        // The time and the icon are written after the requests; this polls up to 100 times 50 ms,
        // which is 5 s.
        for (int i = 0; i < 100 && !(AppState.prefs.toLong((short) 44) != 0 && icon.length() == answer.length()); i++) {
            Thread.sleep(50);
        }
        // the server's clock, in ms
        assertEquals(1400000000000L, AppState.prefs.toLong((short) 44));
        // The icon file holds the JSON because the server gives that answer to every request.
        assertArrayEquals(answer.getBytes("UTF-8"), SysFileManager.open(icon.getPath(), false));
        assertTrue(new File(ResCache.getPath((byte) 1, 7)).exists());
    }

    @Test
    public void withTheKeyboardRunTheHourlyRunSyncsTheNotices() throws Exception {
        // what the keyboard service sets up
        AppState.accountManager = new AccountManager();
        // With a notice centre, the hourly run also syncs the notices.
        AppState.sharedQueue = new NotificationCenter(context);
        AppState.timestamps[1] = 0;
        server.answer("application/json", "{\"notiparse68\":0}");

        new BackgroundSyncTask(context, false).start();
        StandInServer.Request request = server.take("/urls/8?");
        assertTrue(request.uri, request.uri.startsWith("/urls/8?sp=" + AppState.netAp + "&pm3="));
        String body = new String(request.body, "UTF-8");
        assertTrue(body, body.startsWith("noti="));
        // What follows "noti=" (5 characters) is a JSON object.
        assertEquals(AppState.platcode, new JSONObject(body.substring(5)).getString("notiparse37"));
        // the reply's time is kept
        for (int i = 0; i < 100 && AppState.prefs.toLong((short) 1784) == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(AppState.prefs.toLong((short) 1784) > 0);
    }

    @Test
    public void statsAreUploadedOnceADayAndClearedWhenTheServerHasThem() throws Exception {
        server.answer("text/plain", "ok");
        String statFile = AppState.sysFilePath + AppStrings.fileNames[38];
        SysFileManager.save(statFile, new byte[] {7, 8, 9});
        AppState.prefs.setFlag(1839, true);
        AppState.prefs.setFlag(1817, true);
        AppState.prefs.setData(300, 5);
        AppState.prefs.setFlag(1819, true);

        new BackgroundSyncTask(context, false).start();
        StandInServer.Request request = server.take("/urls/10?");
        assertEquals("POST", request.method);
        String part = "Content-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--6261696475696D65--\r\n";
        String body = request.text();
        // the device and settings report, encrypted (whole blocks), then the files
        String an3 = "--6261696475696D65\r\nContent-Disposition: form-data;name=\"an3\";filename=\"ck\"\r\n" + part;
        String an10 = "--6261696475696D65\r\nContent-Disposition: form-data;name=\"an10\";filename=\"ck\"\r\n" + part;
        int at = body.indexOf(an10);
        assertTrue(body, body.startsWith(an3) && at > 0 && body.endsWith(tail));
        int report = at - tail.length() - an3.length();
        // The report must be a positive multiple of 128 bytes.
        assertTrue(report > 0 && report % 128 == 0);
        byte[] sealed = Arrays.copyOfRange(request.body, at + an10.length(), request.body.length - tail.length());
        // tag 1, the file, 4 bytes left free
        assertArrayEquals(new byte[] {1, 0, 7, 8, 9, 0, 0, 0, 0}, unseal(sealed));

        // the upload's time is kept last
        for (int i = 0; i < 100 && AppState.prefs.toLong((short) 34) == 0; i++) {
            Thread.sleep(50);
        }
        assertFalse("sent, so removed", new File(statFile).exists());
        // The counter set to 5 above is reset once the server has the stats.
        assertEquals(0, AppState.prefs.getData(300));

        // the next run the same day sends nothing
        new BackgroundSyncTask(context, false).start();
        // No request is expected, so the test waits a fixed 2 s before checking that none came.
        Thread.sleep(2000);
        assertNull(server.poll("/urls/10?"));
    }

    @Test
    public void aFailedUploadKeepsTheStats() throws Exception {
        // A 500 with an empty body makes the upload fail.
        server.answer(500, "text/plain", new byte[0]);
        String statFile = AppState.sysFilePath + AppStrings.fileNames[38];
        SysFileManager.save(statFile, new byte[] {7, 8, 9});
        AppState.prefs.setFlag(1839, true);
        AppState.prefs.setFlag(1817, true);
        AppState.prefs.setData(300, 5);

        new BackgroundSyncTask(context, false).start();
        assertNotNull(server.take("/urls/10?"));
        // Gives the run time to act on the failure before checking that nothing was cleared.
        Thread.sleep(500);
        assertTrue(new File(statFile).exists());
        assertEquals(5, AppState.prefs.getData(300));
    }

    @Test
    public void aCoreCrashIsLoggedKeptAsARecordAndSentByTheNextSync() throws Exception {
        server.answer("text/plain", "ok");
        CoreCrashHandler.setContext(context);
        CoreCrashHandler.handleCoreCrash(11);
        byte[] log = SysFileManager.open(AppState.sysCachePath + AppStrings.fileNames[51], false);
        // The log carries the CPU architecture after "|a:".
        assertTrue(new String(log), new String(log).contains("|a:" + System.getProperty("os.arch")));

        // the settings screen's start keeps the log as a record, five seconds later
        new CrashLogTask().start();
        File records = new File(AppState.sysFilePath + AppStrings.strings[51]);
        byte[] record = null;
        // A record is complete once its length is the 10-byte head plus the little-endian length
        // in bytes 6 and 7. Bytes 0x2C and 0x01 give 300, so 310 in all. This polls up to 200
        // times 50 ms, which is 10 s.
        for (int i = 0; i < 200 && (record == null || record.length < 10 || record.length != 10
                + ((record[6] & 0xff) | (record[7] & 0xff) << 8)); i++) {
            Thread.sleep(50);
            record = SysFileManager.open(records.getPath(), false);
        }
        // Bytes 0 to 3 hold the log text's hash, little-endian.
        assertEquals(new String(log).hashCode(), (record[0] & 0xff) | (record[1] & 0xff) << 8
                | (record[2] & 0xff) << 16 | (record[3] & 0xff) << 24);
        assertEquals("seen once", 1, record[4]);
        // After the 10-byte head comes the compressed log, in the form unseal expects.
        assertArrayEquals(log, unseal(Arrays.copyOfRange(record, 10, record.length)));

        AppState.prefs.setFlag(1839, true);
        AppState.prefs.setFlag(1820, true);
        new BackgroundSyncTask(context, false).start();
        StandInServer.Request request = server.take("/urls/19?");
        assertEquals("POST", request.method);
        String head = "--6261696475696D65\r\nContent-Disposition: form-data;name=\"bn3\";filename=\"log\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--6261696475696D65--\r\n";
        // the tag from the crash list, the length, the records
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write((head + "crashli1").getBytes());
        // The length is 4 bytes, little-endian; only the two low bytes are written, so this holds
        // only for records under 65536 bytes.
        expected.write(new byte[] {(byte) record.length, (byte) (record.length >> 8), 0, 0});
        expected.write(record);
        expected.write(tail.getBytes());
        assertArrayEquals(expected.toByteArray(), request.body);
    }
}
