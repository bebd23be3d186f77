package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhraseTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SettingsPagesTest.prepare();
        // A new process: the engine opens in this test's files.
        AppState.core = null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the file name in the chooser that the import page shows. */
    static void choose(String name) {
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.filllist);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (name.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phrasesAreImportedEditedAndExported() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "mine" + AppStrings.suffixes[3]);
        Files.write(source.toPath(), "[work]\nbr=best regards\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 12, "impt5")).setup();
        choose(source.getName());
        assertEquals("installer391", message((AlertDialog) ShadowDialog.getLatestDialog()));

        ImeMyPhraseActivity editor = Robolectric.buildActivity(ImeMyPhraseActivity.class,
                SettingsPagesTest.click((byte) 11, "ci_edit")).setup().get();
        assertEquals(1, editor.phraseList.size());
        editor.onOptionsItemSelected(new RoboMenuItem(11));
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) add.findViewById(android.R.id.custom)).getChildAt(0))
                .getChildAt(1)).setText("home");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, editor.phraseList.size());

        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 11, "expt5")).setup();
        String exported = new String(Files.readAllBytes(new File(AppStrings.filePaths[8]
                + AppStrings.filePaths[19]).toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("br=best regards") && exported.contains("[home]"));
    }

    @Test
    public void userWordsAreImportedAndListedAndAMissingWordListIsToldOnExport() throws Exception {
        // the pages are reached from the launcher's settings
        SettingsPagesTest.launcher();
        File source = new File(Environment.getExternalStorageDirectory(), "words" + AppStrings.suffixes[6]);
        Files.write(source.toPath(), "alpha\nbeta\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 12, "impt1")).setup();
        choose(source.getName());
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("installer42")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("installer422", message((AlertDialog) ShadowDialog.getLatestDialog()));
        // They are exported right away.
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 7, "expt2")).setup();
        assertTrue(read(AppStrings.dictFileNames[2]).contains("beta"));
        // The English words list of the word settings shows them.
        ListActivity words = Robolectric.buildActivity(ImeCikuManActivity.class,
                SettingsPagesTest.click((byte) 5, "CIKULISTPREF20")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ArrayAdapter) words.getListAdapter()).getPosition("beta") >= 0);

        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 7, "expt4")).setup();
        assertEquals(AppStrings.dialogTexts[9], message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    /** The text of a file that an export wrote. */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(AppStrings.filePaths[8] + name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void importedSymbolsAreExportedUntilTheSymbolReset() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "marks" + AppStrings.suffixes[3]);
        Files.write(source.toPath(), "\u2605\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 12, "impt3")).setup();
        choose(source.getName());
        LocalServer.await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message((AlertDialog) ShadowDialog.getLatestDialog()).endsWith("installer44"));
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 7, "expt3")).setup();
        assertEquals("\u2605\n", read(AppStrings.filePaths[49]));

        Activity reset = Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 7, "reset3")).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.await(reset::isFinishing);
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 7, "expt3")).setup();
        assertEquals("", read(AppStrings.filePaths[49]));
    }

    @Test
    public void aWordTheKeyboardLearnedIsExported() throws Exception {
        // The keyboard learns a word on one field and writes what it learned when the next starts;
        // its engine is opened in this test's files (a new process has none yet).
        AppState.core = null;
        ImeService_EPD ime = StartAppTest.startKeyboard(new EditText(app));
        AppState.core.PlAdjustCnWordbyUni("\u4f60\u597d", "nihao", 0);
        StartAppTest.showOn(ime, new EditText(app));

        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 7, "expt2")).setup();
        assertEquals(AppStrings.dialogTexts[52] + "\n" + AppStrings.filePaths[8] + AppStrings.dialogTexts[51],
                message((AlertDialog) ShadowDialog.getLatestDialog()));
        String exported = new String(Files.readAllBytes(new File(AppStrings.filePaths[8]
                + AppStrings.dictFileNames[2]).toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("\u4f60\u597d"));
    }

    @Test
    public void theEditorLeftAndReopenedKeepsWorkingWhenTheOldOneGoes() throws Exception {
        Intent open = SettingsPagesTest.click((byte) 11, "ci_edit");
        ActivityController<ImeMyPhraseActivity> left =
                Robolectric.buildActivity(ImeMyPhraseActivity.class, open).setup().pause().stop();
        ImeMyPhraseActivity editor = Robolectric.buildActivity(ImeMyPhraseActivity.class, open).setup().get();
        left.destroy();
        editor.onOptionsItemSelected(new RoboMenuItem(12));
        assertTrue(editor.deleteMode);
    }
}
