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
import com.baidu.input.pub.CoreCrashHandler;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.PrefStore;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.switchguide.GuideUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.Inflater;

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
        GuideUtils.init(context);
        AppState.prefs = new PrefStore(true);
        // used on more than three days, so the network work is on
        AppState.prefs.setData(2429, 4);
        // the hourly (every 60 minutes) and the daily lists were fetched a moment ago
        AppState.prefs.setShort(1892, 60);
        long now = System.currentTimeMillis();
        AppState.timestamps[1] = AppState.timestamps[8] = AppState.lastSyncTime = now;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] unseal(byte[] sealed) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(sealed, 4, sealed.length - 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            out.write(buf, 0, inflater.inflate(buf));
        }
        return out.toByteArray();
    }

    @Test
    public void statsAreUploadedOnceADayAndClearedWhenTheServerHasThem() throws Exception {
        server.answer("text/plain", "ok");
        String statFile = AppState.sysFilePath + AppStrings.fileNames[38];
        SysFileManager.save(statFile, new byte[] {7, 8, 9});
        AppState.prefs.setFlag(1839, true);
        AppState.prefs.setFlag(1817, true);
        AppState.prefs.setData(300, 5);

        new BackgroundSyncTask(context, false).start();
        StandInServer.Request request = server.take();
        assertTrue(request.method + request.uri, request.uri.startsWith("/urls/10?&") && request.method.equals("POST"));
        String head = "--6261696475696D65\r\nContent-Disposition: form-data;name=\"an10\";filename=\"ck\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--6261696475696D65--\r\n";
        String body = request.text();
        assertTrue(body, body.startsWith(head) && body.endsWith(tail));
        byte[] sealed = Arrays.copyOfRange(request.body, head.length(), request.body.length - tail.length());
        // tag 1, the file, 4 bytes left free
        assertArrayEquals(new byte[] {1, 0, 7, 8, 9, 0, 0, 0, 0}, unseal(sealed));

        for (int i = 0; i < 100 && new File(statFile).exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse("sent, so removed", new File(statFile).exists());
        assertEquals(0, AppState.prefs.getData(300));

        // the next run the same day sends nothing
        new BackgroundSyncTask(context, false).start();
        Thread.sleep(2000);
        assertNull(server.poll());
    }

    @Test
    public void aFailedUploadKeepsTheStats() throws Exception {
        server.answer(500, "text/plain", new byte[0]);
        String statFile = AppState.sysFilePath + AppStrings.fileNames[38];
        SysFileManager.save(statFile, new byte[] {7, 8, 9});
        AppState.prefs.setFlag(1839, true);
        AppState.prefs.setFlag(1817, true);
        AppState.prefs.setData(300, 5);

        new BackgroundSyncTask(context, false).start();
        assertTrue(server.take().uri.startsWith("/urls/10?"));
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
        assertTrue(new String(log), new String(log).contains("|a:" + System.getProperty("os.arch")));

        // the settings screen's start keeps the log as a record, five seconds later
        new CrashLogTask().start();
        File records = new File(AppState.sysFilePath + AppStrings.strings[51]);
        for (int i = 0; i < 200 && records.length() == 0; i++) {
            Thread.sleep(50);
        }
        byte[] record = SysFileManager.open(records.getPath(), false);
        assertEquals(new String(log).hashCode(), (record[0] & 0xff) | (record[1] & 0xff) << 8
                | (record[2] & 0xff) << 16 | (record[3] & 0xff) << 24);
        assertEquals("seen once", 1, record[4]);
        assertArrayEquals(log, unseal(Arrays.copyOfRange(record, 10, record.length)));

        AppState.prefs.setFlag(1839, true);
        AppState.prefs.setFlag(1820, true);
        new BackgroundSyncTask(context, false).start();
        StandInServer.Request request = server.take();
        assertTrue(request.method + request.uri, request.uri.startsWith("/urls/19?&") && request.method.equals("POST"));
        String head = "--6261696475696D65\r\nContent-Disposition: form-data;name=\"bn3\";filename=\"log\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--6261696475696D65--\r\n";
        // the tag from the crash list, the length, the records
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write((head + "crashli1").getBytes());
        expected.write(new byte[] {(byte) record.length, (byte) (record.length >> 8), 0, 0});
        expected.write(record);
        expected.write(tail.getBytes());
        assertArrayEquals(expected.toByteArray(), request.body);
    }
}
