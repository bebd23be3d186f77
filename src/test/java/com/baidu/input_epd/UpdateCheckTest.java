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
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.UpdateNotifyTask;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.LocalServer;
import com.baidu.input.pub.PrefStore;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new Application, which is why setUp resets the network's stored
 * context.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        // the network keeps the first app's context for the process: here each test's app is new
        ReflectionHelpers.setStaticField(AbsLinkHandler.class, "sContext", null);
        // Every test gets a new local server, so requests and replies never carry over between
        // tests.
        server = LocalServer.start();
        DeviceInfo.initStorageDirs(app);
        AppState.prefs = new PrefStore(true);
        // With 1802 set to 1, the settings click goes straight to the update check; with 0 it
        // first shows the consent dialog (see the last test).
        AppState.prefs.setData(1802, 1);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The assert turns a wait that ran out into a failure instead of carrying on with the
        // condition still false.
        LocalServer.await(done);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void onWifiTheKeyboardsStartAsksWhetherItsHandwritingDataIsCurrent() throws Exception {
        // Handwriting is on and its data file (version 3) is there; the notice settings allow the
        // check (1935).
        StandInServer.onWifi(app);
        AppState.getPrefs(app).edit().putInt("KEYHANDMODE", 1).commit();
        // These five bytes are read as version 3, as the request's hdwver=3 shows.
        Files.write(new File(app.getFilesDir(), AppStrings.sysFiles[24]).toPath(), new byte[] {0, 0, 0, 3, 9});
        // Dropping the core makes createKeyboard build a new one that reads the file written
        // above.
        AppState.core = null;
        ImeService_EPD ime = StartAppTest.createKeyboard();
        AppState.prefs.setData(1935, 1);
        StartAppTest.showOn(ime, new EditText(app));
        // The next field's start, once the keyboard's background jobs of the first are done.
        await(UpdateNotifyTask::isIdle);
        StartAppTest.showOn(ime, new EditText(app));
        // The check for the handwriting data goes out only on the second field's start, and it
        // carries the installed version.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/urls/49?&hdwver=3&")));
    }

    @Test
    public void handwritingDataDownloadedFromTheInputTypeListIsFoundByTheNextStart() throws Exception {
        byte[] data = {0, 0, 0, 3, 9};
        // The reply's md5 and size (5) describe exactly these bytes, so the downloaded file can be
        // checked against them.
        String md5 = DeviceInfo.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        server.json("urls/49", "{\"version\":\"3\",\"download\":\"" + server.base + "hw\",\"md5\":\""
                + md5 + "\",\"size\":\"5\"}");
        server.reply("hw", "application/octet-stream", data);
        // With the keyboard running, on Wi-Fi, the portrait input types of the launcher's
        // settings: handwriting is offered for download.
        StartAppTest.startKeyboard(new EditText(app));
        StandInServer.onWifi(app);
        SettingsPagesTest.launcher();
        ImeInputChooserActivity list = Robolectric.buildActivity(ImeInputChooserActivity.class,
                SettingsPagesTest.click((byte) 2, "PORTINPUT")).setup().get();
        StartAppTest.find(list.getWindow().getDecorView(), DownloadButton.class, null).performClick();
        // Installed, it joins the list's input types that may be chosen.
        await(() -> StartAppTest.find(list.getWindow().getDecorView(), CheckBox.class, AppStrings.typeLabels[2]).isEnabled());
        // The old core keeps the old data, so the next start must build a new one to find the
        // download.
        AppState.core = null;
        StartAppTest.createKeyboard();
        assertEquals(3, AppState.core.PlHandWritingVersion());
    }

    private ImeUpdateActivity checkFromSettings() {
        Intent check = SettingsPagesTest.click((byte) 6, "IMEUPDATE");
        assertEquals(ImeUpdateActivity.class.getName(), check.getComponent().getClassName());
        return Robolectric.buildActivity(ImeUpdateActivity.class, check).setup().get();
    }

    @Test
    public void anOfferedUpdateIsShownAndYesDownloadsIt() throws Exception {
        server.reply("urls/0", "text/plain", ("{\"update\":\"Y\",\"version\":\"9.9\",\"summary\":\"new keys\",\"dlink\":\""
                + server.base + "apk\",\"token\":\"f11d7a64fdac12712c91d8a295df4214\",\"size\":5}").getBytes());
        server.reply("apk", "application/octet-stream", "apk01".getBytes());
        checkFromSettings();
        // A progress dialog shows first, so wait until the latest dialog is the offer with its
        // summary view.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.summary) != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("new keys", ((TextView) offer.findViewById(R.id.summary)).getText().toString());
        // The update check is the first request the server gets in this test.
        assertTrue(server.requests.get(0).startsWith("/urls/0"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The downloaded package is handed to the system's installer.
        await(() -> {
            Intent install = shadowOf(app).peekNextStartedActivity();
            return install != null && "application/vnd.android.package-archive".equals(install.getType());
        });
    }

    @Test
    public void noUpdateIsToldAndConfirmingCloses() throws Exception {
        server.reply("urls/0", "text/plain", "{\"update\":\"N\"}".getBytes());
        ImeUpdateActivity activity = checkFromSettings();
        // The progress dialog shown while checking gives way to the answer.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        told.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the main-thread work the click queued, which is where the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineTheFirstCheckAsksConsentAndConfirmingRunsIt() throws Exception {
        AppState.prefs.setData(1802, 0);
        // Without consent, the click returns no intent and shows the consent dialog instead.
        assertEquals(null, SettingsPagesTest.click((byte) 6, "IMEUPDATE"));
        assertTrue(AppState.netStat > 0);

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.ciku_checkbox)).setChecked(true);
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stores the same 1802 value that setUp sets to skip the dialog.
        assertEquals(1, AppState.prefs.getData(1802));
        assertTrue(AccountManager.initStatus);
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeUpdateActivity.class.getName(), check.getComponent().getClassName());
    }
}
