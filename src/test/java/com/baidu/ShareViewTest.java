package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.input.ime.front.QuickInputView;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;
import com.baidu.input_epd.StartAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing the quick input's text: the share list of installed targets, the chooser, a target. */
@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    /**
     * Makes the component resolvable, with a SEND filter for image/jpeg, so a share query that
     * asks for images finds it.
     */
    private static ComponentName installQq(Application app) throws Exception {
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/jpeg");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, send);
        return qq;
    }

    @Test
    public void theShareButtonOfAnEventPageListsTheEventTargetsAndSendsTheEventText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName qq = installQq(app);
        StartAppTest.startKeyboard(new EditText(app));
        // the menu's event item, as the menu runs it when tapped
        new UserExperienceItem(app, 7, "event", AppStrings.serverBase + "event", 0, null).execute();
        ImeUserExperienceActivity event = Robolectric.buildActivity(ImeUserExperienceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = StartAppTest.find(event.getWindow().getDecorView(), WebView.class, null);
        // the page's share button calls prompt() with its request, which the WebView hands on
        JsPromptResult answer = new JsPromptResult(result -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, AppStrings.serverBase + "event",
                "{\"action\":\"share\",\"type\":1,\"title\":\"t\",\"description\":\"come along\",\"url\":\"u\"}",
                "", answer);
        // The share request starts a second page from the event page itself, not from the
        // application.
        ImeUserExperienceActivity share = Robolectric.buildActivity(ImeUserExperienceActivity.class,
                shadowOf(event).getNextStartedActivity()).setup().get();
        ListView list = share.findViewById(R.id.shareListView);
        // Two rows: the one installed target and the row after it. The list's other target is not
        // installed, so it gets no row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("event_share1", ((ShareTarget) list.getAdapter().getItem(0)).getDescription());
        // Tapping an installed target sends the text straight to that component and finishes the
        // page.
        list.performItemClick(null, 0, 0);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(qq, sent.getComponent());
        assertEquals("come along", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void theQuickInputTextGoesToAChosenInstalledTargetWithTheChooserForTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        // one app of the share list is installed and takes images; the other (com.tencent.mm) is not
        ComponentName qq = installQq(app);

        // The view is built on the application context, so its share page is started through the
        // app's shadow.
        QuickInputView quick = new QuickInputView(app);
        ((EditText) quick.findViewById(R.id.input)).setText("hello");
        quick.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeUserExperienceActivity.class.getName(), share.getComponent().getClassName());

        ImeUserExperienceActivity activity =
                Robolectric.buildActivity(ImeUserExperienceActivity.class, share).setup().get();
        ListView list = activity.findViewById(R.id.shareListView);
        assertEquals(2, list.getAdapter().getCount());
        // The quick-input list carries different descriptions from the event page's list ("share1"
        // against "event_share1").
        assertEquals("share1", ((ShareTarget) list.getAdapter().getItem(0)).getDescription());

        // "more": the system's chooser with the text; the list stays
        list.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", inner.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.isFinishing());

        // Unlike "more", tapping an installed target also closes the page.
        list.performItemClick(null, 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(qq, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoTargetOfTheListInstalledTheSystemChooserOpensAtOnceAndThePageCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        // The page is opened directly with the text, with no target registered, so it goes
        // straight to the chooser.
        ImeIntentFactory.launchAction(app, (byte) 57, "hello");
        Intent share = shadowOf(app).getNextStartedActivity();
        ImeUserExperienceActivity activity =
                Robolectric.buildActivity(ImeUserExperienceActivity.class, share).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        // On this path the text travels as "sms_body", not as EXTRA_TEXT as on the list path.
        assertEquals("hello", inner.getStringExtra("sms_body"));
        assertTrue(activity.isFinishing());
    }
}
