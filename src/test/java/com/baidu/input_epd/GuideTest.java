package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.input.pub.AppState;
import com.baidu.input.switchguide.GuideService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Shares the settings tests' setup and returns the application.
        app = SettingsPagesTest.prepare();
    }

    @Test
    public void guideLeadsThroughEnablingTheKeyboardToTheIntroduction() {
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create().get();
        // The main screen finishes at once and only hands on to the guide.
        assertTrue(main.isFinishing());
        // while the keyboard is not the default one, the guide service runs beside the guide
        assertEquals(GuideService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent toGuide = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeGuiderActivity.class.getName(), toGuide.getComponent().getClassName());

        ActivityController<ImeGuiderActivity> controller =
                Robolectric.buildActivity(ImeGuiderActivity.class, toGuide).setup();
        ImeGuiderActivity guide = controller.get();
        // The guide reads the keyboard's state on focus; the buttons below are checked only after
        // this call.
        controller.windowFocusChanged(true);
        assertTrue(guide.enableButton.isEnabled());
        assertFalse(guide.setDefaultButton.isEnabled());
        assertFalse(guide.findViewById(R.id.finishsetting).isEnabled());

        guide.enableButton.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        MainConfigTest.enableKeyboard(app);
        // Coming back from the system settings gives focus again, which is what makes the guide
        // see the enabled keyboard.
        controller.windowFocusChanged(true);
        assertFalse(guide.enableButton.isEnabled());
        assertFalse(guide.setDefaultButton.isEnabled());
        assertTrue(guide.findViewById(R.id.finishsetting).isEnabled());

        guide.findViewById(R.id.finishsetting).performClick();
        // The first click records a preference and stays on the guide; only the second click
        // leaves.
        assertEquals(1, AppState.prefs.getData(2483));
        guide.findViewById(R.id.finishsetting).performClick();
        assertTrue(guide.isFinishing());
        Intent toIntro = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeIntroductionActivity.class.getName(), toIntro.getComponent().getClassName());

        ImeIntroductionActivity intro = Robolectric.buildActivity(ImeIntroductionActivity.class, toIntro)
                .setup().get();
        // Opening the introduction sets this flag.
        assertTrue(AppState.prefs.getFlag(2484));
        intro.findViewById(R.id.finish).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void guideServiceStopsOnceTheKeyboardIsTheDefault() {
        ServiceController<GuideService> controller = Robolectric.buildService(GuideService.class);
        GuideService service = controller.create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isStoppedBySelf());

        MainConfigTest.enableKeyboard(app);
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        // The receiver runs on the main looper, so it has to be idled before checking.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the service lets it tear down after the check.
        controller.destroy();
    }
}
