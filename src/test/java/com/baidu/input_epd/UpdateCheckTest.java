package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.PrefStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppStrings.serverBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DeviceInfo.initStorageDirs(app);
        AppState.prefs = new PrefStore(true);
        AppState.prefs.setData(1802, 1);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ImeUpdateActivity checkFromSettings() {
        Intent updates = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 6);
        ImeSubConfigActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, updates).setup().get();
        page.findPreference("IMEUPDATE").performClick(page.getPreferenceScreen());
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeUpdateActivity.class.getName(), check.getComponent().getClassName());
        return Robolectric.buildActivity(ImeUpdateActivity.class, check).setup().get();
    }

    @Test
    public void anOfferedUpdateIsShownAndYesDownloadsIt() throws Exception {
        answer = "{\"update\":\"Y\",\"version\":\"9.9\",\"summary\":\"new keys\",\"dlink\":\""
                + AppStrings.serverBase + "apk\",\"token\":\"0\",\"size\":5}";
        checkFromSettings();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.summary) != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("new keys", ((TextView) offer.findViewById(R.id.summary)).getText().toString());
        assertTrue(requests.get(0).startsWith("/urls/0"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> requests.contains("/apk"));
    }

    @Test
    public void noUpdateIsToldAndConfirmingCloses() throws Exception {
        answer = "{\"update\":\"N\"}";
        ImeUpdateActivity activity = checkFromSettings();
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        told.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineTheFirstCheckAsksConsentAndConfirmingRunsIt() throws Exception {
        answer = "{\"update\":\"N\"}";
        AppState.prefs.setData(1802, 0);
        Intent updates = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 6);
        ImeSubConfigActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, updates).setup().get();
        assertTrue(AppState.netStat > 0);
        page.findPreference("IMEUPDATE").performClick(page.getPreferenceScreen());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.ciku_checkbox)).setChecked(true);
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppState.prefs.getData(1802));
        assertTrue(AccountManager.initStatus);
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeUpdateActivity.class.getName(), check.getComponent().getClassName());
    }
}
