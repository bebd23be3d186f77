package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.BoardTouchPanel;
import com.baidu.KeyMapper;
import com.baidu.PhraseStore;
import com.baidu.input.ime.editor.EditorDataStore;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;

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

/**
 * The typing jobs through the keyboard service as the system drives it: taps on the keyboard
 * view at a key's rectangle, candidates from the engine stand-in, text in a real text field.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {

    private static final int SPACE = 0xf0000 | 38, ENTER = 0xf0000 | 39, DELETE = 0xf0000 | 36;

    private EditText field;
    private ImeService_EPD ime;

    /**
     * A text field in an activity, with the keyboard shown on it; pinyin on the 26-key board, and
     * the pref flags given switched on.
     */
    private void startOn(int inputType, int... flags) throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(host.get());
        field.setInputType(inputType);
        host.get().setContentView(field);
        field.requestFocus();
        host.windowFocusChanged(true);
        ime = StartAppTest.createKeyboard();
        // What the first-run guide stores for pinyin (ImeGuiderActivity); the 26-key board (bit 0
        // of the portrait slot) for pinyin (slot 0) and English (slot 1).
        KeyMapper.updateSlotFlags(0);
        AppState.prefs.setData(128, AppState.prefs.getData(128) | 1);
        AppState.prefs.setData(129, AppState.prefs.getData(129) | 1);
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
        int x = board.keys[i].bounds.centerX(), y = board.keys[i].bounds.centerY();
        long t = SystemClock.uptimeMillis();
        ime.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ime.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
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
    public void theInputTypeListSavesTheTwoChosenTypesForTheKeyboard() throws Exception {
        ime = StartAppTest.createKeyboard();
        // As the settings page opens it for the portrait board (SettingsPrefController).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeInputChooserActivity.class)
                .putExtra("title", "types").putExtra("isLand", false);
        Activity list = Robolectric.buildActivity(ImeInputChooserActivity.class, intent).setup().get();
        List<Button> buttons = new ArrayList<Button>();
        collectButtons(list.getWindow().getDecorView(), buttons);
        List<CheckBox> rows = new ArrayList<CheckBox>();
        Button save = null;
        for (Button b : buttons) {
            if (b instanceof CheckBox) {
                rows.add((CheckBox) b);
            } else if (b.getText().equals(list.getString(R.string.bt_save))) {
                save = b;
            }
        }
        assertEquals(5, rows.size());
        rows.get(0).performClick();
        rows.get(1).performClick();
        save.performClick();
        assertTrue(list.isFinishing());
        // Pinyin (type 0) is the portrait default, and the keyboard shows it.
        assertEquals(33, AppState.prefs.getData(158));
        EditText text = new EditText(list);
        StartAppTest.showOn(ime, text);
        assertEquals(33, ime.imeSettings.currentMode);
        assertEquals(11, ime.keyboardView.keyboard.keyType);
    }

    @Test
    public void theListEditorSavesTheEditedBoardListForItsInputType() throws Exception {
        ime = StartAppTest.createKeyboard();
        // As the service opens it when the board's list is to be edited (onWindowHidden).
        Intent intent = new Intent(ime, ImeListEditorActivity.class).putExtra("langtype", 32)
                .putExtra("label", new String[] {"ab", "cd"});
        Activity editor = Robolectric.buildActivity(ImeListEditorActivity.class, intent).setup().get();
        EditText lines = (EditText) editor.findViewById(R.id.editor);
        assertEquals("ab\ncd", lines.getText().toString());
        lines.append("\nef");
        editor.findViewById(R.id.ok).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("ab", "cd", "ef"),
                Arrays.asList(EditorDataStore.loadEntry((byte) 32)));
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
