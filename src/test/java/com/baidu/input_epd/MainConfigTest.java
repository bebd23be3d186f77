package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.PrefStore;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric simulates the activities, the input method manager and the secure settings, so the
 * pages run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainConfigTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
    }

    /** Enables this keyboard and makes it the default one, as the guide's two steps do. */
    static void enableKeyboard(Context context) {
        // The enabled list holds only this keyboard, and the default names the same service in the
        // short form, the package followed by a relative class name.
        InputMethodInfo info = new InputMethodInfo(context.getPackageName(),
                ImeService_EPD.class.getName(), "ime", null);
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                context.getPackageName() + "/.ImeService_EPD");
    }

    @Test
    public void launcherShowsSettingsAndAPageSavesEachPreference() {
        enableKeyboard(app);
        DeviceInfo.initStorageDirs(app);
        // AppState.prefs is static, so each test sets a new store rather than inheriting an
        // earlier test's flags.
        AppState.prefs = new PrefStore(false);
        AppState.prefs.setFlag(2484, true);
        // The activity is built from the package's launch intent, so the main config page must
        // also be the launcher entry.
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertFalse(main.isFinishing());
        assertEquals("On-screen keyboard", main.findPreference("virtual").getTitle());

        main.findPreference("virtual").performClick(main.getPreferenceScreen());
        // The shadow records started activities without running them, so each next page is built
        // here from the recorded intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeSubConfigActivity.class.getName(), next.getComponent().getClassName());
        PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class, next).setup().get();
        assertEquals("On-screen keyboard", page.getTitle());

        CheckBoxPreference sp = (CheckBoxPreference) page.findPreference("shuangpin");
        assertFalse(sp.isChecked());
        sp.performClick(page.getPreferenceScreen());
        assertTrue(AppState.shuangpinChanged);
        // Reloading from storage shows the click saved the setting, not only that it set the
        // in-memory flag.
        PrefConfig.loadSettings(app, true);
        assertTrue(PrefConfig.shuangpin);

        Intent updates = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 6);
        page = Robolectric.buildActivity(ImeSubConfigActivity.class, updates).setup().get();
        // Cleared just before the click, so the assertion below shows that the click itself sets
        // it.
        AppState.prefs.setFlag(2439, false);
        page.findPreference("AUTOUP").performClick(page.getPreferenceScreen());
        assertTrue(AppState.getPrefs(app).getBoolean("AUTOUP", false));
        assertTrue(AppState.prefs.getFlag(2439));
    }

    @Test
    public void accountEntryOpensTheSignInPageAndStaysSignedOut() {
        enableKeyboard(app);
        DeviceInfo.initStorageDirs(app);
        AppState.prefs = new PrefStore(false);
        AppState.prefs.setFlag(2484, true);
        AppState.prefs.setData(1802, 1);
        ActivityController<ImeMainConfigActivity> controller = Robolectric.buildActivity(
                ImeMainConfigActivity.class, new Intent(app, ImeMainConfigActivity.class)).setup();
        ImeMainConfigActivity main = controller.get();
        Preference login = main.findPreference("login");
        String signedOut = login.getTitle().toString();

        login.performClick(main.getPreferenceScreen());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeAccountActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in page is built from the recorded intent, and back is then sent to the first
        // view of its content.
        ImeAccountActivity account = Robolectric.buildActivity(ImeAccountActivity.class, signIn).setup().get();
        ((ViewGroup) account.findViewById(android.R.id.content)).getChildAt(0)
                .onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(account.isFinishing());

        // Pausing and resuming the main page runs whatever it does on return from another page,
        // after which it must still show the signed-out title.
        controller.pause().resume();
        assertFalse(AppState.accountManager.isLogin());
        assertEquals(signedOut, main.findPreference("login").getTitle().toString());
    }
}
