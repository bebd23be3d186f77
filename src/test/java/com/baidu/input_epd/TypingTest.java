package com.baidu.input_epd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.baidu.BoardTouchPanel;
import com.baidu.KeyMapper;
import com.baidu.PhraseStore;
import com.baidu.input.pub.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        // What the first-run guide stores for pinyin (ImeGuiderActivity); the 26-key board (bit 1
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
        tap(SPACE);
        assertEquals("nih", field.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
        tap(DELETE);
        assertEquals("ni", field.getText().toString());
        tap(ENTER);
        assertEquals("ni\n", field.getText().toString());
        tap(SPACE);
        assertEquals("ni\n ", field.getText().toString());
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
}
