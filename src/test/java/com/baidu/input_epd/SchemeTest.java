package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test builds its pages from the state SettingsPagesTest.prepare leaves: the engine library,
 * the storage folders and a fresh settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SettingsPagesTest.prepare();
    }

    /**
     * Opens the settings sub-page that the "settype" byte selects. Type 2 holds the keyboard and
     * shuangpin entries; type 7 holds the wubi entries.
     */
    private PreferenceActivity page(byte settype) {
        Intent intent = new Intent(app, ImeSubConfigActivity.class).putExtra("settype", settype);
        return Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
    }

    /** Clicks an entry that offers a list of choices and picks item. */
    private static String choose(PreferenceActivity page, String key, int item) {
        // The click opens the list of choices. The item is chosen by its zero-based position.
        page.findPreference(key).performClick(page.getPreferenceScreen());
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, item, item);
        // Idling the main looper lets the pick take effect, so the message dialog that confirms it
        // is shown. That dialog, not the list, is the latest dialog read below.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void shuangpinAndWubiSchemesAreChosen() throws Exception {
        PreferenceActivity keyboard = page((byte) 2);
        // Item 1 is zero-based, so the message names "Scheme 2". The chosen scheme's text is
        // written to spFiles[2], the 26-key scheme file.
        assertEquals("Scheme set to Scheme 2.", choose(keyboard, "sp26", 1));
        assertEquals(1, AppState.getPrefs(app).getInt("SPPrefIndex", -1));
        assertEquals("[sp2_26]\n", read(AppStrings.spFiles[2]));
        // Opening the list again shows the stored index as the checked item.
        keyboard.findPreference("sp26").performClick(keyboard.getPreferenceScreen());
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        // On a fresh settings store the wubi mode entry is disabled.
        assertFalse(page((byte) 7).findPreference("wbmode").isEnabled());
        // The short is set before a new page is built, so the entry is enabled on that page and
        // the choice can be made.
        AppState.prefs.setShort(0xa8, 0x10);
        assertEquals("Wubi mode set to Mixed.", choose(page((byte) 7), "wbmode", 1));
        assertEquals(1, AppState.getPrefs(app).getInt("wbmode", 0));
        // The choice is kept in two places: the shared preference and PrefConfig.wbMode.
        assertEquals(1, PrefConfig.wbMode);
    }

    private static String read(String name) throws Exception {
        // Scheme files are stored in the system folder and read back as GBK.
        return new String(Files.readAllBytes(new File(AppState.sysFilePath + name).toPath()), "GBK");
    }

    /** The text in the scheme editor that key opens. */
    private String edited(PreferenceActivity keyboard, String key) {
        keyboard.findPreference(key).performClick(keyboard.getPreferenceScreen());
        ImeSpEditActivity editor = Robolectric.buildActivity(ImeSpEditActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        return StartAppTest.find(editor.findViewById(android.R.id.content), EditText.class, null).getText().toString();
    }

    @Test
    public void theChosenSchemesAreEditedAndTheEngineIsGivenThem() throws Exception {
        PreferenceActivity keyboard = page((byte) 2);
        // the 9-key scheme is edited once one is chosen
        keyboard.findPreference("spedit6").performClick(keyboard.getPreferenceScreen());
        // Before any 9-key scheme is chosen, the edit entry shows messages[5] instead of opening
        // the editor.
        assertEquals(AppStrings.messages[5], ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        choose(keyboard, "sp10", 1);
        // The editor shows the scheme picked just before: 9-key item 1, then 26-key item 2.
        assertEquals("[sp1_9]\n", edited(keyboard, "spedit6"));
        choose(keyboard, "sp26", 2);
        assertEquals("[sp3_26]\n", edited(keyboard, "spedit2"));

        // The click turns shuangpin on, so the keyboard started next loads a scheme.
        keyboard.findPreference("shuangpin").performClick(keyboard.getPreferenceScreen());
        StartAppTest.startKeyboard(new EditText(app));
        // the board on the field, a fresh install's 26-key board, is given the 26-key scheme
        assertEquals(AppState.sysFilePath + AppStrings.spFiles[2], ReflectionHelpers.getField(AppState.core, "spScheme"));
    }

    @Test
    public void aSchemeIsEditedAndSaved() throws Exception {
        PreferenceActivity keyboard = page((byte) 2);
        keyboard.findPreference("spedit2").performClick(keyboard.getPreferenceScreen());
        Intent edit = shadowOf(app).getNextStartedActivity();
        ImeSpEditActivity editor = Robolectric.buildActivity(ImeSpEditActivity.class, edit).setup().get();
        // In the editor's layout, the EditText is the first child of the content's first child.
        EditText text = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup)
                editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        text.setText("q=iu");
        // The view with id 0 saves the text and finishes the editor.
        editor.findViewById(0).performClick();
        assertTrue(editor.isFinishing());
        // The text is saved exactly as typed, with no header added.
        assertEquals("q=iu", read(AppStrings.spFiles[2]));

        // The same intent is used to reopen the editor, which loads the saved file.
        editor = Robolectric.buildActivity(ImeSpEditActivity.class, edit).setup().get();
        text = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup)
                editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("q=iu", text.getText().toString());
    }
}
