package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.BoardTouchPanel;
import com.baidu.CandidateView3;
import com.baidu.KeyLayout;
import com.baidu.KeyboardViewsTest;
import com.baidu.PhraseStore;
import com.baidu.input.ime.editor.EditorDataStore;
import com.baidu.input.network.StandInServer;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.EngineStandIn;
import com.baidu.input.pub.LocalServer;
import com.baidu.input.pub.PrefStore;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The typing jobs through the keyboard service as the system drives it: taps on the keyboard
 * view at a key's rectangle, candidates from the engine stand-in, text in a real text field.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {

    private static final int SPACE = 0xf0000 | 38, ENTER = 0xf0000 | 39, DELETE = 0xf0000 | 36,
            LAYOUT = 0xf0000 | 3;

    private EditText field;
    private ImeService_EPD ime;

    /**
     * A text field in an activity, with the keyboard of a fresh install shown on it (pinyin and
     * English on their 26-key boards), and the pref flags given switched on.
     */
    private void startOn(int inputType, int... flags) throws Exception {
        startOnBoards(17, inputType, flags);
    }

    /** As startOn, with the sub type byte of pinyin and English (16 for their 9-key boards). */
    private void startOnBoards(int types, int inputType, int... flags) throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(host.get());
        field.setInputType(inputType);
        host.get().setContentView(field);
        field.requestFocus();
        host.windowFocusChanged(true);
        AppState.prefs = new PrefStore(true);
        AppState.prefs.setData(128, types);
        AppState.prefs.setData(129, types);
        ime = StartAppTest.createKeyboard();
        for (int flag : flags) {
            AppState.prefs.setFlag(flag, true);
        }
        StartAppTest.showOn(ime, field);
    }

    /** Taps the key whose code is code, as a finger does, and lets the screen draw a frame. */
    private void tap(int code) {
        BoardTouchPanel board = ime.keyboardView.keyboard;
        int i = 1;
        while (board.keys[i].defaultValue != code) {
            i++;
        }
        tapAt(ime.keyboardView, board.keys[i].bounds.centerX(), board.keys[i].bounds.centerY());
    }

    /** A tap at (x, y) on view, and a frame drawn. */
    private void tapAt(View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View window = ime.getWindow().getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            tap(c);
        }
    }

    @Test
    public void keysBecomeACandidateThatSpaceCommitsAndDeleteAndEnterEditTheField() throws Exception {
        startOn(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        type("nih");
        assertEquals("nih", field.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(field.getText()));
        assertEquals("nih", AppState.stringTable.value);
        tap(DELETE);
        assertEquals("ni", field.getText().toString());
        assertEquals("ni", AppState.stringTable.value);
        tap(SPACE);
        assertEquals("ni", field.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
        tap(DELETE);
        assertEquals("n", field.getText().toString());
        tap(ENTER);
        assertEquals("n\n", field.getText().toString());
        tap(SPACE);
        assertEquals("n\n ", field.getText().toString());
    }

    @Test
    public void theBoardOfTheLayoutKeyShowsTheCandidatesOfItsKeys() throws Exception {
        startOnBoards(16, InputType.TYPE_CLASS_TEXT);
        assertEquals(10, ime.keyboardView.keyboard.keyType);
        tap(LAYOUT);
        assertEquals(11, ime.keyboardView.keyboard.keyType);
        type("nihao");
        touchCandidate(60);
        assertEquals("nihao", field.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
    }

    @Test
    public void englishShiftNumberAndSymbolKeysSwitchTheBoard() throws Exception {
        startOn(InputType.TYPE_CLASS_TEXT);
        tap(0xf0000 | 15);
        assertEquals(17, ime.imeSettings.currentMode);
        assertEquals(6, ime.keyboardView.keyboard.keyType);
        type("ok");
        tap(0xf0000 | 10);
        assertEquals(7, ime.keyboardView.keyboard.keyType);
        type("o");
        assertEquals(6, ime.keyboardView.keyboard.keyType);
        type("k");
        tap(0xf0000 | 6);
        assertEquals(49, ime.imeSettings.currentMode);
        assertEquals(8, ime.keyboardView.keyboard.keyType);
        type("12");
        assertEquals("okOk12", field.getText().toString());
        tap(0xf0000 | 4);
        assertEquals(6, ime.keyboardView.keyboard.keyType);
        tap(0xf0000 | 15);
        assertEquals(33, ime.imeSettings.currentMode);
        assertEquals(11, ime.keyboardView.keyboard.keyType);
        tap(0xf0000 | 1);
        assertEquals(2, ime.imeSettings.pendingState);
        assertTrue(ime.popupView.isShowing());
        ime.popupView.draw(new Canvas(Bitmap.createBitmap(320, 212, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void typedSymbolsAreCountedByBoardAndStoredAtShutdown() throws Exception {
        // The usage records that the phrase store keeps (pref flags 1812 and 1822).
        startOn(InputType.TYPE_CLASS_TEXT, 1812, 1822);
        tap(0xf0000 | 6);
        type("@.@");
        assertEquals("@.@", field.getText().toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // Read back from the file as the next start does; by board type 8, the number board.
        assertEquals("@\t2\n.\t1\n", new PhraseStore().readStrings()[8].toString());
    }

    @Test
    public void aFreshInstallHasPinyinAndEnglishAndTheKeyboardsTypeButtonsSwitchBetweenThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.prefs = new PrefStore(true);
        EngineStandIn.install(app);
        Robolectric.buildActivity(ImeMainConfigActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        ActivityController<ImeGuiderActivity> guide = Robolectric.buildActivity(ImeGuiderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The guide's link to the input types: the built-in pinyin and English are installed and
        // chosen, so the pair may be saved as it is.
        guide.get().findViewById(R.id.kmselect).performClick();
        Activity list = Robolectric.buildActivity(ImeInputChooserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        List<Button> buttons = new ArrayList<Button>();
        collectButtons(list.getWindow().getDecorView(), buttons);
        int chosen = 0;
        for (Button b : buttons) {
            chosen += b instanceof CheckBox && ((CheckBox) b).isChecked() ? 1 : 0;
        }
        assertEquals(2, chosen);
        Button save = StartAppTest.find(list.getWindow().getDecorView(), Button.class, list.getString(R.string.bt_save));
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(list.isFinishing());

        // With the types chosen there, the guide's last button ends it.
        MainConfigTest.enableKeyboard(app);
        guide.windowFocusChanged(true);
        guide.get().findViewById(R.id.finishsetting).performClick();
        assertTrue(guide.get().isFinishing());
        field = new EditText(app);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        ime = StartAppTest.startKeyboard(field);
        assertEquals(33, ime.imeSettings.currentMode);
        KeyboardViewsTest.tapTool(ime, 3842);
        assertEquals(17, ime.imeSettings.currentMode);
        KeyboardViewsTest.tapTool(ime, 3841);
        assertEquals(33, ime.imeSettings.currentMode);
    }

    @Test
    public void doublePinyinSwitchedOnInTheSettingsGivesTheEngineTheSchemeFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainConfigTest.enableKeyboard(app);
        AppState.prefs.setFlag(2484, true);
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        main.findPreference("virtual").performClick(main.getPreferenceScreen());
        PreferenceActivity page = Robolectric.buildActivity(ImeSubConfigActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        page.findPreference("shuangpin").performClick(page.getPreferenceScreen());
        startOn(InputType.TYPE_CLASS_TEXT);
        assertEquals(AppState.sysFilePath + AppStrings.spFiles[2],
                ReflectionHelpers.getField(AppState.core, "spScheme"));
    }

    @Test
    public void theListEditorSavesTheEditedBoardListForItsInputType() throws Exception {
        // The 9-key pinyin board's list, beside its keys, as the screen shows it: its first entry
        // is held.
        startOnBoards(16, InputType.TYPE_CLASS_TEXT);
        View window = ime.getWindow().getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888)));
        KeyLayout list = ime.keyboardView.keyboard.candidateInfo;
        int x = list.keyOffset[0] + list.keySize[0] / 2;
        int y = list.keyOffset[1] + list.keySize[1] / 2;
        long t = SystemClock.uptimeMillis();
        ime.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ime.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", field.getText().toString());
        // The keyboard hides and the service opens the editor on the board's list.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImeListEditorActivity.class.getName(), intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(ImeListEditorActivity.class, intent).setup().get();
        EditText lines = (EditText) editor.findViewById(R.id.editor);
        assertEquals(String.join("\n", ime.keyboardView.keyboard.candidateList), lines.getText().toString());
        lines.setText("ab\ncd");
        editor.findViewById(R.id.ok).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("ab", "cd"), Arrays.asList(EditorDataStore.loadEntry((byte) 32)));
        // Back on the field, the board lists the edited entries.
        StartAppTest.showOn(ime, field);
        assertEquals(Arrays.asList("ab", "cd"), Arrays.asList(ime.keyboardView.keyboard.candidateList));
    }

    @Test
    public void theListEditorOpenedInANewProcessKeepsTheLongListOfAnotherBoard() throws Exception {
        startOn(InputType.TYPE_CLASS_TEXT);
        String[] long32 = new String[11000];
        Arrays.fill(long32, "abc");
        EditorDataStore.saveEntry((byte) 32, String.join("\n", long32));
        // The system brings the editor back after the app's process was ended.
        ReflectionHelpers.setStaticField(EditorDataStore.class, "dataLoaded", false);
        ReflectionHelpers.setStaticField(EditorDataStore.class, "data", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeListEditorActivity.class)
                .putExtra("langtype", 16).putExtra("label", new String[] {"ab"});
        Activity editor = Robolectric.buildActivity(ImeListEditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.editor)).setText("ef\ngh");
        editor.findViewById(R.id.ok).performClick();
        assertEquals(Arrays.asList(long32), Arrays.asList(EditorDataStore.loadEntry((byte) 32)));
        assertEquals(Arrays.asList("ef", "gh"), Arrays.asList(EditorDataStore.loadEntry((byte) 16)));
    }

    @Test
    public void aLetterKeyOfAHardwareKeyboardSwitchesToHardwareInputOnADeviceThatReportsNoKeys() throws Exception {
        startOn(InputType.TYPE_CLASS_TEXT);
        assertEquals(0, AppState.hardkeyMode);
        // The key goes on to the field, and the keyboard takes hardware input from then on.
        assertFalse(ime.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(2, AppState.netMode);
    }

    @Test
    public void eachFieldGetsTheBoardOfItsTypeAsFocusMovesBetweenFields() throws Exception {
        startOn(InputType.TYPE_CLASS_TEXT);
        assertEquals(11, ime.keyboardView.keyboard.keyType);
        int[][] boards = {
            {InputType.TYPE_CLASS_NUMBER, 8}, {InputType.TYPE_CLASS_PHONE, 8},
            {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 19},
            {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, 19},
            {InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 19},
            {InputType.TYPE_CLASS_TEXT, 11}};
        for (int[] board : boards) {
            EditText next = new EditText(field.getContext());
            next.setInputType(board[0]);
            StartAppTest.showOn(ime, next);
            assertEquals("input type " + board[0], board[1], ime.keyboardView.keyboard.keyType);
        }
    }

    @Test
    public void enterOnAFieldWithAnEditorActionPerformsTheAction() throws Exception {
        final int[] action = {0};
        startOn(InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_GO);
        field.setOnEditorActionListener((view, id, event) -> {
            action[0] = id;
            return true;
        });
        StartAppTest.showOn(ime, field);
        tap(ENTER);
        assertEquals(EditorInfo.IME_ACTION_GO, action[0]);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aTappedCandidateIsCommittedAndAHeldOneOpensItsActionDialog() throws Exception {
        startOn(InputType.TYPE_CLASS_TEXT);
        type("nih");
        touchCandidate(60);
        assertEquals("nih", field.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));

        // A word the user taught the engine earlier may be deleted from the candidate's menu.
        AppState.core.PlAdjustCnWordbyUni("ni", "ni", 0);
        type("ni");
        touchCandidate(1000);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ni", shadowOf(menu).getTitle().toString());
        assertEquals(1, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type("ni");
        assertEquals("ni", AppState.stringTable.value);
        assertEquals(0, AppState.stringTable.attr & CoreString.ATTR_CAN_DEL);
    }

    @Test
    public void withCloudInputOnWifiTheTypedSpellingIsAskedOfTheQueryServer() throws Exception {
        // The pinyin query server's stand-in, on the port the code names.
        try (DatagramSocket udp = new DatagramSocket(4040, InetAddress.getByName("127.0.0.1"))) {
            udp.setSoTimeout(10000);
            StandInServer.onWifi(RuntimeEnvironment.getApplication());
            // Cloud input on Wi-Fi; the other settings as they come.
            AppState.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("YUNSHURU", "1").commit();
            startOn(InputType.TYPE_CLASS_TEXT);
            type("zhongguo");
            // The query waits until the typing has rested for 250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            DatagramPacket query = new DatagramPacket(new byte[1024], 1024);
            udp.receive(query);
            StringBuilder text = new StringBuilder();
            for (int i = 12; i < query.getLength(); i++) {
                text.append((char) ((query.getData()[i] ^ 0xad) & 0xff));
            }
            assertTrue(text.toString(), text.toString().startsWith("input=zhongguo\t"));
        }
    }

    @Test
    public void theSymbolKeyListsTheSymbolsImportedInTheSettingsAndATapTypesOne() throws Exception {
        // Two symbols imported in the settings; the engine opens in this test's files.
        SettingsPagesTest.prepare();
        AppState.core = null;
        File source = new File(Environment.getExternalStorageDirectory(), "marks" + AppStrings.suffixes[3]);
        Files.write(source.toPath(), "\u2605\n\u2606\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 12, "impt3")).setup();
        // the import says "busy" while another background job runs: the user picks when none does
        LocalServer.await(com.baidu.BackgroundTask::isIdle);
        PhraseTest.choose(source.getName());
        LocalServer.await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && PhraseTest.message((AlertDialog) ShadowDialog.getLatestDialog()).endsWith("installer44"));

        startOn(InputType.TYPE_CLASS_TEXT);
        tap(0xf0000 | 1);
        CandidateView3 list = ime.popupView;
        assertTrue(list.isShowing());
        Canvas shot = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(shot);
        assertEquals(2, shadowOf(shot).getTextHistoryCount());
        assertEquals("\u2605", shadowOf(shot).getDrawnTextEvent(0).text);
        tapAt(list, 128, 32);
        assertEquals("\u2605", field.getText().toString());
    }

    @Test
    public void aTypedContactNameOffersTheContactsNumberFromItsCandidateMenu() throws Exception {
        // The contact imported from the launcher's word lists; the engine opens in this test's files.
        SettingsPagesTest.prepare();
        AppState.core = null;
        Robolectric.setupContentProvider(SettingsPagesTest.ContactsStandIn.class, ContactsContract.AUTHORITY);
        SettingsPagesTest.launcher();
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsPagesTest.click((byte) 5, "impt_contact")).setup();
        LocalServer.await(() -> AppState.core.PlCtGetCount("wangfang") > 0);

        startOn(InputType.TYPE_CLASS_TEXT);
        type("wangfang");
        touchCandidate(1000);
        // The held candidate's menu: delete, then the contact entry.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(field.getText().toString(), field.getText().toString().endsWith(" 13800000001"));
    }

    /** Presses the first candidate on the board's candidate strip for ms milliseconds. */
    private void touchCandidate(long ms) {
        long t = SystemClock.uptimeMillis();
        ime.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 16, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ime.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 20, 16, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectButtons(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
