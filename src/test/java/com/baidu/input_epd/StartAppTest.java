package com.baidu.input_epd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.BoardTouchPanel;
import com.baidu.ElementData;
import com.baidu.input.ime.editor.CandidateActionDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the system does: the application, the keyboard service with
 * its input view on a text field, and the launcher activity; prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Starts the keyboard service and shows it on field, the way the system's input method
     * manager drives it: create, window token, bindInput, startInput, showSoftInput.
     */
    public static ImeService_EPD startKeyboard(EditText field) throws Exception {
        return showOn(createKeyboard(), field);
    }

    /** Creates the keyboard service as the system does when the input method is bound. */
    public static ImeService_EPD createKeyboard() throws Exception {
        EngineStandIn.install(RuntimeEnvironment.getApplication());
        // A new process starts without the dialogs, popup and notice queue (whose context has the
        // earlier test's files folder) that an earlier test's keyboard left in the static state
        // (Robolectric keeps statics from test to test).
        AppState.alertDialog = null;
        AppState.editor = null;
        AppState.sharedQueue = null;
        ReflectionHelpers.setStaticField(CandidateActionDialog.class, "instance", null);
        return Robolectric.buildService(ImeService_EPD.class).create().get();
    }

    /**
     * Shows the created keyboard on field as the input method manager does when the field gets
     * focus; again for each field that gets focus later.
     */
    public static ImeService_EPD showOn(ImeService_EPD ime, EditText field) {
        // What the input method manager fills in for the focused view.
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = field.getContext().getPackageName();
        info.fieldId = field.getId();
        InputMethod im = (InputMethod) ime.onCreateInputMethodInterface();
        if (ReflectionHelpers.getField(ime, "mToken") == null) {
            // The system attaches the keyboard's window context to a display area before it hands
            // over the window token, once; Robolectric's window manager leaves that step out.
            ReflectionHelpers.setField(ReflectionHelpers.getField(ime, "mController"),
                    "mAttachedToDisplayArea", 1);
            im.attachToken(new Binder());
        }
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, info);
        im.showSoftInput(0, null);
        shadowOf(Looper.getMainLooper()).idle();
        return ime;
    }

    @Test
    public void startsTheApplicationTheKeyboardOnATextFieldAndTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ImeApplication);
        System.out.println("application: " + app.getClass().getName());

        EditText field = new EditText(app);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        ImeService_EPD ime = startKeyboard(field);
        assertTrue(ime.keyboardView.isShown());
        assertTrue(ime.keyboardView.getHeight() > 0);
        System.out.println("keyboard service " + ime.getClass().getName() + ", input view:");
        print(ime.getWindow().getWindow().getDecorView(), "  ");
        BoardTouchPanel board = ime.keyboardView.keyboard;
        StringBuilder keys = new StringBuilder("  keys:");
        for (int i = 1; i < board.keys.length; i++) {
            ElementData key = board.keys[i];
            keys.append(' ').append(label(key.defaultValue)).append('@').append(key.bounds.toShortString());
        }
        System.out.println(keys);
        Bitmap shot = Bitmap.createBitmap(ime.keyboardView.getWidth(),
                ime.keyboardView.getHeight(), Bitmap.Config.ARGB_8888);
        ime.keyboardView.draw(new Canvas(shot));

        Activity launcher = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        assertNotNull(launcher.getWindow().getDecorView());
        System.out.println("launcher activity " + launcher.getClass().getName() + ":");
        print(launcher.getWindow().getDecorView(), "  ");
    }

    @Test
    public void theKeyboardStartsWithAToolOrderAnOlderVersionKeptWithOneTool() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the older version's record 1 of its data file: one tool key (3845), then the end mark
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), AppStrings.dataFiles[1]));
        out.write(new byte[] {1, 2, 0, 0x0F, 0x05, -1});
        out.close();

        ImeService_EPD ime = startKeyboard(new EditText(app));
        assertTrue(ime.keyboardView.isShown());
        assertArrayEquals(new short[] {3845, 3848, 3849}, AppState.keySequence.getKeys());
    }

    /** A key's code as its label: the character, or F and the action number of a function key. */
    private static String label(int code) {
        return (code & 0xf0000) == 0xf0000 ? "F" + (code & 0xffff) : String.valueOf((char) code);
    }

    /** The first view under root of the type (and with the text, when one is given). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x"
                    + view.getHeight() + text);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
