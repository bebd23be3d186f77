package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.PrefStore;

import java.io.File;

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

    @Test
    public void everySubPageShowsItsEntriesAndAnUnknownPageCloses() {
        // The pages are reached from the main settings, which the user passes first.
        MainConfigTest.enableKeyboard(app);
        AppState.prefs.setFlag(2484, true);
        Robolectric.buildActivity(ImeMainConfigActivity.class).setup();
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
    public void userExperienceAgreementIsKeptInTheSettingsStore() {
        Intent intent = click((byte) 9, "USEREXP");
        ActivityController<ImeUserExperienceActivity> controller =
                Robolectric.buildActivity(ImeUserExperienceActivity.class, intent).setup();
        Activity page = controller.get();
        assertEquals("ue20", page.getTitle().toString());
        CheckBox agree = StartAppTest.find(page.getWindow().getDecorView(), CheckBox.class, null);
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
        ImeDataClearActivity page = Robolectric.buildActivity(ImeDataClearActivity.class).setup().get();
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
    public void offlineVoiceSettingsOpenFromTheKeyboardAction() {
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
}
