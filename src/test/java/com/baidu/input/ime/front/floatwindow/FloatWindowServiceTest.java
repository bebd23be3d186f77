package com.baidu.input.ime.front.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;
import com.baidu.input_epd.StartAppTest;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The float window as the system starts its declared service: the icon, a drag, quick input. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the singletons keep the context of the application they were made in
        ReflectionHelpers.setStaticField(FloatSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "instance", null);
        // Cleared for the same reason: a window manager cached from an earlier application would
        // add views that this application's shadow never lists.
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "windowManager", null);
    }

    /**
     * Every view added to this application's window manager, as the shadow records them. The icon,
     * the hotspot and the content panel are each a window of their own.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first window of the given type, or null when none shows. The tests rely on the
     * null to check that a window is gone.
     */
    private <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /**
     * All events of one gesture must share the same down time. Idling after each event runs what
     * the view posted, such as the long-press check.
     */
    private static void touch(View v, int action, long down, int x, int y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theIconShowsIsDraggedToTheRightEdgeAndATapOnItOpensQuickInput() throws Exception {
        // the float window lives beside the keyboard service, here shown on a text field
        StartAppTest.startKeyboard(new EditText(app));
        ServiceController<FloatWindowService> service =
                Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        FloatIconView icon = window(FloatIconView.class);
        assertNotNull(icon);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The icon starts stuck to the left edge.
        assertEquals(0, lp.x);

        // a long press on the icon's handle, then a drag across the screen
        int width = FloatWindowManager.getInstance(app).getWidth();
        long down = SystemClock.uptimeMillis();
        touch(icon, MotionEvent.ACTION_DOWN, down, 2, 2);
        // Waiting 600 ms passes the long-press wait, so the next moves drag the icon instead of
        // ending a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(icon, MotionEvent.ACTION_MOVE, down, width - 10, 200);
        touch(icon, MotionEvent.ACTION_MOVE, down, width - 5, 220);
        touch(icon, MotionEvent.ACTION_UP, down, width - 5, 220);
        assertFalse(FloatSettings.getInstance(app).isStickLeft());
        // Dropped near the right edge, the icon snaps there and stays 2 px in. For example, on a
        // 1080 px wide screen x is 1078.
        assertEquals(width - 2, lp.x);

        // a tap on the handle opens the quick input panel
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        down = SystemClock.uptimeMillis();
        // With the icon on the right edge, its handle is touched at the icon's right end.
        touch(icon, MotionEvent.ACTION_DOWN, down, icon.getWidth() - 2, 2);
        touch(icon, MotionEvent.ACTION_UP, down, icon.getWidth() - 2, 2);
        FloatContentView content = window(FloatContentView.class);
        assertNotNull(content);
        assertTrue(FloatWindowManager.getInstance(app).isContentShown());
        // it rises above the keyboard, its text field ready
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ContentState.UP, ReflectionHelpers.getField(content, "state"));
        assertTrue(content.findViewById(R.id.input).isShown());
        service.destroy();
    }

    @Test
    public void theIconShowsOnceTheFloatSettingsTurnItOn() throws Exception {
        EngineStandIn.install(app);
        DeviceInfo.initStorageDirs(app);
        // The switch is stored off before the page opens, so the click turns it on.
        AppState.getPrefs(app).edit().putBoolean("key_allow_icon", false).commit();
        Intent intent = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", (byte) 15);
        ActivityController<ImeSubConfigActivity> page = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup();
        page.get().findPreference("key_allow_icon").performClick(page.get().getPreferenceScreen());
        // By the time the page pauses, it has asked for the service to start.
        page.pause();
        // the system starts the service the page asked for
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), start.getComponent().getClassName());
        ServiceController<FloatWindowService> service =
                Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(window(FloatIconView.class));
        service.destroy();
    }

    @Test
    public void aTextCopiedWhileTheServiceRunsIsOfferedForPasteInQuickInputAndNotAfterItStops() throws Exception {
        StartAppTest.startKeyboard(new EditText(app));
        ServiceController<FloatWindowService> service =
                Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the user copies a text in another app, then taps the icon's handle
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The clip is set after the service started, while its clipboard listener is in place.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied words"));
        FloatIconView icon = window(FloatIconView.class);
        long down = SystemClock.uptimeMillis();
        touch(icon, MotionEvent.ACTION_DOWN, down, 2, 2);
        touch(icon, MotionEvent.ACTION_UP, down, 2, 2);
        assertTrue(FloatWindowManager.getInstance(app).isContentShown());
        // Two seconds let the paste hint pop up over the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow hint = shadowOf(app).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        // The hint shows the copied text cut short. For example, "copied words" becomes "copied"
        // plus "...".
        assertEquals(app.getString(R.string.float_quickinput_paste_hint, "copied") + "...",
                ((TextView) hint.getContentView()).getText().toString());
        service.destroy();
        // A copy made after the service is destroyed must not raise the new-clip flag.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "later"));
        assertFalse(AppState.getPrefs(app).getBoolean("key_front_clip_new", false));
    }

    /** Hands the service the starts that its receivers asked for, in order, as the system does. */
    private void deliver(ServiceController<FloatWindowService> service) {
        // Each call takes the next recorded start, so the loop ends when none are left.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(start).startCommand(0, 2);
        }
        // 150 ms lets the window changes that the starts posted take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void withTheIconSwitchedOffOnlyTheEdgeHotspotShowsAndTheScreenTakesItAwayAndBack() {
        // as the float settings page stores the icon switch
        AppState.getPrefs(app).edit().putBoolean("key_allow_icon", false).commit();
        ServiceController<FloatWindowService> service =
                Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(FloatIconView.class));
        assertNotNull(window(FloatHotspotView.class));

        // The screen receivers ask for service starts; deliver() hands those starts over.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        deliver(service);
        // With the screen off, no window stays, not even the hotspot.
        assertTrue(windows().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        deliver(service);
        // Turning the screen on brings back only the hotspot, because the icon switch is still
        // off.
        assertNotNull(window(FloatHotspotView.class));
        assertNull(window(FloatIconView.class));
        service.destroy();
    }
}
