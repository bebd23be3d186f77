package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.baidu.input.network.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImeAppRecommendActivityTest {

    @Test
    public void shortcutAsksOnceOnWifiThenOpensTheAppPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The prompt appears only when on wifi.
        StandInServer.onWifi(app);

        ImeAppRecommendActivity first = Robolectric.buildActivity(ImeAppRecommendActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("as2", shadowOf(prompt).getTitle().toString());
        // The negative button still leads to the app page.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The page is started from a posted task, so the looper must run first.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent page = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(first.isFinishing());

        // The second launch opens the same page without asking again.
        ImeAppRecommendActivity second = Robolectric.buildActivity(ImeAppRecommendActivity.class).setup().get();
        assertEquals(page.getData(), shadowOf(second).getNextStartedActivity().getData());
        assertTrue(second.isFinishing());
    }
}
