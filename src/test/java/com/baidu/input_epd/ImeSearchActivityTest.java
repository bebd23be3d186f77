package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.KeyboardViewsTest;
import com.baidu.UsageStatsStore;
import com.baidu.browser.LocalHttpServer;
import com.baidu.browser.explorer.frame.BdFrameController;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Search as the keyboard opens it on the field's selected text. */
@RunWith(RobolectricTestRunner.class)
public class ImeSearchActivityTest {
    private LocalHttpServer server;
    private LocalServer suggestions;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer();
        ReflectionHelpers.setStaticField(BdFrameController.class, "netConfig", null);
        // the search history of this test's app
        ReflectionHelpers.setStaticField(UsageStatsStore.class, "instance", null);
        // the browser's settings name the suggestion service
        suggestions = LocalServer.start();
        server.serve("/udata/getmultidata", ("{\"data\":{\"sys_sdk_api\":{\"fingerprint\":\"dataver=4\","
                + "\"data\":[{\"id\":2,\"api\":\"" + suggestions.base + "sug?wd=\"}]}}}").getBytes());
        suggestions.json("sug", "{\"data\":{\"wise\":[\"ab1\",\"ab2\"]}}");
    }

    @After
    public void tearDown() throws InterruptedException {
        server.awaitRequest("/udata/getmultidata ");
        server.stop();
    }

    private static <T> List<T> find(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    private static WebView page(ImeSearchActivity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
    }

    @Test
    public void theSelectedTextIsSearchedThenTypingShowsHistoryAndSuggestionsAndATapOpensOne() throws Exception {
        EditText field = new EditText(app);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setText("see abc");
        field.setSelection(4, 7);
        ImeService_EPD ime = StartAppTest.startKeyboard(field);
        // network use was allowed in the consent dialog
        AppState.prefs.setData(1802, 1);
        // the search tool of the candidate bar
        KeyboardViewsTest.tapTool(ime, 3849);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc", intent.getStringExtra("keyword"));

        ImeSearchActivity activity = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(shadowOf(page(activity)).getLastLoadedUrl().endsWith("&word=abc"));

        LocalServer.await(() -> BdFrameController.getSugUrl().startsWith(suggestions.base));
        // back in the search box, "a" finds the earlier search and the server's suggestions
        activity.searchEditText.requestFocus();
        activity.searchEditText.setText("a");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        LocalServer.await(() -> activity.suggestList.size() == 2);
        assertTrue(suggestions.requests.stream().anyMatch(r -> r.startsWith("/sug?wd=a&")));
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("abc", list.getAdapter().getItem(0));
        assertEquals("ab2", list.getAdapter().getItem(2));

        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page(activity)).getLastLoadedUrl().contains("&word=ab2"));
        assertEquals("ab2", activity.searchEditText.getText().toString());
    }

    @Test
    public void withoutSuggestionsTheHistoryEndsInAClearRowThatAsksBeforeItClearsAll() throws Exception {
        Intent intent = new Intent(app, ImeSearchActivity.class).putExtra("keyword", "abc");
        ImeSearchActivity activity = Robolectric.buildActivity(ImeSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // back in the empty search box: the whole history, then the clear row
        activity.searchEditText.requestFocus();
        activity.searchEditText.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("abc", list.getAdapter().getItem(0));

        list.performItemClick(null, 1, 1);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(1, UsageStatsStore.getInstance(activity).getHistoryNames().size());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UsageStatsStore.getInstance(activity).getHistoryNames().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hotwords_container).getVisibility());
    }
}
