package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationCollectorTest {
    private Context context;
    private LocationCollector collector;
    private final List<String> reports = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("op");
        shadowOf(telephony).setNetworkOperator("46001");
        shadowOf(telephony).setDeviceId("866001");
        collector = new LocationCollector(context);
        collector.setProdName("ime");
        // The test host's location manager (API 35, the only one at hand) refuses GpsStatus
        // listeners whatever the target SDK, so fixes are fed through the collector's own
        // listener class instead of the location manager.
        collector.disableGps();
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    private void enterCell(int lac, int cid) {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        new CellStateListener(collector).onCellLocationChanged(cell);
    }

    private static ScanResult wifi(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    private void scanResults(ScanResult... results) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(new ArrayList<>(Arrays.asList(results)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void backgroundModeReportsCellWifiAndGpsAsASignedRequest() throws Exception {
        collector.addCallback(result -> reports.add(result));
        assertEquals(0, collector.start());
        assertEquals(1, collector.start());

        enterCell(4100, 23011);
        scanResults(wifi("00:11:22:33:44:55", -70), wifi("aa:bb:cc:dd:ee:ff", -40), wifi("01:01:01:01:01:01", 0));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setSpeed(10f);
        new GpsLocationListener(collector).onLocationChanged(fix);
        assertTrue(reports.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertEquals(1, reports.size());
        String report = reports.get(0);
        assertTrue(report, report.endsWith("|tp=2"));
        String query = report.substring(0, report.indexOf("&sign="));
        // the current cell's age in seconds, then the interval in seconds
        assertTrue(report, report.matches("&cl=460\\|1\\|4100\\|23011&clt=460\\|1\\|4100\\|23011\\|\\d+;3&.*"));
        // strongest first, level 0 left out, speed in km/h
        assertTrue(query, query.contains("&ll=116.40000|39.90000&s=36.0&d=0.0"));
        assertTrue(query, query.contains("&wf=aabbccddeeff;40;|001122334455;70;"));
        assertTrue(query, query.endsWith("&addr=detail&coor=bd09&os=android&prod=ime&im=866001&mb=" + android.os.Build.MODEL));
        assertEquals(query + "&sign=" + md5(query) + "|tp=2", report);
        assertEquals(report, collector.getLastResult());

        // nothing changed: the next round sends nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, reports.size());

        // a new cell is reported again, and the old one is kept with the time spent in it
        enterCell(4100, 23012);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, reports.size());
        assertTrue(reports.get(1), reports.get(1).startsWith("&cl=460|1|4100|23012&clt=460|1|4100|23011|"));
    }

    @Test
    public void immediateModeAnswersOnceAndThenOnlyForChanges() {
        collector.setMode(LocServiceMode.Immediat);
        collector.addListener(result -> answers.add(result));
        assertFalse("not started", collector.requestImmediate());
        collector.start();
        enterCell(17, 42);

        assertTrue(collector.requestImmediate());
        assertFalse("one request at a time", collector.requestImmediate());
        // a wifi scan was started, so the answer waits 10 s for its results
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(0, answers.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("&cl=460|1|17|42"));

        assertTrue(collector.requestImmediate());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(2, answers.size());
        assertNull("unchanged", answers.get(1));
    }

    @Test
    public void wifiListsCountAsTheSameWhenMoreThanHalfMatch() {
        collector.addCallback(result -> reports.add(result));
        collector.start();
        enterCell(5, 6);
        scanResults(wifi("a1", -50), wifi("a2", -51), wifi("a3", -52));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, reports.size());

        // 2 of 3 known: the same place, no report
        scanResults(wifi("a1", -50), wifi("a2", -51), wifi("b3", -52));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, reports.size());

        // 1 of 3 known: moved
        scanResults(wifi("a1", -50), wifi("b2", -51), wifi("b3", -52));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, reports.size());
    }

    @Test
    public void aFixAtZeroZeroAndAnEmptyCellAreLeftOut() {
        collector.setMode(LocServiceMode.Immediat);
        collector.addListener(result -> answers.add(result));
        collector.start();
        enterCell(8, 9);
        Location nowhere = new Location(LocationManager.GPS_PROVIDER);
        new GpsLocationListener(collector).onLocationChanged(nowhere);
        collector.requestImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertFalse(answers.get(0), answers.get(0).contains("&ll="));

        // a cell with neither lac nor cid drops the history
        enterCell(0, 0);
        collector.requestImmediate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(2, answers.size());
        assertTrue(answers.get(1), answers.get(1).startsWith("&cl=460|1|0|0&addr="));
    }

    @Test
    public void aFixIsSentWithDecimalPointsWhateverTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            collector.addCallback(result -> reports.add(result));
            collector.start();
            enterCell(4100, 23011);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            fix.setSpeed(10f);
            new GpsLocationListener(collector).onLocationChanged(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(reports.get(0), reports.get(0).contains("&ll=116.40000|39.90000&s=36.0&d=0.0"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void withoutAWifiServiceTheImmediateAnswerStillComes() {
        collector.stop();
        collector = new LocationCollector(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return Context.WIFI_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        });
        collector.disableGps();
        collector.setMode(LocServiceMode.Immediat);
        collector.addListener(result -> answers.add(result));
        collector.start();
        enterCell(17, 42);
        assertTrue(collector.requestImmediate());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(answers.get(0), answers.get(0).startsWith("&cl=460|1|17|42"));
    }
}
