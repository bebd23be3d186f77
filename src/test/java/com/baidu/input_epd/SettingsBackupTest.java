package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;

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
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    private static final String PART = "name=\"0\";filename=\"ck\"\r\nContent-Type: application/octet-stream\r\n\r\n";

    private Application app;
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The settings file the account holds on the server stand-in, null while none is kept. */
    private volatile String kept;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        AppStrings.serverBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DeviceInfo.initStorageDirs(app);
        AppState.prefs = new PrefStore(true);
        AppState.prefs.setData(1802, 1);
        AccountManager.initStatus = true;
        SapiAccountManager.getInstance().signIn(Collections.singletonMap("bduss", "session"));
    }

    @After
    public void tearDown() {
        SapiAccountManager.getInstance().logout();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String body = read(exchange.getRequestBody());
        String answer = "{}";
        if (path.equals("/urls/61")) {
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
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsAreBackedUpRecoveredAndCleared() throws Exception {
        AppState.getPrefs(app).edit().putBoolean("shuangpin", true).commit();
        MainConfigTest.enableKeyboard(app);
        AppState.prefs.setFlag(2484, true);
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
        assertTrue(kept, kept.contains("\"shuangpin\":true"));
        assertTrue(page.findPreference("SETTINGS_BACKUP").getSummary().toString()
                .startsWith(AppStrings.messages[108]));

        // Each of the three runs once a visit: the page is left and opened again.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ImeSubConfigActivity.class, backupPage).setup();
        page = controller.get();
        AppState.getPrefs(app).edit().putBoolean("shuangpin", false).commit();
        run(page, "settings_recovery", AppStrings.strings[102]);
        assertTrue(requests.contains("/kept"));
        assertTrue(AppState.getPrefs(app).getBoolean("shuangpin", false));

        controller.pause().stop().destroy();
        page = Robolectric.buildActivity(ImeSubConfigActivity.class, backupPage).setup().get();
        run(page, "settings_clear", AppStrings.strings[103]);
        assertEquals(null, kept);
        assertFalse(page.findPreference("SETTINGS_BACKUP").getSummary().toString()
                .startsWith(AppStrings.messages[108]));
    }
}
