/*
 * Draws the soft keyboard's current page and routes each touch to the candidate bar, the keys or
 * the mini-map buttons. Pages are cached by type in pages, built on demand by switchPage (usually
 * through loadPageForState) and made current in keyboard, after which setupPage wires the
 * candidate bar, sublist and handwriting panel to that page. Calling setPendingMode before a
 * switch records the outgoing page, and reset then starts a timed slide that drawContent renders
 * until it ends. onMeasure and the setters only raise flags (pendingPopup, pendingTouchUpdate,
 * pendingRepaint, overlayVisible) that the next drawContent consumes. Much state is shared through
 * the static AppState and the inherited playbackState and modeState.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

public final class BoardView extends BaseKeyboardView {
    /**
     * Type of the page being slid out; drawContent draws pages[transitionFrom] only while it is 0
     * or more, and it is set to -1 when a slide ends or is stopped.
     */
    private byte transitionFrom;
    /**
     * Set when drawContent re-shows the handwriting panel; while it is true, a touch taken by the
     * candidate bar clears inputController.dragging and configFlags[8]. setupPage, reset,
     * setEventEnabled and setOverlayVisible clear it.
     */
    private boolean pendingReload;
    private boolean overlayVisible;
    /**
     * Raised by onMeasure while modeState has a pending state; the next drawContent shows the
     * popup view if the state is still pending.
     */
    private boolean pendingPopup;
    /**
     * Raised by onMeasure while the handwriting popup is showing, so the next drawContent calls
     * refreshPopup to place it for the new size.
     */
    private boolean pendingRepaint;
    /**
     * Raised by onMeasure; the next drawContent refreshes candidates and hot letters under the
     * same conditions that raised it.
     */
    private boolean pendingTouchUpdate;
    /**
     * 0 means no slide is running; the sign chooses which way the two pages move in drawContent.
     */
    private byte transitionDirection;
    /**
     * Slide direction requested by setPendingMode; reset moves it into transitionDirection and
     * clears it.
     */
    public byte pendingMode;
    private long transitionStartTime;
    private int transitionDuration;
    public boolean showRemindDialog;
    /** Cleared by EditorPopup when it closes; true while a popup holds the board's touches. */
    public boolean holdPopup;
    private Paint paint;
    /**
     * One slot per page type, 0 to 20, including 19 and 20, which only loadPageForState produces;
     * slots stay null until switchPage needs them.
     */
    private BoardTouchPanel[] pages;
    /**
     * Current page; null before the first switchPage and after destroy or onRelease.
     */
    public BoardTouchPanel keyboard;
    public CandidateView candidateBar;
    public TouchPanel inputController;
    public HandwritingStroke eventHandler;
    public FloatingCandidateView gestureHandler;
    public InlineEditor writePad;

    public BoardView(ImeService_EPD service) {
        super(service, (byte) 1);
        this.pages = new BoardTouchPanel[21];
        setFocusable(true);
    }

    /**
     * Sets playbackState.screenChanged to whether going from lastType to screenState counts as a
     * change of screen, and always stores screenState as the new lastType. The same type, the
     * pairs 4/5 and 6/7 in either order, and a previous type of 21 or more give false; any other
     * change gives true. Example: lastType 4 and screenState 5 give false, lastType 4 and
     * screenState 6 give true.
     */
    private final void applyScreenState(byte screenState) {
        boolean isTransition = true;
        if (screenState != this.playbackState.lastType) {
            if (this.playbackState.lastType < 21) {
                switch (this.playbackState.lastType) {
                    case 4:
                        if (screenState == 5) {
                            isTransition = false;
                            break;
                        }
                        break;
                    case 5:
                        if (screenState == 4) {
                            isTransition = false;
                            break;
                        }
                        break;
                    case 6:
                        if (screenState == 7) {
                            isTransition = false;
                            break;
                        }
                        break;
                    case 7:
                        if (screenState == 6) {
                            isTransition = false;
                            break;
                        }
                        break;
                }
            } else {
                isTransition = false;
            }
            this.playbackState.screenChanged = isTransition;
            this.playbackState.lastType = screenState;
            return;
        }
        isTransition = false;
        this.playbackState.screenChanged = isTransition;
        this.playbackState.lastType = screenState;
    }

    /**
     * Draws the candidate bar only when it is docked (candPosType below 2) and has height; setting
     * dismissed here is what lets onTouchEvent test touches against the bar. While stepAnim
     * reports more steps another frame is requested, and once it finishes modifier 1 is cleared.
     */
    private final void drawCandidatePanel(Canvas canvas) {
        if (this.candidateBar != null && AppState.candPosType < 2 && this.candidateBar.boardArea.height() > 0) {
            this.dismissed = true;
            this.candidateBar.draw(canvas);
            if (this.candidateBar.stepAnim()) {
                postInvalidate();
            } else {
                this.playbackState.setModifier((byte) 1, false);
            }
        }
    }

    /**
     * Event 0 is a press, 1 a release and any other value a move; the key event is marked dirty
     * only during moves.
     */
    private final void dispatchTouch(int event, int x, int y, int historySize) {
        switch (event) {
            case 0:
                BoardTouchPanel.keyEvent.dirty = false;
                this.keyboard.onTouchDown(x, y);
                // Feedback gets -1 when the press lands on the candidate area, so no key sound or
                // vibration is chosen, otherwise the index of the key under the finger.
                FeedbackFactory.getCurrentFeedback().setEnabled(this.keyboard.candidateTouching ? -1 : this.keyboard.getCurrentKeyIndex());
                // A sliding gesture must not start the long-press timer; a normal press arms it
                // for the key under the finger.
                if (this.keyboard.slideMode) {
                    cancelHold();
                    break;
                } else {
                    startHold(getHoldKey());
                    break;
                }
            case 1:
                BoardTouchPanel.keyEvent.dirty = false;
                this.keyboard.onTouchUp(x, y);
                // The release clears the editor hint and any running hold.
                this.editorController.setHint(null);
                cancelHold();
                break;
            default:
                BoardTouchPanel.keyEvent.dirty = true;
                this.keyboard.onTouchMove(x, y, historySize);
                break;
        }
        // Any content in the handwriting stroke handler restarts the trail count.
        if (this.eventHandler != null && !this.eventHandler.isEmpty()) {
            this.trailCount = 0;
        }
    }

    /**
     * This method prepares the page just assigned to keyboard. It must run after keyboard is set, because
     * reset and the list setup read it.
     */
    private final void setupPage() {
        // A new page starts with no handwriting re-show or touch refresh outstanding.
        this.pendingReload = false;
        this.pendingTouchUpdate = false;
        this.keyboard.init();
        reset();
        // Handwriting setup is skipped while configFlags[42] is set.
        if (!AppState.configFlags[42]) {
            initInput();
        }
        if (this.hasSublist) {
            // For kind 1 in modeGroup 16, configFlags 46 or 40 select the URL list and 28 the
            // password list, checked in that order; with none set the lists stay as they are.
            // Other kinds clear both lists.
            if (this.playbackState.kind == 1) {
                if (this.modeState.modeGroup == 16) {
                    if (AppState.configFlags[46]) {
                        this.keyboard.candidateList = getResources().getStringArray(R.array.LISTURL);
                        this.keyboard.candidateListAlt = this.keyboard.candidateList;
                    } else if (AppState.configFlags[40]) {
                        this.keyboard.candidateList = getResources().getStringArray(R.array.LISTURL);
                        this.keyboard.candidateListAlt = this.keyboard.candidateList;
                    } else if (AppState.configFlags[28]) {
                        this.keyboard.candidateList = getResources().getStringArray(R.array.LISTPSWD);
                        this.keyboard.candidateListAlt = this.keyboard.candidateList;
                    }
                }
            } else {
                this.keyboard.candidateList = null;
                this.keyboard.candidateListAlt = null;
            }
            // Restores the remembered selection; mode 50 instead restores the index kept in
            // preference 1702.
            if (this.modeState.softState == 3 && AppState.currentIndex != -1) {
                this.sublist.forceSelectedIndex(AppState.currentIndex);
            }
            if (this.modeState.currentMode == 50) {
                this.sublist.forceSelectedIndex(AppState.prefs.getData(1702));
            }
            this.sublist.scrollToSelected();
        }
        updateMiniMap();
        // The height at setup is what drawContent clips to and onMeasure reports, until the next
        // setupPage.
        AppState.lastSoftH = AppState.boardH;
        this.active = true;
    }

    /**
     * The bitwise & of the two booleans is true only when both are set; modeGroup 16 always gives
     * false.
     */
    private final boolean canUseCiku() {
        boolean can = PrefConfig.softInput & this.playbackState.cikuAllowed;
        return (this.modeState != null && this.modeState.modeGroup == 16) ? false : can;
    }

    private final void showCikuRemindDialog() {
        // Does nothing while another dialog is showing, so at most one dialog is shown at a time.
        if (AppState.alertDialog == null || !AppState.alertDialog.isShowing()) {
            View view = this.editorController.service.getLayoutInflater().inflate(R.layout.internet_connect_remind_dialog, null);
            ((TextView) view.findViewById(R.id.ciku_checkbox_info)).setVisibility(8);
            TextView tvTip = (TextView) view.findViewById(R.id.ciku_remind_info);
            tvTip.setText(R.string.remind_user);
            tvTip.setTextSize(17.0f);
            CheckBox cbTip = (CheckBox) view.findViewById(R.id.ciku_checkbox);
            cbTip.setText(R.string.update_ciku_dialog_checkbox);
            ((TextView) view.findViewById(R.id.tv_cancel)).setOnClickListener(new RemindCancelListener(this, cbTip));
            ((TextView) view.findViewById(R.id.tv_confirm)).setOnClickListener(new ConfirmClickListener2(this, cbTip));
            AppState.alertDialog = new AlertDialog.Builder(this.editorController.service).create();
            Window window = AppState.alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is attached to the board's window; this window type needs that window's
            // token.
            lp.token = getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            // The custom content is set after show, once the dialog's window has been set up, so
            // it replaces the built-in alert layout.
            AppState.alertDialog.show();
            AppState.alertDialog.setContentView(view);
        }
    }

    /**
     * Binds the new page's candidate bar and sublist to the view and the editor controller, then
     * starts a slide if one was requested.
     */
    private final void reset() {
        this.dismissed = false;
        this.candidateBar = this.keyboard.candidateScroller;
        this.paint = new Paint();
        setSublist(this.keyboard.candidateList2);
        this.editorController.setSublist(this.sublist);
        FeedbackFactory.getCurrentFeedback().prepare(getContext());
        if (this.pendingMode != 0) {
            this.transitionDirection = this.pendingMode;
            this.pendingMode = (byte) 0;
            this.playbackState.setModifier((byte) 2, true);
            this.transitionStartTime = System.currentTimeMillis();
            // The slide lasts 340 ms plus 60 ms scaled by selfScale; with selfScale 1.0 it lasts
            // 400 ms. Modifier 2 stays set until drawContent or stopSwitching ends the slide.
            this.transitionDuration = 340 + ((int) (60.0f * AppState.selfScale));
        }
        this.pendingReload = false;
    }

    /**
     * Type 0 toggles the mini-map mode between 1 and 2 (0 also goes to 1; any other mode is kept)
     * and mirrors the mini-map box across the screen width. Type 1 counts the use, fires action 40
     * and reopens the editor popup with handler 16. Any other type does nothing.
     */
    private final void setMiniMode(int type) {
        switch (type) {
            case 0:
                byte mode = MiniMapLayout.getMiniMapMode();
                switch (mode) {
                    case 0:
                    case 2:
                        mode = 1;
                        break;
                    case 1:
                        mode = 2;
                        break;
                }
                // With screenW 1080, left 100 and right 400, the values passed are 680 and 980.
                MiniMapLayout.applyLayout(AppState.screenW - MiniMapLayout.getRight(), MiniMapLayout.getScaleRatio(), AppState.screenW - MiniMapLayout.getLeft(), MiniMapLayout.getBottom());
                MiniMapLayout.setMiniMapMode(mode);
                BoardTouchPanel.keyEventOut.setKeyState(124);
                return;
            case 1:
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 470);
                }
                AppState.imeService.inputController.dispatchAction(40);
                AppState.editor.dismiss();
                AppState.prefs.setFlag(2515, false);
                AppState.editor.setPopupHandler((byte) 16);
                AppState.editor.show(AppState.imeService.keyboardView);
                return;
            default:
                return;
        }
    }

    /**
     * Frees the cached page of that type; an empty slot is left alone. The type must be 0 to 20 or
     * the array access throws.
     */
    public final void releasePage(byte type) {
        if (this.pages[type] != null) {
            this.pages[type].clean();
            this.pages[type] = null;
        }
    }

    public final boolean isModeActive(byte mode) {
        return BoardSkin.themeMode == 3;
    }

    /**
     * True builds the handwriting panel, its stroke handler, the floating candidate view and the
     * inline editor, first refreshing the handwriting config when the core file is present. False
     * cleans and drops the panel and stroke handler, resets the inline editor when configFlags[39]
     * is set and clears configFlags[37]; gestureHandler and writePad are kept.
     */
    public final void setEventEnabled(boolean z) {
        if (z) {
            Context context = getContext();
            if (AppState.hasCoreFile()) {
                AppState.updateHandWritingConfig(0);
            }
            this.inputController = new TouchPanel(context);
            this.eventHandler = this.inputController.getEventHandler();
            this.gestureHandler = new FloatingCandidateView(this);
            this.writePad = new InlineEditor(AppState.imeService.inputController);
        } else {
            if (this.inputController != null) {
                this.inputController.clean();
                this.inputController = null;
            }
            this.eventHandler = null;
            if (this.writePad != null && AppState.configFlags[39]) {
                this.writePad.reset();
            }
            AppState.configFlags[37] = false;
        }
        this.pendingReload = false;
    }

    public final void setOverlayVisible(boolean z) {
        if (this.inputController != null) {
            this.inputController.hideKeyboardPanel(z);
        }
        this.pendingReload = false;
        // The flag makes the next drawContent call refreshPopup.
        this.overlayVisible = z;
    }

    @Override // com.baidu.BaseKeyboardView
    protected final void drawContent(Canvas canvas) {
        if (AppState.netMode != 1) {
            return;
        }
        if (this.keyboard != null) {
            if (ImeStateChecker.isFlagEnabled()) {
                this.editorController.updateLayout();
            }
            if (this.transitionDirection == 0) {
                if (this.playbackState.kind == 1 && hasVisibleSublist()) {
                    setFirstLoad(false);
                    setNeedStickScrollBar(true);
                    // Schedules the scroll bar to be hidden 1500 ms after the first draw of a
                    // visible sublist.
                    postDelayed(this.scrollHider, 1500L);
                }
                this.keyboard.draw(canvas, this.paint, 0);
                this.dismissed = false;
                drawCandidatePanel(canvas);
                if (this.playbackState.kind == 1) {
                    if (scrollSublistDown() || scrollSublistUp()) {
                        // While the sublist is still scrolling, the next frame is requested 15 ms
                        // later.
                        postInvalidateDelayed(15);
                    } else {
                        if (canScrollSublist()) {
                            setFirstLoad(false);
                            removeCallbacks(this.scrollHider);
                            postDelayed(this.scrollHider, 1500L);
                        }
                        this.playbackState.setModifier((byte) 3, false);
                    }
                }
                if (AppState.alertDialog == null || !AppState.alertDialog.isShowing()) {
                    // A symbol view suspended while a dialog was up (see RemindCancelListener) is
                    // resumed on the first frame drawn without a dialog.
                    if (this.playbackState.pendingCount > 0) {
                        if (this.editorController.symbolView != null) {
                            this.editorController.symbolView.resume();
                        }
                        this.playbackState.pendingCount = 0;
                    }
                } else {
                    this.playbackState.setModifier((byte) 6, false);
                }
                if ((this.overlayVisible || this.pendingRepaint) && this.inputController != null) {
                    this.overlayVisible = false;
                    this.pendingReload = true;
                    this.pendingRepaint = false;
                    refreshPopup();
                }
                // The remind dialog is shown once per request and never after preference 2438 has
                // been set by its checkbox.
                if (!AppState.prefs.getFlag(2438) && this.showRemindDialog) {
                    this.showRemindDialog = false;
                    showCikuRemindDialog();
                }
            } else {
                // Fills with opaque black so the gap between the two sliding pages is not left
                // undrawn.
                canvas.drawColor(-16777216);
                long currentTime = System.currentTimeMillis();
                int dist = AppState.boardR - AppState.boardL;
                int offset;
                if (currentTime - this.transitionStartTime >= this.transitionDuration) {
                    this.transitionDirection = (byte) 0;
                    this.playbackState.setModifier((byte) 2, false);
                    this.transitionFrom = (byte) -1;
                    offset = dist;
                } else {
                    // Offset is elapsed time over duration times the board width: width 1000,
                    // duration 400 and 100 ms elapsed give 250. When the time is up, the offset is
                    // the full width and the slide state is cleared.
                    offset = (int) (currentTime - this.transitionStartTime) * dist / this.transitionDuration;
                }
                // Each frame shortens the remaining duration by 15 ms, so the slide ends sooner
                // the more frames are drawn.
                this.transitionDuration -= 15;
                // For a positive direction the old page is drawn shifted right by offset in the
                // strip from boardL plus offset to boardR; for a negative one it is shifted left
                // and clipped to the strip from boardL to boardL plus width plus offset.
                if (this.transitionDirection < 0) {
                    offset = 0 - offset;
                    canvas.clipRect((float) AppState.boardL, 0.0f, (AppState.boardL + dist) + offset, (float) AppState.lastSoftH, Region.Op.REPLACE);
                } else {
                    canvas.clipRect((float) (AppState.boardL + offset), 0.0f, AppState.boardR, (float) AppState.lastSoftH, Region.Op.REPLACE);
                }
                if (this.transitionDirection != 0 && this.transitionFrom >= 0) {
                    this.pages[this.transitionFrom].draw(canvas, this.paint, offset);
                }
                // The new page sits one board width behind the old one: with offset 250 and width
                // 1000 it is drawn at -750 in the strip from boardL to boardL plus 250, or, in the
                // negative direction, at 750 in the strip from boardL plus 750 to boardR.
                if (this.transitionDirection < 0) {
                    offset += dist;
                    canvas.clipRect((float) (AppState.boardL + offset), 0.0f, AppState.boardR, (float) AppState.lastSoftH, Region.Op.REPLACE);
                } else {
                    offset -= dist;
                    canvas.clipRect((float) AppState.boardL, 0.0f, (AppState.boardL + dist) + offset, (float) AppState.lastSoftH, Region.Op.REPLACE);
                }
                this.keyboard.draw(canvas, this.paint, offset);
                // In mini-map mode the two strips left and right of the board are joined into one
                // clip and repainted with the skin.
                if (AppState.miniMapMode > 0 && BoardSkin.boardH > 0) {
                    canvas.clipRect(0.0f, 0.0f, (float) AppState.boardL, (float) AppState.lastSoftH, Region.Op.REPLACE);
                    canvas.clipRect((float) AppState.boardR, 0.0f, (float) AppState.boardW, (float) AppState.lastSoftH, Region.Op.UNION);
                    BoardSkin.drawAt(canvas, (Paint) null, 0, (byte) 1);
                }
                drawCandidatePanel(canvas);
                this.editorController.update();
            }
            if (!this.modeState.hasPending() && AppState.miniMapMode > 0) {
                drawMiniMap(canvas, this.paint, AppState.lastSoftH, true);
            }
            // Masking with 18 keeps bits 2 and 16; only bit 2 without bit 16 refreshes the list
            // state, so flags 2 refresh and 18 do not. In every other case a deferred popup is
            // shown if a state is still pending.
            if ((this.playbackState.redrawFlags & 18) == 2) {
                this.editorController.refreshListState();
            } else if (this.pendingPopup) {
                this.pendingPopup = false;
                if (this.modeState.hasPending()) {
                    this.editorController.service.popupView.showPopup(this, false);
                }
            }
            if (this.pendingTouchUpdate) {
                this.pendingTouchUpdate = false;
                if (AppState.configFlags[4] && (this.modeState.hasPending() || AppState.miniMapMode > 0)) {
                    if (this.playbackState.cikuEnabled) {
                        this.editorController.refreshCandidates();
                    }
                    setCandidateText(this.editorController.composingStr);
                }
            }
            if (AppState.themeChanged) {
                this.editorController.refreshSkin();
            }
        }
    }

    /**
     * Works only when the board has height and the page has hot letters enabled. Null or empty
     * text resets the hot letters and, for modeIndex 3 and up, redraws the board; other text
     * refreshes them from the string.
     */
    public final void setCandidateText(String str) {
        if (AppState.lastSoftH > 0 && this.keyboard != null && this.keyboard.hotLetterEnabled) {
            if (str == null || str.length() == 0) {
                BoardTouchPanel.resetHotLetters();
                if (this.modeState != null && this.modeState.modeIndex >= 3) {
                    update();
                    return;
                }
                return;
            }
            BoardTouchPanel.refreshHotLetters(str);
        }
    }

    @Override // com.baidu.BaseKeyboardView
    protected final boolean canHandleTouch(int x, int y) {
        if (this.keyboard != null) {
            this.keyboard.clearKeySelection();
            BoardTouchPanel.keyEvent.reset();
        }
        return true;
    }

    /**
     * Without a current page no slide can be drawn, so the request is dropped. Must be called
     * before switchPage, because the current page's type is stored as the page to slide out.
     */
    public final void setPendingMode(int mode) {
        if (this.keyboard == null) {
            this.pendingMode = (byte) 0;
            return;
        }
        this.pendingMode = (byte) mode;
        this.transitionFrom = this.keyboard.keyType;
    }

    @Override // com.baidu.BaseKeyboardView
    public boolean hasVisibleSublist() {
        if (this.modeState.currentMode == 50) {
            return false;
        }
        return super.hasVisibleSublist();
    }

    @Override // com.baidu.BaseKeyboardView
    protected final ElementData getHoldKey() {
        return this.keyboard == null ? null : this.keyboard.getCurrentKeyItem();
    }

    public final byte getScreenType() {
        return this.keyboard == null ? (byte) 0 : this.keyboard.layoutInfo.mode;
    }

    public final ModeState getStat() {
        return this.modeState;
    }

    /**
     * Returns the largest top among keys with a nonzero defaultValue and bounds, that is the one
     * lowest on screen, or -1 when there is none; tops 300 and 420 give 420.
     */
    public final int getTop4BottomKey() {
        int keyTop = -1;
        if (this.keyboard != null && this.keyboard.keys != null) {
            for (ElementData myKey : this.keyboard.keys) {
                if (myKey != null && myKey.defaultValue != 0) {
                    if (myKey.bounds != null && myKey.bounds.top > keyTop) {
                        keyTop = myKey.bounds.top;
                    }
                }
            }
        }
        return keyTop;
    }

    /**
     * Builds a page on first use by its type: 0, 3, 8, 9, 14, 19, 20 and any other type not listed
     * fall to a plain BoardTouchPanel. With update set, the layout priority and input state are
     * committed before the page becomes current.
     */
    public final void switchPage(byte type, boolean update) {
        if (this.pages[type] == null) {
            switch (type) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 10:
                    this.pages[type] = new EnglishInputHandler(type);
                    break;
                case 3:
                case 8:
                case 9:
                case 14:
                default:
                    this.pages[type] = new BoardTouchPanel(type);
                    break;
                case 6:
                case 7:
                    this.pages[type] = new AutoFixLayer(type);
                    break;
                case 11:
                case 15:
                case 16:
                case 17:
                    this.pages[type] = new KeyMapLayer(type);
                    break;
                case 12:
                case 13:
                    this.pages[type] = new TipLayer(type);
                    break;
                case 18:
                    this.pages[type] = new EmojiPanel(type);
                    break;
            }
        }
        if (update) {
            AppState.defaultLayoutType = this.pages[type].layoutInfo.priority == 0;
            this.modeState.commitInputState(this.editorController);
        }
        setFirstLoad(true);
        // keyboard must be set before setupPage, which reads it throughout.
        this.keyboard = this.pages[type];
        setupPage();
    }

    /** Drops the key selection and the key event of the current page, as a new touch does. */
    public final void resetState() {
        canHandleTouch(0, 0);
    }

    /**
     * Takes down what the board shows of itself while hardware keys are used: a running hold, a
     * slide transition and the handwriting panel.
     */
    public final void hide() {
        cancelHold();
        stopSwitching();
        setOverlayVisible(false);
    }

    public final void clearMiniModeHints() {
        if (this.keyboard != null) {
            this.keyboard.clearKeySelection();
        }
        // Mini-map button highlights are cleared only in mini-map modes 1 and 2.
        if (AppState.miniMapMode == 1 || AppState.miniMapMode == 2) {
            this.miniMapVisible[0] = false;
            this.miniMapVisible[1] = false;
        }
    }

    /**
     * Shows the handwriting panel in the mode of the input method (its modeIndex), or places it
     * again once the board has changed size.
     */
    public final void refreshPopup() {
        if (this.inputController != null) {
            this.inputController.showMode(this.modeState.modeIndex, true);
        }
    }

    /**
     * Empties the current page's list and scrolls it back to the start.
     */
    public final void flushLists() {
        if (this.keyboard != null && this.keyboard.candidateList2 != null) {
            this.keyboard.candidateList2.reset();
            this.keyboard.candidateList2.setOffset(0);
        }
    }

    public final void destroy() {
        // The pending scroll-bar hider is removed so it cannot run on a torn-down view, and hot
        // letters are released while keyboard still points to the page.
        removeCallbacks(this.scrollHider);
        if (this.keyboard != null) {
            this.keyboard.releaseHotLetters();
        }
        for (byte n = 0; n < 21; n = (byte) (n + 1)) {
            releasePage(n);
        }
        this.keyboard = null;
    }

    /**
     * Maps the mode state to a page type and makes that page current. The screen-change flag is
     * computed from the raw state code, before the remaps below change it.
     */
    public final void loadPageForState() {
        removeCallbacks(this.scrollHider);
        byte type = this.modeState.getStateCode(false);
        applyScreenState(type);
        if (AppState.altLayoutEnabled && AppState.configFlags[14] && this.modeState.modeGroup == 32) {
            type = 15;
        }
        // With any of the flags that also pick the URL or password list in setupPage, types 6 and
        // 7 are replaced by 19 and 20.
        if (AppState.configFlags[46] || AppState.configFlags[28] || AppState.configFlags[40]) {
            if (type == 6) {
                type = 19;
            } else if (type == 7) {
                type = 20;
            }
        }
        // The page of type 18 is freed whenever another page is loaded, so it is rebuilt each time
        // it is needed.
        if (type != 18) {
            releasePage((byte) 18);
        }
        // Input state is committed only when no state is pending.
        boolean commit = !this.modeState.hasPending();
        switchPage(type, commit);
        KeyMapper.detectActiveSlot(this.modeState.currentMode);
        // The tracker is recreated after the page, since mode 50 uses single-touch tracking.
        createTouchHandler();
    }

    /**
     * Handwriting applies only when no state is pending, modeIndex is nonzero and handwriting is
     * not disabled. Its panel is built once, guarded by handwriteInited, and reused afterwards.
     */
    public final void initInput() {
        if (!this.modeState.hasPending() && this.modeState.modeIndex != 0 && !AppState.handwritingDisabled) {
            if (!this.playbackState.handwriteInited) {
                this.playbackState.handwriteInited = true;
                setEventEnabled(true);
                AppState.bdChars = getResources().getStringArray(R.array.BDchar);
                AppState.fhChars = getResources().getStringArray(R.array.FHchar);
            }
            setOverlayVisible(true);
            // At modeIndex 3 and up the candidate dictionary follows canUseCiku and the panel
            // takes touches unless configFlags[1] is set; other nonzero modes use no dictionary
            // and always take touches.
            if (this.modeState.modeIndex >= 3) {
                this.playbackState.cikuEnabled = canUseCiku();
                if (!AppState.configFlags[1]) {
                    this.inputController.setTouchable(true);
                    return;
                } else {
                    this.inputController.setTouchable(false);
                    return;
                }
            }
            this.playbackState.cikuEnabled = false;
            this.inputController.setTouchable(true);
            return;
        }
        this.playbackState.cikuEnabled = canUseCiku();
        // Outside handwriting, the panel is hidden only if it was ever built.
        if (this.playbackState.handwriteInited) {
            setOverlayVisible(false);
        }
    }

    public final void clearInput() {
        if (this.inputController != null) {
            this.inputController.getEventHandler().clearBuffers(true);
        }
    }

    public final void tapCenter() {
        // Replays a press at the tracker's current point; without one nothing happens.
        Point point = this.touchTracker.getCurrentPoint(this.touchTracker.activePointers);
        if (point != null) {
            dispatchTouch(0, point.x, point.y, 0);
            this.editorController.update();
        }
    }

    /**
     * True when the current page draws the skin background itself under its keys, so the board
     * bitmap is rendered without it.
     */
    public final boolean hasSharedBackground() {
        return this.keyboard != null && BoardSkin.skins[this.keyboard.keyIndex] != null;
    }

    /**
     * True while a slide transition between two pages is running.
     */
    public final boolean isSwitching() {
        return this.transitionDirection != 0;
    }

    /**
     * Ends a running slide transition at once, leaving the new page in place.
     */
    public final void stopSwitching() {
        this.transitionDirection = (byte) 0;
        this.transitionFrom = (byte) -1;
        this.playbackState.setModifier((byte) 2, false);
    }

    /**
     * True when the candidate bar floats above the board (position type 2) instead of being part
     * of it.
     */
    public final boolean isFloating() {
        return this.candidateBar != null && AppState.candPosType == 2;
    }

    public final boolean isGameMode() {
        return BoardSkin.themeMode == 3;
    }

    public final void createTouchHandler() {
        // Mode 50 tracks a single pointer; every other mode uses the default tracker.
        if (this.modeState.currentMode == 50) {
            this.touchTracker = new SingleTouchTracker();
        } else {
            this.touchTracker = new TouchTracker();
        }
    }

    @Override // android.view.View
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from AppState, not from the measure specs.
        setMeasuredDimension(AppState.boardW, AppState.lastSoftH);
        if (AppState.configFlags[4] && (this.modeState.hasPending() || AppState.miniMapMode > 0)) {
            this.pendingTouchUpdate = true;
        }
        if (this.modeState.hasPending()) {
            this.pendingPopup = true;
        }
        // The guard stops repeated measures from posting another frame while a re-show is already
        // queued.
        if (this.inputController != null && this.inputController.isPopupShowing() && !this.pendingRepaint) {
            this.pendingRepaint = true;
            postInvalidate();
        }
        this.playbackState.setModifier((byte) 5, false);
    }

    @Override // com.baidu.BaseKeyboardView
    protected final void onRelease() {
        this.keyboard = null;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent event) {
        boolean changed;
        if (AppState.netMode != 1) {
            return false;
        }
        if (this.modeState.hasPending() || AppState.lastSoftH <= 0) {
            return true;
        }
        int x = this.touchTracker.getStartPoint(this.touchTracker.activePointers).x;
        int y = this.touchTracker.getStartPoint(this.touchTracker.activePointers).y;
        int action = this.touchTracker.action;
        this.keyboard.slideMode = this.touchTracker.handled;
        this.keyboard.slideDirection = this.touchTracker.activePointers;
        // In cursor-move mode, multi-finger touches are ignored; a release commits, clears the
        // hints and releases the keys at (-1, -1), and any other action moves the cursor by x.
        if (this.playbackState.cursorMoveMode) {
            if (this.touchTracker.activePointers > 1) {
                return true;
            }
            if (action == 1) {
                this.editorController.commitKey((ElementData) null, true, false);
                clearMiniModeHints();
                dispatchTouch(1, -1, -1, 0);
            } else {
                this.editorController.moveCursor(x);
            }
            invalidate();
            return true;
        }
        // while a mini map button is highlighted, the keys get no touches
        boolean procByMiniMode = AppState.miniModeGap > 0 && this.miniMapVisible != null && (this.miniMapVisible[0] || this.miniMapVisible[1]);
        // Touches are tested against the docked candidate bar only when the bar was drawn this
        // frame, no mini-map button is highlighted, and the page is neither touching candidates
        // nor slidable.
        if (!procByMiniMode && this.dismissed && !this.keyboard.candidateTouching && !this.keyboard.isSlidable()) {
            // The test area is the 8 by 8 box above and to the right of the touch: a touch at
            // (100, 50) tests (100, 42) to (108, 50).
            Rect clip = new Rect(x, y - 8, x + 8, y);
            if (Rect.intersects(this.candidateBar.boardArea, clip)) {
                if (this.touchTracker.activePointers > 1) {
                    return true;
                }
                switch (action) {
                    case 1:
                        // After a drag of the candidates, the release only resets the bar instead
                        // of picking a candidate.
                        if (AppState.candidateDragged) {
                            this.candidateBar.reset(false, false);
                            changed = false;
                            break;
                        } else {
                            changed = this.candidateBar.onPointerUp(x, y);
                            if (changed) {
                                clearMiniModeHints();
                                break;
                            }
                        }
                        break;
                    default:
                        if (!AppState.candidateDragged) {
                            changed = this.candidateBar.onTouch(x, y, this.touchTracker.getCurrentPoint(this.touchTracker.activePointers).x);
                            break;
                        } else {
                            changed = false;
                            break;
                        }
                    case 0:
                        AppState.candidateDragged = false;
                        changed = this.candidateBar.onPointerDown(x, y);
                        if (changed) {
                            FeedbackFactory.getCurrentFeedback().setEnabled(-1);
                            break;
                        }
                        break;
                }
                // For a bar that is not at position 0 every touch in its area is taken, so the
                // keys below never see it.
                if (AppState.candPosType != 0) {
                    changed = true;
                }
            } else {
                // A touch outside the bar ends any press the bar holds; the keys are skipped only
                // while playback is running.
                this.candidateBar.onPointerUp(-1, -1);
                changed = this.playbackState.isPlaying();
            }
        } else {
            changed = false;
        }
        if (changed) {
            if (this.pendingReload) {
                this.inputController.dragging = false;
                AppState.configFlags[8] = false;
            }
            BoardTouchPanel.keyEvent.reset();
        } else {
            // When the bar did not take the touch, touches with more than two pointers are
            // dropped.
            if (this.touchTracker.activePointers > 2) {
                return true;
            }
            if (!procByMiniMode) {
                // Moves are replayed for each tracked pointer up to maxPointers, with
                // slideDirection set to the pointer's 1-based number.
                if (action == 2) {
                    for (int i = 1; i <= Math.min(this.touchTracker.trackedPointers, this.touchTracker.maxPointers); i++) {
                        this.keyboard.slideDirection = i;
                        x = this.touchTracker.getStartPoint(i).x;
                        y = this.touchTracker.getStartPoint(i).y;
                        dispatchTouch(action, x, y, event.getHistorySize());
                    }
                } else {
                    dispatchTouch(action, x, y, 0);
                }
            }
            if (AppState.miniMapMode > 0) {
                // Mini-map buttons react only to single-finger touches when the mini map is shown
                // and the page has no pending input.
                if (this.miniMapVisible[2] && this.touchTracker.activePointers == 1 && !this.keyboard.hasPendingInput()) {
                    switch (action) {
                        default:
                            this.miniMapVisible[0] = false;
                            this.miniMapVisible[1] = false;
                            Rect rect = new Rect();
                            // The hit margin is 20 scaled by appScale, so 30 px at appScale 1.5;
                            // button rectangles are stored from the board's bottom, so their y
                            // values are flipped against boardH.
                            int h = (int) (20.0f * AppState.appScale);
                            for (int i2 = 0; i2 < 2; i2++) {
                                rect.left = this.miniMapRects[i2].left;
                                rect.right = this.miniMapRects[i2].right;
                                rect.top = AppState.boardH - this.miniMapRects[i2].top;
                                rect.bottom = AppState.boardH - this.miniMapRects[i2].bottom;
                                if (x > rect.left - h && x < rect.right + h && y > rect.top - h && y < rect.bottom + h) {
                                    this.miniMapVisible[i2] = true;
                                    break;
                                }
                            }
                            break;
                        case 1:
                            // A release triggers the button that was highlighted, then clears both
                            // highlights.
                            if (this.miniMapVisible[0]) {
                                setMiniMode(0);
                            } else if (this.miniMapVisible[1]) {
                                setMiniMode(1);
                            }
                            this.miniMapVisible[0] = false;
                            this.miniMapVisible[1] = false;
                            break;
                    }
                } else {
                    this.miniMapVisible[0] = false;
                    this.miniMapVisible[1] = false;
                }
            }
        }
        if (this.touchTracker.handled) {
            this.trailCount = 0;
            this.trailFade = 0;
        }
        this.editorController.update();
        return true;
    }

    public final void setListItems(String[] stringArray) {
        if (this.keyboard != null) {
            this.keyboard.setListItems(stringArray);
        }
    }

    /**
     * Redraws unless drawing is locked or bit 1 of redrawFlags is set, but always plays feedback
     * for the resolved key.
     */
    public final void update() {
        if (!this.playbackState.drawLocked && (this.playbackState.redrawFlags == 0 || (this.playbackState.redrawFlags & 1) == 0)) {
            invalidate();
        }
        FeedbackFactory.getCurrentFeedback().playFeedback(getContext(), resolveKeyIndex());
    }
}//BoardView
