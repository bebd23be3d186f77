package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each test builds its own keyboard engine and data in the app's files folder, then drives the
 * dictionary page with Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeCikuManActivityTest {

    /**
     * Two words go into the engine, and the page must list exactly what the engine reports.
     * Deleting the first row must shrink both the list and the engine by one.
     */
    @Test
    public void learnedWordsAreListedAndOneIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineStandIn.install(app);
        // The keyboard, the current input method, runs the engine; the user has learned two words.
        Robolectric.buildService(ImeService_EPD.class).create();
        File words = new File(app.getFilesDir(), "learned.txt");
        Files.write(words.toPath(), "\u4e00\u4e8c\n\u4e09\u56db\n".getBytes(StandardCharsets.UTF_8));
        AppState.core.PlImportWords(words.getPath(), 0);
        // The expected count comes from the engine rather than the literal 2, so the list is
        // checked against the engine's own view of the learned words.
        int before = AppState.core.PlFindUsWord("", 1);

        // The settings page's dictionary entry: launchAction 5 with the dictionary's number.
        Intent intent = new Intent(app, ImeCikuManActivity.class).putExtra("key", 1);
        ImeCikuManActivity activity = Robolectric.buildActivity(ImeCikuManActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main thread, so the adapter is filled before its
        // count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(before, activity.getListAdapter().getCount());
        String first = (String) activity.getListAdapter().getItem(0);

        // A tap on row 0 opens a confirm dialog. Its title is compared with the string exactly as
        // the page sets it.
        shadowOf(activity.getListView()).performItemClick(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("cikur38", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(before - 1, activity.getListAdapter().getCount());
        // The deletion has to reach the engine, not just the adapter.
        assertEquals(before - 1, AppState.core.PlFindUsWord("", 1));
        // The word that was in row 0 is absent from every remaining row, so the tapped entry is
        // the one removed.
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            org.junit.Assert.assertNotEquals(first, activity.getListAdapter().getItem(i));
        }
    }

    /**
     * After the confirmed reset, the list is empty and a freshly built engine finds no word under
     * either argument.
     */
    @Test
    public void theWordResetLeavesNoWordNowOrAtTheNextStart() throws Exception {
        Application app = SettingsPagesTest.prepare();
        File words = new File(app.getFilesDir(), "learned.txt");
        Files.write(words.toPath(), "\u4e00\u4e8c\nbeta\n".getBytes(StandardCharsets.UTF_8));
        // The engine of this test's process, which the user taught the words.
        AppState.core = null;
        AppState.initCore(app);
        AppState.core.PlImportWords(words.getPath(), 0);

        // reset1 of the advanced settings, confirmed.
        Activity reset = Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 7, "reset1")).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list is opened only once the reset page is finishing, so it reads the state after
        // the reset.
        LocalServer.await(reset::isFinishing);
        Intent list = new Intent(app, ImeCikuManActivity.class).putExtra("key", 1);
        ImeCikuManActivity activity = Robolectric.buildActivity(ImeCikuManActivity.class, list).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getListAdapter().getCount());
        // A new process's engine reads its files again.
        AppState.core = null;
        AppState.initCore(app);
        // Summing the counts for arguments 1 and 20 makes a word left under either one fail the
        // test.
        assertEquals(0, AppState.core.PlFindUsWord("", 1) + AppState.core.PlFindUsWord("", 20));
    }
}
