package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.LocalServer;
import com.baidu.input.pub.PrefStore;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = prepare();
    }

    /** The app as the settings pages find it: the engine's library, the storage folders, fresh settings. */
    static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        DeviceInfo.initStorageDirs(app);
        AppState.prefs = new PrefStore(true);
        return app;
    }

    /** Opens settings page settype and clicks its entry key; returns the intent that click sent. */
    static Intent click(byte settype, String key) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", settype);
        PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
        page.findPreference(key).performClick(page.getPreferenceScreen());
        return shadowOf(app).getNextStartedActivity();
    }

    /** The launcher's settings as the user finds them: keyboard enabled, introduction seen. */
    static ImeMainConfigActivity launcher() {
        Application app = RuntimeEnvironment.getApplication();
        MainConfigTest.enableKeyboard(app);
        AppState.prefs.setFlag(2484, true);
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    @Test
    public void everySubPageShowsItsEntriesAndAnUnknownPageCloses() {
        // The pages are reached from the main settings, which the user passes first.
        launcher();
        for (byte settype : new byte[] {1, 2, 3, 4, 5, 6, 7, 9, 11, 12, 15, 16}) {
            Intent intent = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", settype)
                    .putExtra("title", "page" + settype);
            PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
            assertFalse(page.isFinishing());
            assertEquals("page" + settype, page.getTitle().toString());
            assertTrue(page.getPreferenceScreen().getPreferenceCount() > 1);
        }
        Intent unknown = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 8);
        assertTrue(Robolectric.buildActivity(ImeSubConfigActivity.class, unknown).create().get().isFinishing());
    }

    @Test
    public void theHeightBarSetsTheKeyboardsHeight() throws Exception {
        int before = StartAppTest.startKeyboard(new EditText(app)).keyboardView.getHeight();
        ImeMainConfigActivity main = launcher();
        main.findPreference("virtual").performClick(main.getPreferenceScreen());
        PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = page.getListView();
        rows.layout(0, 0, 480, 800);
        SeekBar bar = StartAppTest.find(rows, SeekBar.class, null);
        assertEquals(AppState.prefs.getData(30), bar.getProgress());
        // the user drags the bar to its top end
        long t = android.os.SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 1, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 2, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, 1, bar.getWidth() - 1, y, 0));
        assertEquals(bar.getMax(), AppState.prefs.getData(30));
        assertTrue(StartAppTest.startKeyboard(new EditText(app)).keyboardView.getHeight() > before);
    }

    @Test
    public void userExperienceAgreementIsKeptInTheSettingsStore() {
        Intent intent = click((byte) 9, "USEREXP");
        ActivityController<ImeUserExperienceActivity> controller =
                Robolectric.buildActivity(ImeUserExperienceActivity.class, intent).setup();
        Activity page = controller.get();
        assertEquals("ue20", page.getTitle().toString());
        CheckBox agree = StartAppTest.find(page.getWindow().getDecorView(), CheckBox.class, null);
        assertEquals("ue\n", ((TextView) ((ViewGroup) agree.getParent()).getChildAt(0)).getText().toString());
        assertFalse(agree.isChecked());
        agree.performClick();
        controller.pause().stop().destroy();
        assertTrue(new PrefStore(false).getFlag(1839));
    }

    private static String allText(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void aboutShowsTheVersion() {
        Intent intent = click((byte) 9, "about");
        Robolectric.buildActivity(ImeUserExperienceActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(ImeConfigAboutActivity.class).setup();
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("ue210:v" + AppState.verName));
    }

    @Test
    public void dataClearRemovesOnlyTheChosenData() throws Exception {
        File sysData = new File(AppState.sysFilePath, "sysdata");
        assertTrue(sysData.createNewFile());
        // The settings' symbol reset (reset3) takes only the imported symbols.
        File symbols = new File(AppState.sysFilePath, AppStrings.sysFiles[49]);
        assertTrue(symbols.createNewFile());
        Activity reset = Robolectric.buildActivity(ImeUpdateActivity.class, click((byte) 7, "reset3")).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !reset.isFinishing(); i++) {
            Thread.sleep(25);
        }
        assertFalse(symbols.exists());
        assertTrue(sysData.exists());
        AppState.getPrefs(app).edit().putBoolean("shuangpin", true).commit();
        // The system opens the app's manage-space activity from its storage settings.
        String manageSpace = app.getApplicationInfo().manageSpaceActivityName;
        ImeDataClearActivity page = (ImeDataClearActivity) Robolectric.buildActivity(
                Class.forName(manageSpace).asSubclass(Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page.clearItemList;
        list.performItemClick(list.getChildAt(3), 3, 3);
        page.findViewById(R.id.data_clear_btn_clear).performClick();
        assertFalse(sysData.exists());
        assertTrue(new File(app.getFilesDir().getParent(), "shared_prefs/"
                + app.getPackageName() + "_preferences.xml").exists());
    }

    @Test
    public void customToolsOpenFromTheFloatingWindowPage() {
        Intent intent = click((byte) 15, "floatwindow_custom");
        assertEquals(ImeLayoutActivity.class.getName(), intent.getComponent().getClassName());
        ImeLayoutActivity layout = Robolectric.buildActivity(ImeLayoutActivity.class, intent).setup().get();
        assertFalse(layout.isFinishing());
        assertTrue(((ViewGroup) layout.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void offlineVoiceSettingsDownloadTheChosenVersion() throws Exception {
        // the store's detail of the plugin names its download address
        LocalServer server = LocalServer.start();
        server.json("urls/51", "{\"detail\":{\"subclasses\":[{\"download\":\"" + server.base + "offline.apk\"}]}}");
        server.reply("offline.apk", "application/octet-stream", new byte[] {1});
        StandInServer.onWifi(app);
        ImeIntentFactory.launchAction(app, (byte) 50, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ImeOffLineVoiceSettingActivity page =
                Robolectric.buildActivity(ImeOffLineVoiceSettingActivity.class, intent).setup().get();
        assertEquals("offvoice0", page.getTitle().toString());
        TextView version = (TextView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        assertEquals("offvoice3offvoice1", version.getText().toString());
        version.performClick();
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("offvoice2"));

        LocalServer.await(() -> page.downloadButton.getPluginDownload().getDownloadUrl() != null);
        page.versionRadios[1].performClick();
        page.versionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/offline.apk")));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/offline.apk")));
        assertEquals(1, AppState.getPrefs(app).getInt("offline_voice_version", 0));
    }

    @Test
    public void noticesRowOfTheLauncherOpensTheNoticeCenter() {
        ImeMainConfigActivity main = launcher();
        main.findPreference("noti").performClick(main.getPreferenceScreen());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeNotiCenterActivity.class.getName(), intent.getComponent().getClassName());
        ImeNotiCenterActivity center = Robolectric.buildActivity(ImeNotiCenterActivity.class, intent).setup().get();
        assertFalse(center.isFinishing());
    }

    @Test
    public void helpUnpacksItsPageAndOpensIt() throws Exception {
        Intent view = click((byte) 9, "HELP");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File help = new File(view.getData().getPath());
        assertEquals(new File(AppState.sysFilePath, AppStrings.files[14]), help);
        assertEquals("paths14\n", new String(Files.readAllBytes(help.toPath())));
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        StandInServer server = new StandInServer();
        try {
            // with automatic updates on, the page opens at once (else the update prompt comes first)
            AppState.prefs.setData(1802, 1);
            Intent intent = click((byte) 9, "FEEDBACK");
            StandInServer.onWifi(app);
            Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ViewGroup fields = (ViewGroup) StartAppTest.find(dialog.getWindow().getDecorView(),
                    EditText.class, null).getParent();
            assertEquals("fb2", ((EditText) fields.getChildAt(2)).getHint().toString());
            ((EditText) fields.getChildAt(2)).setText("advice");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(server.take("/urls/13?").text().startsWith("fb4advice"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadInformationSendsTheAppsFilesWhenConfirmed() throws Exception {
        StandInServer server = new StandInServer().answer("text/plain", "{\"timestamp\":1}");
        try {
            Files.write(new File(AppState.sysFilePath, "upload").toPath(), "data".getBytes());
            StandInServer.onWifi(app);
            Intent intent = click((byte) 9, "UPLOAD_INFO");
            Activity page = Robolectric.buildActivity(ImeUserExperienceActivity.class, intent).setup().get();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.isFinishing());
            assertNotNull(server.take("/urls/39?"));
            StandInServer.Request chunk = null;
            for (int i = 0; i < 200 && (chunk = server.poll("/urls/10?")) == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(chunk);
        } finally {
            server.stop();
        }
    }

    @Test
    public void serviceAgreementShowsItsTextAndOpensThePrivacyStatement() {
        Intent intent = click((byte) 9, "SERVICE_AGREEMENT");
        Activity page = Robolectric.buildActivity(ImeUserExperienceActivity.class, intent).setup().get();
        TextView text = StartAppTest.find(page.findViewById(android.R.id.content), TextView.class, null);
        assertTrue(text.getText().toString().startsWith("service_agreement"));
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals(AppStrings.linkTexts[36], shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void emojiSettingOffersItsChoicesAndKeepsThem() {
        Intent intent = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 1);
        PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
        page.findPreference("emoji_switch").performClick(page.getPreferenceScreen());
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("mix0", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppState.getPrefs(app).getBoolean("emoji_on_input", false));
    }

    /** The system's contacts provider as the loader asks it: contacts and their data rows. */
    public static final class ContactsStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            for (String table : new String[] {"data", "data_phones", "data_emails"}) {
                db.execSQL("CREATE TABLE " + table + " (contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER,"
                        + " data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
            }
            db.execSQL("INSERT INTO contacts VALUES (1, 'wangfang')");
            db.execSQL("INSERT INTO data_phones (contact_id, data1, data2) VALUES (1, '13800000001', 2)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPath().substring(1).replace('/', '_'), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void restoreDefaultsResetsTheSettingsOnlyWhenConfirmed() {
        AppState.getPrefs(app).edit().putBoolean("shuangpin", true).commit();
        Intent intent = click((byte) 7, "default_setting");
        Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppState.getPrefs(app).getBoolean("shuangpin", false));

        Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.getPrefs(app).getBoolean("shuangpin", true));
        assertTrue(new PrefStore(false).getFlag(1839));
    }

    @Test
    public void aKeyMapFileWithAShortNameIsOfferedAndAnEmptyOneIsNotInstalled() throws Exception {
        Intent intent = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 2);
        PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
        File dir = new File(AppStrings.files[8] + AppStrings.files[11]);
        dir.mkdirs();
        File keys = new File(dir, "k" + AppStrings.suffixes[3]);
        Files.write(keys.toPath(), new byte[0]);
        page.findPreference("BDT4").performClick(page.getPreferenceScreen());
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(keys.getName(), files.getAdapter().getItem(1).toString());
        files.performItemClick(null, 1, 1);
        // the list posts its dismissal on its window, which Robolectric leaves unattached
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the file holds no key map: failure is told and the keyboard's own stays as it was
        assertEquals(keys.getPath() + AppStrings.texts[50], PhraseTest.message((AlertDialog) ShadowDialog.getLatestDialog()));
        assertFalse(new File(AppState.sysFilePath + AppStrings.files[12]).exists());
    }
}
