/*
 * Hosts a floating quick-input panel: an EditText plus action buttons that delete, copy, share,
 * search or open settings for the typed or selected text. Typed text and cursor position survive
 * between sessions: saveContent writes them to a private file and preferences, and handleIntent
 * reads them back when the panel reopens. Clipboard changes are recorded by a static listener into
 * preferences (markClipChanged), and handleIntent uses that timestamp and flag to decide whether
 * to schedule a paste hint. The view keeps the clipboard service as an untyped object because API
 * levels below 11 and from 11 on use different ClipboardManager classes. Actions that finish or
 * hide the panel go through FloatWindowManager.
 */
package com.baidu.input.ime.front;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.PrefConfig;
import com.baidu.ModeState;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.layout.store.plugin.PluginInstallListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QuickInputView extends RelativeLayout implements View.OnClickListener, PluginInstallListener {
    /**
     * One listener shared by every instance; it is created on first registration and cleared on
     * unregistration.
     */
    private static Object clipListener = null;
    /**
     * Holds either the legacy text ClipboardManager or the content ClipboardManager depending on
     * SDK level, fetched lazily on first use.
     */
    private Object clipboardManager;
    View deleteButton;
    private View finishButton;
    private View.OnClickListener finishListener;
    View buttonContainer;
    private RotateButton moreButton;
    RelativeLayout root;
    RelativeLayout inputContainer;
    ShoujiHintView hintView;
    View lifeNoteButton;
    EditText inputEdit;
    TextView pasteButton;
    PopupWindow hintPopup;
    private PopupWindow floatPopup;
    Context mContext;
    Animation inAnimation;
    Animation outAnimation;
    float density;
    private SharedPreferences prefs;
    /**
     * Set when the settings screen is launched, so the next saveContent skips resetting the float
     * window state tracker exactly once.
     */
    private boolean settingOpened = false;
    private Animation.AnimationListener inAnimationListener = new ShowHintAnimListener(this);
    private Animation.AnimationListener outAnimationListener = new HideViewAnimListener(this);
    /**
     * Number of remaining paste-hint steps; handleIntent resets it to 4 each time a new clip
     * qualifies for a hint.
     */
    int pasteHintCount = 4;
    boolean pasteHintShowing = false;
    Handler mHandler = new Handler();
    Runnable pasteHintRunnable = new PasteHintRunnable(this);

    public QuickInputView(Context context) {
        this(context, null);
    }

    public QuickInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Inflation into this layout must happen before the findViewById calls that follow.
        LayoutInflater.from(context).inflate(R.layout.front_quick_input, this);
        this.root = (RelativeLayout) findViewById(R.id.root);
        this.inputContainer = (RelativeLayout) findViewById(R.id.input_container);
        this.inputContainer.setOnTouchListener(new ConsumeTouchListener(this));
        // init has to run before setupViews, because it loads prefs and the display density that
        // later code relies on.
        init();
        setupViews();
    }

    /**
     * The icon argument is not used; the dialog icon is always R.drawable.noti. A resource id of
     * -1 omits that button.
     */
    private AlertDialog showConfirmDialog(Context context, int icon, String title, String msg, View customView, int positiveResId, DialogInterface.OnClickListener posetiveListener, int negativeResId, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(msg);
        dlgBuilder.setIcon(R.drawable.noti);
        if (positiveResId != -1) {
            dlgBuilder.setPositiveButton(positiveResId, posetiveListener);
        }
        if (negativeResId != -1) {
            dlgBuilder.setNegativeButton(negativeResId, negativeListener);
        }
        if (customView != null) {
            dlgBuilder.setView(customView);
        }
        AlertDialog ad = dlgBuilder.create();
        Window w = ad.getWindow();
        WindowManager.LayoutParams lay = w.getAttributes();
        // Binding the dialog to this view's window token and a fixed window type lets it appear
        // from a view that is not inside an activity.
        lay.token = getWindowToken();
        lay.type = 1003;
        w.setAttributes(lay);
        // The dialog is built in every case but shown only while the float window content is
        // visible; otherwise it is returned unshown.
        if (FloatWindowManager.getInstance(context).isContentShown()) {
            ad.show();
        }
        return ad;
    }

    @SuppressLint({"NewApi"})
    private void copyText(String copyString) {
        // Empty or null text leaves both the clipboard and the copied-text file unchanged.
        if (!TextUtils.isEmpty(copyString)) {
            if (Build.VERSION.SDK_INT < 11) {
                if (this.clipboardManager == null) {
                    this.clipboardManager = (ClipboardManager) this.mContext.getSystemService("clipboard");
                }
                ((ClipboardManager) this.clipboardManager).setText(copyString);
            } else {
                if (this.clipboardManager == null) {
                    this.clipboardManager = (android.content.ClipboardManager) this.mContext.getSystemService("clipboard");
                }
                ClipData textCd = ClipData.newPlainText("text label", copyString);
                ((android.content.ClipboardManager) this.clipboardManager).setPrimaryClip(textCd);
            }
            // Persisting the copied text lets handleIntent later recognise a clipboard change made
            // by this panel and suppress the paste hint for it.
            writeFile("key_front_quickinput_copied", copyString);
        }
    }

    private void focusAndShowKeyboard(View aView) {
        boolean requstFocusRet = aView.requestFocus();
        // The keyboard is requested only when the view actually accepted focus.
        if (requstFocusRet) {
            InputMethodManager mgr = (InputMethodManager) this.mContext.getSystemService("input_method");
            mgr.showSoftInput(aView, 1);
        }
    }

    final int getClipTextWidth() {
        int clipWidth = this.pasteButton.getWidth();
        // Before layout the button width is 0, so the width of its text at the current text size
        // is measured instead.
        if (clipWidth <= 0) {
            Paint p = new Paint();
            p.setTextSize(this.pasteButton.getTextSize());
            return (int) p.measureText(this.pasteButton.getText().toString());
        }
        return clipWidth;
    }

    private String getSelectedText() {
        String str = null;
        String inputText = getInputText();
        if (!TextUtils.isEmpty(inputText)) {
            int pos1 = this.inputEdit.getSelectionStart();
            int pos2 = this.inputEdit.getSelectionEnd();
            int min = Math.min(pos1, pos2);
            int max = Math.max(pos1, pos2);
            // Selection ends can come in either order; for "hello" with start 3 and end 1, min is
            // 1 and max is 3, giving "el". A collapsed cursor or out-of-range bounds yields null.
            if (min >= 0 && max > min && max <= inputText.length()) {
                str = inputText.substring(min, max);
            }
        }
        return str;
    }

    private String getString(int resId) {
        return this.mContext.getString(resId);
    }

    @SuppressLint({"NewApi"})
    final CharSequence getTextFromClipboard() {
        CharSequence text;
        if (Build.VERSION.SDK_INT < 11) {
            if (this.clipboardManager == null) {
                this.clipboardManager = (ClipboardManager) this.mContext.getSystemService("clipboard");
            }
            // Reading the clipboard clears the new-clip flag, so the same clip does not trigger
            // the paste hint again.
            this.prefs.edit().putBoolean("key_front_clip_new", false).commit();
            ClipboardManager cm = (ClipboardManager) this.clipboardManager;
            text = cm.getText();
        } else {
            if (this.clipboardManager == null) {
                this.clipboardManager = (android.content.ClipboardManager) this.mContext.getSystemService("clipboard");
            }
            this.prefs.edit().putBoolean("key_front_clip_new", false).commit();
            android.content.ClipboardManager cm2 = (android.content.ClipboardManager) this.clipboardManager;
            text = cm2.getText();
        }
        return text;
    }

    final void createPasteButton() {
        this.pasteButton = new TextView(this.mContext);
        this.pasteButton.setTextColor(getResources().getColor(17170443));
        // Padding scales with screen density, so init must have run; at density 2.0 this gives 10
        // pixels on each side.
        int padding = (int) (this.density * 5.0f);
        this.pasteButton.setPadding(padding, 0, padding, 0);
        this.pasteButton.setSingleLine(true);
        this.pasteButton.setBackgroundResource(R.drawable.front_quickinput_paste_btn);
        this.pasteButton.setOnClickListener(new PasteClickListener(this));
    }

    final void dismissPopup() {
        // pasteHintShowing is cleared only when the popup was actually showing.
        if (this.hintPopup != null && this.hintPopup.isShowing()) {
            this.hintPopup.dismiss();
            this.pasteHintShowing = false;
        }
    }

    private void reverseMore() {
        // Only an open button is animated back; a closed one is left alone.
        if (!this.moreButton.isClosed()) {
            this.moreButton.reverse();
        }
    }

    private void syncPluginState() {
        ModeState modes;
        // Acts only when every link in the chain is non-null, configFlags[2] is false and the mode
        // group is 16 or 48; then the candidate state is set and flag 1 is raised.
        if (PrefConfig.capFirstWord && AppState.inputController != null && (modes = AppState.inputController.inputMode) != null && AppState.configFlags != null && !AppState.configFlags[2] && (modes.modeGroup == 16 || modes.modeGroup == 48)) {
            modes.setCandidateState((byte) 1);
            AppState.configFlags[2] = false;
            AppState.configFlags[1] = true;
        }
    }

    @SuppressLint({"NewApi"})
    public static final void registerClipChangedListener(Context context) {
        // Below API 11 there is no clip-change callback, so nothing is registered.
        if (Build.VERSION.SDK_INT >= 11) {
            if (clipListener == null) {
                // Reuses the existing listener object if one exists, so repeated registrations
                // pass the same instance to the clipboard service.
                clipListener = new ClipboardChangeListener(context);
            }
            android.content.ClipboardManager clipMgr = (android.content.ClipboardManager) context.getSystemService("clipboard");
            clipMgr.addPrimaryClipChangedListener((android.content.ClipboardManager.OnPrimaryClipChangedListener) clipListener);
        }
    }

    final void setInputCursor(int pos) {
        String seq = getInputText();
        // Clamps the position to the text length; a saved cursor of 12 on a 10-character text
        // places the cursor at 10.
        if (pos > seq.length()) {
            pos = seq.length();
        }
        this.inputEdit.setSelection(pos);
    }

    final void setInputText(CharSequence seq) {
        // Null or empty input is replaced by the empty string before it reaches setText.
        if (TextUtils.isEmpty(seq)) {
            seq = "";
        }
        this.inputEdit.setText(seq);
        syncPluginState();
    }

    @SuppressLint({"NewApi"})
    public static final void unRegisterClipChangedListener(Context context) {
        if (Build.VERSION.SDK_INT < 11 || clipListener == null) {
            return;
        }
        android.content.ClipboardManager clipMgr = (android.content.ClipboardManager) context.getSystemService("clipboard");
        clipMgr.removePrimaryClipChangedListener((android.content.ClipboardManager.OnPrimaryClipChangedListener) clipListener);
        // Clearing the static field lets the next registration build a fresh listener.
        clipListener = null;
    }

    static void markClipChanged(Context context) {
        long now = System.currentTimeMillis();
        // Records when the clipboard changed and raises the new-clip flag; handleIntent compares
        // this timestamp against a 180000 ms window.
        AppState.getPrefs(context).edit().putLong("key_front_clip_changed_times", now).putBoolean("key_front_clip_new", true).commit();
    }

    private void writeFile(String fileName, String content) {
        FileOutputStream fos = null;
        try {
            // Mode 0 opens the private file for overwriting, so each call replaces the previous
            // content.
            fos = this.mContext.openFileOutput(fileName, 0);
            fos.write(content.getBytes());
        } catch (FileNotFoundException e) {
            // write failures are ignored
        } catch (IOException e2) {
            // write failures are ignored
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    @Override // com.baidu.input.layout.store.plugin.PluginInstallListener
    public void beforePluginInstall(String pluginName) {
        // Hides the float window before a plugin install starts.
        FloatWindowManager.getInstance(this.mContext).hideContent();
    }

    public RelativeLayout getInputContainer() {
        return this.inputContainer;
    }

    public final String getInputText() {
        return this.inputEdit.getText().toString();
    }

    public RelativeLayout getRoot() {
        return this.root;
    }

    public final void handleIntent(Intent flag) {
        // The saved content file is kept, but the copied-text file is deleted right after reading,
        // so its value is compared only on this one open.
        String content = readFileInputContent(this.mContext, "key_front_quickinput_content");
        String copyed = readFileInputContent(this.mContext, "key_front_quickinput_copied");
        this.mContext.deleteFile("key_front_quickinput_copied");
        if (!TextUtils.isEmpty(content)) {
            setInputText(content);
            // The cursor defaults to the end of the restored text when no position was saved.
            setInputCursor(this.prefs.getInt("key_front_quickinput_cursor", content.length()));
        }
        // A hint is considered only in portrait, with a new clip flagged, and a change less than
        // 180000 ms ago; a clip changed 60000 ms ago qualifies, while one changed 200000 ms ago
        // does not.
        if (AppState.isPortrait && this.prefs.getBoolean("key_front_clip_new", false) && System.currentTimeMillis() - this.prefs.getLong("key_front_clip_changed_times", -1L) < 180000) {
            // When the clipboard text equals what this panel copied itself, no hint is shown.
            boolean valid = copyed == null || !TextUtils.equals(copyed, getTextFromClipboard());
            if (valid) {
                this.prefs.edit().putBoolean("key_front_clip_new", false).commit();
                this.pasteHintShowing = true;
                this.pasteHintCount = 4;
                // Removing a pending run first keeps at most one hint sequence queued, starting
                // 1000 ms later.
                this.mHandler.removeCallbacks(this.pasteHintRunnable);
                this.mHandler.postDelayed(this.pasteHintRunnable, 1000L);
            }
        }
        // Resets the more button to closed and re-enables it, since its click handler disables it
        // while animating.
        this.moreButton.close(true);
        this.moreButton.setEnabled(true);
        if (this.moreButton.isClosed()) {
            this.buttonContainer.setVisibility(8);
        } else {
            this.buttonContainer.setVisibility(0);
        }
    }

    public final void init() {
        this.prefs = AppState.getPrefs(this.mContext);
        DisplayMetrics dm = new DisplayMetrics();
        // Only the density is taken from the resources; the DisplayMetrics instance created above
        // is not filled in.
        this.density = getResources().getDisplayMetrics().density;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
            case R.id.btn_finish:
                // Counters are recorded only when the shared prefs object exists; the text-length
                // counter adds the number of characters typed.
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 446);
                    String temp = getInputText();
                    if (!TextUtils.isEmpty(temp)) {
                        AppState.prefs.addCount((short) 440);
                        AppState.prefs.addCountWithValue((short) 442, temp.length());
                    }
                }
                // Content is saved before the finish listener runs; setFinishOnClickListener must
                // have been called, or this call throws.
                saveContent();
                dismissPopup();
                this.finishListener.onClick(v);
                return;
            case R.id.btn_delete:
                String input = getInputText();
                // Empty input skips the dialog entirely and only dismisses the hint popup.
                if (!TextUtils.isEmpty(input)) {
                    if (AppState.prefs != null) {
                        AppState.prefs.addCount((short) 444);
                    }
                    int pos1 = this.inputEdit.getSelectionStart();
                    int pos2 = this.inputEdit.getSelectionEnd();
                    int min = Math.min(pos1, pos2);
                    int max = Math.max(pos1, pos2);
                    // Without a proper selection the user is asked to clear all text; otherwise
                    // only the characters from min to max are removed after confirmation.
                    if (min < 0 || max <= min || max > input.length()) {
                        showConfirmDialog(this.mContext, R.drawable.icon, "", getString(R.string.front_quickinput_delete_all_warning), null, R.string.bt_confirm, new ClearInputClickListener(this), R.string.bt_cancel, new CancelDialogListener(this));
                    } else {
                        showConfirmDialog(this.mContext, R.drawable.icon, "", getString(R.string.front_quickinput_delete_warning), null, R.string.bt_confirm, new DeleteRangeClickListener(this, min, max), R.string.bt_cancel, new DismissDialogListener(this));
                    }
                }
                dismissPopup();
                return;
            case R.id.btn_setting:
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 466);
                }
                // Marks the settings launch so the following saveContent keeps the float window
                // state tracker as it is.
                this.settingOpened = true;
                ImeIntentFactory.launchAction(this.mContext, (byte) 55, null);
                dismissPopup();
                reverseMore();
                return;
            case R.id.btn_baidu:
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 460);
                }
                String input2 = getInputText();
                if (!TextUtils.isEmpty(input2)) {
                    String selectText = getSelectedText();
                    // A non-empty selection takes priority over the whole text, and an empty field
                    // shows a failure toast instead of launching.
                    if (!TextUtils.isEmpty(selectText)) {
                        ImeIntentFactory.launchAction(this.mContext, (byte) 53, selectText);
                    } else {
                        ImeIntentFactory.launchAction(this.mContext, (byte) 53, input2);
                    }
                } else {
                    Toast.makeText(this.mContext, R.string.front_quickinput_baidu_fail, 0).show();
                }
                dismissPopup();
                reverseMore();
                return;
            case R.id.btn_share:
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 458);
                }
                String input3 = getInputText();
                if (!TextUtils.isEmpty(input3)) {
                    String selectText2 = getSelectedText();
                    if (!TextUtils.isEmpty(selectText2)) {
                        ImeIntentFactory.launchAction(this.mContext, (byte) 57, selectText2);
                    } else {
                        ImeIntentFactory.launchAction(this.mContext, (byte) 57, input3);
                    }
                } else {
                    Toast.makeText(this.mContext, R.string.front_quickinput_share_fail, 0).show();
                }
                dismissPopup();
                reverseMore();
                return;
            case R.id.btn_copy:
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 456);
                }
                String input4 = getInputText();
                if (!TextUtils.isEmpty(input4)) {
                    String selectText3 = getSelectedText();
                    // Copy prefers the selection as well, and each toast names which of the two
                    // was copied.
                    if (!TextUtils.isEmpty(selectText3)) {
                        copyText(selectText3);
                        Toast.makeText(this.mContext.getApplicationContext(), R.string.float_quickinput_copy_selected_content_suceesd, 0).show();
                    } else {
                        copyText(input4);
                        Toast.makeText(this.mContext.getApplicationContext(), R.string.float_quickinput_copy_content_suceesd, 0).show();
                    }
                } else {
                    Toast.makeText(this.mContext, R.string.front_quickinput_copy_fail, 0).show();
                }
                dismissPopup();
                reverseMore();
                return;
        }
    }

    public void onConfigureChaned(Configuration config) {
        // A configuration change drops the float popup and the hint view so they are not left at
        // stale positions.
        if (this.floatPopup != null) {
            this.floatPopup.dismiss();
            this.floatPopup = null;
        }
        removeHint();
    }

    @Override // com.baidu.input.layout.store.plugin.PluginInstallListener
    public void onPluginInstallFinish(String pluginName) {
    }

    public String readFileInputContent(Context context, String fileName) {
        FileInputStream fis = null;
        String ret = null;
        try {
            fis = context.openFileInput(fileName);
            // The buffer is sized by available() and filled with one read; any missing file or I/O
            // error makes the method return null.
            int len = fis.available();
            byte[] buffer = new byte[len];
            fis.read(buffer);
            ret = new String(buffer);
        } catch (FileNotFoundException e) {
            // missing file yields null
        } catch (IOException e2) {
            // read errors yield null
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                }
            }
        }
        return ret;
    }

    public final void removeHint() {
        if (this.hintView != null) {
            // The hint is detached, released and nulled, so calling this again does nothing.
            this.root.removeView(this.hintView);
            this.hintView.release();
            this.hintView = null;
        }
    }

    public final void saveContent() {
        String input = getInputText();
        int size = input.length();
        // The cursor is stored only for a collapsed selection; with 10 characters and a selection
        // from 2 to 5 the saved cursor is 10.
        int cursorPos = this.inputEdit.getSelectionStart() == this.inputEdit.getSelectionEnd() ? this.inputEdit.getSelectionStart() : size;
        writeFile("key_front_quickinput_content", input);
        this.prefs.edit().putInt("key_front_quickinput_cursor", cursorPos).commit();
        if (!this.settingOpened) {
            FloatWindowManager.getInstance(this.mContext).getStateTracker().reset();
        }
        // The skip flag applies to one save only and is cleared here.
        this.settingOpened = false;
        if (this.floatPopup != null) {
            this.floatPopup.dismiss();
        }
        removeHint();
    }

    public void setFinishOnClickListener(View.OnClickListener listener) {
        this.finishListener = listener;
    }

    public final void setupViews() {
        this.deleteButton = findViewById(R.id.btn_delete);
        this.finishButton = findViewById(R.id.btn_finish);
        this.buttonContainer = findViewById(R.id.btn_container);
        this.moreButton = (RotateButton) findViewById(R.id.bt_more);
        this.deleteButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_baidu).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        this.lifeNoteButton = findViewById(R.id.btn_lifenote);
        this.lifeNoteButton.setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        this.inAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.float_right_in);
        this.inAnimation.setAnimationListener(this.inAnimationListener);
        this.outAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.float_right_out);
        this.outAnimation.setAnimationListener(this.outAnimationListener);
        // The more button calls these listeners at the end of its close and open animations to
        // start the panel's in and out animations.
        this.moreButton.setCloseEndClickListener(new StartShowAnimClickListener(this));
        this.moreButton.setOpenEndClickListener(new StartHideAnimClickListener(this));
        this.inputEdit = (EditText) findViewById(R.id.input);
        this.inputEdit.addTextChangedListener(new InputTextWatcher(this));
        // Layout-change listeners exist only from API 11 on, so older devices skip the
        // delete-button layout callback.
        if (Build.VERSION.SDK_INT >= 11) {
            this.deleteButton.addOnLayoutChangeListener(new ButtonLayoutListener(this));
        }
    }

    public void showSoftKeyboard() {
        focusAndShowKeyboard(this.inputEdit);
    }
}
