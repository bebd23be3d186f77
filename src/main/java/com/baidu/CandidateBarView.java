/*
 * Draws the pending composition text above the candidate list and turns taps on it into cursor
 * moves, inside a PopupWindow that is anchored to the keyboard view. init() loads colours, sizes
 * and skin bitmaps. layoutText() sizes the bar into the shared AppState.inputBarW and
 * AppState.inputBarH and, in edit mode, fills wrappedLines. draw() hands off to drawBar, which
 * calls drawSingleLine or drawMultiLine. Touches change inputEditor.cursor, switch
 * AppState.configFlags[45] on or off and refresh the keyboard view. run() does three jobs, chosen
 * by redrawPending and pressStartTime: a deferred popup move, the 600 ms cursor blink, and the
 * repeat of a held arrow.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Composition bar above the candidates. It draws the pending input text as one line, or, in edit
 * mode (AppState.configFlags[45] with an editable inline composition), as wrapped lines with a movable
 * cursor, step arrows and an exit button. It also acts as its own Runnable for cursor blinking,
 * press-and-hold repeat and deferred popup updates.
 */
final public class CandidateBarView extends View implements Runnable {
    /**
     * Drawn in place of the hidden part when one line of text is wider than the bar; ellipsisWidth
     * caches its measured width plus one pixel.
     */
    private static final String ELLIPSIS = "..";
    /**
     * When a highlighted segment starts with this character, the character is drawn outside the
     * highlight background and tiles.
     */
    private static final char QUOTE_CHAR = '\'';

    // Values of pressedButton
    private static final int PRESS_IDLE = 0;
    /**
     * Armed by a press on the text; on release the tap places the cursor and, outside edit mode,
     * turns edit mode on.
     */
    private static final int PRESS_TEXT = 1;
    /**
     * Armed by the hot area at the bar's top-right corner, which is hit-tested only while
     * exitBarVisible; on release edit mode ends.
     */
    private static final int PRESS_EXIT = 2;
    /**
     * Armed by exitButtonRect, the right half of the arrow pair; on release the cursor steps
     * forward unless a long press already repeated the step.
     */
    private static final int PRESS_NEXT = 3;
    /**
     * Armed by exitHotRect, the left half of the arrow pair; on release the cursor steps backward
     * under the same long-press rule.
     */
    private static final int PRESS_PREV = 4;
    /**
     * Armed by cursorRect, the area of the highlighted segment; on release the last edit is
     * undone.
     */
    private static final int PRESS_HIGHLIGHT = 5;

    /**
     * The keyboard view. It anchors the popup, its height sets the popup's vertical offset and how
     * many lines fit, and its update() refreshes the candidates.
     */
    private BoardView inputWindow;
    /**
     * The shared composition state; this view reads and writes its cursor field directly.
     */
    private CandidateManager inputEditor;

    /**
     * When 0, drawBar paints backgroundStyle instead of a filled rectangle; otherwise it is the
     * fill colour and the halo colour of outlined text.
     */
    private int backgroundColor;
    /**
     * Derived from backgroundColor through the palette. It colours the text before the cursor and
     * the body of outlined text.
     */
    private int textColor;
    /**
     * Main text colour. When it is 0, drawBar draws no text at all.
     */
    private int accentColor;
    private int highlightColor;
    /**
     * When 0, the edit icon is not drawn and the single-line bar keeps no room for it.
     */
    private int editColor;
    private int borderColor;
    /**
     * Fill behind outlined text; init sets it to 0, which turns the fill off.
     */
    private int selectionColor;
    /**
     * Current size of the paint's text; layoutText scales it up for edit mode and shrinks it until
     * the wrapped text fits. baseTextSize keeps the skin's size.
     */
    private int textSize;
    private int baseTextSize;
    private Paint paint;

    /**
     * Set by scheduleRedraw so that the next run() only moves the popup and leaves the blink chain
     * alone.
     */
    private boolean redrawPending;

    /**
     * Drawn above the highlighted segment. Its height is part of lineHeight in inline mode, and
     * init uses it to decide whether the symbol bitmaps must be reloaded.
     */
    private Bitmap rowIconBitmap;
    private Bitmap exitBitmap;
    /** The edit icon; while the skin has none, the bar does not enter edit mode. */
    Bitmap editor;
    private Bitmap rightArrowBitmap;
    private Bitmap leftArrowBitmap;
    private Bitmap editBitmapShadow;
    private Bitmap exitLabelBitmap;
    /**
     * Tiled under fuzzy spans in the single-line view; tileTint is the colour of the paint while
     * the tiles are drawn.
     */
    private Bitmap highlightTile;
    private int tileTint;
    /**
     * Stretched behind the highlighted segment in edit mode, to the size of cursorRect.
     */
    private NinePatch highlightPatch;

    /**
     * Set by drawBar from the last draw; onTouchEvent reads it to choose how x maps to a cursor
     * position, so it describes what is on screen.
     */
    private boolean fitsWidth;
    /**
     * Set by computeVisibleLines; when true, a strip of getExitBGHotHeight() pixels sits above the
     * text lines and is added to inputBarH.
     */
    private boolean exitBarVisible;
    /**
     * Skin slot drawn as the background when backgroundColor is 0; init sets it to null in themed
     * mode.
     */
    private KeyLabel backgroundStyle;

    /**
     * Vertical pitch of a text line; in inline mode it also makes room for rowIconBitmap.
     */
    private int lineHeight;
    /**
     * How many leading characters of the single-line text are hidden behind the left ellipsis.
     * drawBar resets it on each draw and touch handling reads it to map taps.
     */
    private int scrollOffset;
    /**
     * The cursor position seen by the last drawCursor; when the cursor moves, the caret is forced
     * visible.
     */
    private int lastCursorPos;
    /**
     * 0 when no arrow is held, the press time in ms while an arrow is held, and -1 once run() has
     * started repeating the step.
     */
    private long pressStartTime;
    private boolean cursorVisible;
    private byte pressedButton;
    private PopupWindow popup;
    private Rect exitButtonRect;
    private Rect leftArrowRect;
    private Rect rightArrowRect;
    private Rect exitHotRect;
    private Rect cursorRect;
    /**
     * The wrapped lines of edit-mode text. layoutText builds them; drawMultiLine and the touch
     * handler index them by line.
     */
    private List wrappedLines;
    /**
     * Area of the last caret drawn. run() redraws only this area on blink ticks, and it is reused
     * to avoid an allocation per frame.
     */
    private Rect cursorHitRect;

    private NinePatch arrowNormalPatch;
    private NinePatch arrowPressedPatch;
    private LayoutDefaults themeRef;

    /**
     * Width of ELLIPSIS at init's text size plus one, stored as a byte.
     */
    private byte ellipsisWidth;

    /** The text of the last draw, as the input editor gave it; null after clear(). */
    String displayText;

    /**
     * Moves the cursor one step left, but not below a floor: 0 when isAtEnd(0), otherwise
     * cursorAfterSpaces(). After a move it refreshes the candidate window, redraws and logs the
     * new position. The return value tells run() whether a held arrow moved, which sets the next
     * tick to 200 ms instead of 600 ms.
     */
    public boolean stepBack() {
        int limit = inputEditor.isAtEnd(0) ? 0 : inputEditor.cursorAfterSpaces();
        boolean canStep = inputEditor.cursor > limit;
        if (canStep) {
            --inputEditor.cursor;
            refreshWindow();
            invalidate();
            AppState.logByte((byte) 18, (byte) 12, (byte) inputEditor.cursor);
        }
        return canStep;
    }

    /**
     * Moves the cursor one step right, up to textLengthFor applied to the count of non-space
     * characters in the full text, the same ceiling that drawArrows uses to dim the forward arrow.
     * After a move it refreshes, redraws and logs.
     */
    public boolean stepForward() {
        String s = inputEditor.getFullText(true);
        int end = inputEditor.countNonSpace(s, s.length());
        int maxPos = inputEditor.textLengthFor(end);
        boolean canStep = inputEditor.cursor < maxPos;
        if (canStep) {
            ++inputEditor.cursor;
            refreshWindow();
            invalidate();
            AppState.logByte((byte) 18, (byte) 13, (byte) inputEditor.cursor);
        }
        return canStep;
    }

    /**
     * Edit mode starts off. The popup wraps this view at size 0×0 until updatePopupPosition gives
     * it the bar's size. It has no animation and no background, may extend past the screen edges,
     * and ignores touches until showBar enables them in inline mode.
     */
    public CandidateBarView(ImeService_EPD service) {
        super(service);
        inputWindow = service.keyboardView;
        inputEditor = ImeService_EPD.inputCore;
        paint = new Paint();
        AppState.configFlags[45] = false;
        pressStartTime = 0L;
        fitsWidth = true;
        cursorVisible = true;
        scrollOffset = 0;
        lastCursorPos = 0;
        pressedButton = PRESS_IDLE;
        cursorHitRect = null;
        setAnimation(null);
        popup = new PopupWindow(this, 0, 0);
        popup.setAnimationStyle(0);
        popup.setTouchable(false);
        popup.setBackgroundDrawable(null);
        popup.setClippingEnabled(false);
    }

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Dismissing the popup in inline mode also switches edit mode off, so the next show begins
     * with the single-line bar.
     */
    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            if (inputEditor != null && inputEditor.inlineMode
                    && AppState.configFlags != null && AppState.configFlags[45]) {
                AppState.configFlags[45] = false;
            }
        }
    }

    /**
     * Takes the bar's popup off the screen while a dialog needs it; returns how many windows were
     * taken off (1 or 0), which the caller keeps until it calls resume().
     */
    public int suspend() {
        if (isPopupShowing()) {
            dismissPopup();
            return 1;
        }
        return 0;
    }

    /** Shows the bar again after suspend(), while there is input text to show. */
    public void resume() {
        String text = inputEditor.getFullText(true);
        if (text != null && text.length() > 0) {
            showBar();
        }
    }

    /**
     * 4 is View.INVISIBLE, so the view keeps its size. In inline mode with the popup up, the popup
     * stops taking touches and edit mode ends; this is logged with the same bytes as a press on
     * the exit area.
     */
    public void hideBar() {
        setVisibility(4);
        if (inputEditor != null && inputEditor.inlineMode
                && popup != null && popup.isShowing()) {
            if (popup.isTouchable()) {
                popup.setTouchable(false);
                popup.update();
            }
            if (AppState.configFlags[45]) {
                AppState.configFlags[45] = false;
                AppState.logByte((byte) 18,
                        (byte) 9, (byte) 4);
            }
        }
    }

    /**
     * 0 is View.VISIBLE. layoutText runs first so inputBarW and inputBarH are current before the
     * popup is placed. The popup is shown only while the keyboard view is attached and shown; it
     * is shown at the origin and then moved into place by updatePopupPosition.
     */
    public void showBar() {
        setVisibility(0);
        layoutText();

        if (popup != null) {
            if (!popup.isShowing() && inputWindow != null) {
                View target = inputWindow;
                if (target != null
                        && target.getWindowToken() != null
                        && target.isShown()) {
                    popup.showAtLocation(target, 0, 0, 0);
                }
            }
            if (inputEditor.inlineMode && !popup.isTouchable()) {
                popup.setTouchable(true);
            }
            updatePopupPosition();
        }
        invalidate();
    }

    /**
     * Overrides draw and does not call super, so View's own background and onDraw are skipped.
     * Empty text, or inline mode without an edit icon, switches edit mode off and draws nothing.
     * Otherwise the bar is drawn and, in inline edit mode with no arrow held, a run() is posted
     * for the 600 ms blink.
     */
    @Override
    public void draw(Canvas canvas) {
        inputEditor.changed = false;
        String text = inputEditor.getFullText(true);
        displayText = text;

        if (text == null || text.length() == 0) {
            AppState.configFlags[45] = false;
        } else if (inputEditor.inlineMode && editor == null) {
            AppState.configFlags[45] = false;
        } else {
            drawBar(canvas, text);
            if (AppState.configFlags[45] && inputEditor.inlineMode && pressStartTime == 0L) {
                postDelayed(this, 600L);
            }
        }
    }

    /**
     * Loads theme colours, sizes and bitmaps from AppState.layoutDefaults and BoardSkin. It does
     * nothing when no theme is set. It resets inputBarW/H to 0, so layoutText must run before the
     * next draw.
     */
    public void init() {
        themeRef = AppState.layoutDefaults;
        if (themeRef != null) {
            inputEditor.changed = true;
            // Themed mode takes the accent, background and border colours from the skin theme's
            // edges instead of from skin slots.
            boolean isThemed = BoardSkin.themeMode > 1
                    && BoardSkin.skinTheme.hasFlag(256);

            // Without this text slot, accentColor becomes 0 and drawBar draws no text.
            KeyLabel textStyle = BoardSkin.skinData.getSlot(themeRef.topOffset);
            if (textStyle != null) {
                textSize = textStyle.textSize;
                baseTextSize = textSize;
                // The text plus fontOS of padding above and below; for example a text size of 24
                // with fontOS 4 gives 32.
                lineHeight = textSize + (AppState.fontOS << 1);

                if (inputEditor.inlineMode) {
                    // Symbol bitmap 23 is the cache key. The whole set, including the three
                    // nine-patches decoded from resources, is loaded again only when that bitmap
                    // differs from the one held.
                    if (rowIconBitmap == null
                            || rowIconBitmap != BoardSkin
                                    .getSymbolBitmap((byte) 23)) {
                        rowIconBitmap = BoardSkin
                                .getSymbolBitmap((byte) 23);
                        exitBitmap = BoardSkin
                                .getSymbolBitmap((byte) 22);
                        editBitmapShadow = BoardSkin
                                .getSymbolBitmap((byte) 21);
                        exitLabelBitmap = BoardSkin
                                .getSymbolBitmap((byte) 20);
                        editor = BoardSkin
                                .getSymbolBitmap((byte) 19);
                        highlightTile = BoardSkin
                                .getSymbolBitmap((byte) 28);

                        Bitmap tileBmp = BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.inputbar_rollback_back);
                        // The resource's nine-patch chunk lets the patch stretch to any rectangle
                        // while its borders keep their size.
                        byte[] chunk = tileBmp.getNinePatchChunk();
                        highlightPatch = new NinePatch(tileBmp, chunk, null);

                        rightArrowBitmap = BoardSkin
                                .getSymbolBitmap((byte) 5);
                        leftArrowBitmap = BoardSkin
                                .getSymbolBitmap((byte) 6);

                        Bitmap normalArrow = BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.inputbar_arrow_normal);
                        arrowNormalPatch = new NinePatch(normalArrow,
                                normalArrow.getNinePatchChunk(), null);

                        Bitmap pressedArrow = BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.inputbar_arrow_pressed);
                        arrowPressedPatch = new NinePatch(pressedArrow,
                                pressedArrow.getNinePatchChunk(), null);
                    }

                    // Inline line height is the enlarged edit text (1.3 × base), the icon above it
                    // and three fontOS gaps. For example base 20, icon 10 and fontOS 2 give 26 +
                    // 10 + 6 = 42.
                    if (rowIconBitmap != null) {
                        lineHeight = (int) (baseTextSize * 1.3f)
                                + rowIconBitmap.getHeight()
                                + AppState.fontOS * 3;
                    }
                }

                if (isThemed) {
                    accentColor = BoardSkin.skinTheme.edgeTop;
                    backgroundColor = BoardSkin.skinTheme.edgeLeft;
                    borderColor = BoardSkin.skinTheme.edgeRight;

                    // With this option set, the three themed colours are mapped through the
                    // library's night-mode conversion.
                    if (PrefConfig.feature32Enabled) {
                        accentColor = GraphicsLibrary
                                .changeToNightMode(accentColor);
                        backgroundColor = GraphicsLibrary
                                .changeToNightMode(backgroundColor);
                        borderColor = GraphicsLibrary
                                .changeToNightMode(borderColor);
                    }
                } else {
                    accentColor = textStyle.normalColor;
                }

                paint.setTextSize(textSize);
                // Measured at the text size just set; the extra pixel absorbs the loss from
                // truncating to int.
                ellipsisWidth = (byte) (int) (paint.measureText(ELLIPSIS) + 1.0f);
            } else {
                accentColor = 0;
            }

            if (isThemed) {
                backgroundStyle = null;
            } else {
                backgroundStyle = BoardSkin.skinData
                        .getSlot(themeRef.leftOffset);
                if (backgroundStyle != null) {
                    backgroundColor = backgroundStyle.normalColor;
                    borderColor = backgroundStyle.shadowColor;
                } else {
                    backgroundColor = 0;
                    borderColor = 0;
                }
            }

            // Mode 1 of the palette conversion turns the background colour into the colour of
            // confirmed text.
            textColor = PaletteColorLoader.getInstance(getContext())
                    .toPaletteColor(backgroundColor, 1);
            highlightColor = -1;
            selectionColor = 0;
            // Picked from the background and accent colours; used as the tint of the fuzzy-span
            // tiles.
            tileTint = pickContrastColor(backgroundColor, accentColor);

            KeyLabel labelStyle = BoardSkin.skinData
                    .getSlot(themeRef.bottomOffset);
            if (labelStyle == null) {
                editColor = 0;
            } else if (themeRef.bottomOffset == themeRef.topOffset) {
                editColor = accentColor;
            } else {
                editColor = labelStyle.normalColor == 0 ? 0
                        : (isThemed ? accentColor : labelStyle.normalColor);
            }

            AppState.inputBarH = 0;
            AppState.inputBarW = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (!inputEditor.inlineMode) {
            return handled;
        }
        String text = inputEditor.getFullText(true);
        if (text == null || text.length() == 0) {
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // In edit mode the order of hit tests is the forward half, the backward half, the
            // highlighted segment, then the exit area; the first rectangle that contains the point
            // wins.
            if (AppState.configFlags[45]) {
                if (exitButtonRect != null && exitButtonRect.contains(x, y)) {
                    pressedButton = PRESS_NEXT;
                    invalidate();
                    startPressRepeat();
                    return true;
                }
                if (exitHotRect != null && exitHotRect.contains(x, y)) {
                    pressedButton = PRESS_PREV;
                    invalidate();
                    startPressRepeat();
                    return true;
                }
                if (cursorRect != null && cursorRect.contains(x, y)) {
                    pressedButton = PRESS_HIGHLIGHT;
                    invalidate();
                    return true;
                }

                // The exit area spans getExitBGHotWidth() pixels to the left of the bar's right
                // edge and getExitBGHotHeight() pixels down from the top.
                if (exitBarVisible
                        && x >= AppState.inputBarW - getExitBGHotWidth()
                        && x <= AppState.inputBarW
                        && y >= 0
                        && y <= getExitBGHotHeight()) {
                    pressedButton = PRESS_EXIT;
                    invalidate();
                    return true;
                }
            }

            // When the text fits, taps to the right of the text area are ignored. In edit mode the
            // limit is the line width minus fontOS, which keeps the arrows out. Outside edit mode
            // it is the text width plus three edit-icon widths.
            if (fitsWidth) {
                boolean pastContent;
                if (AppState.configFlags[45]) {
                    pastContent = x >= getTextLineWidth() - AppState.fontOS;
                } else {
                    int textW = (int) paint.measureText(text);
                    pastContent = x >= textW + editor.getWidth() * 3;
                }
                if (pastContent) {
                    pressedButton = PRESS_IDLE;
                    return true;
                }
            } else if (AppState.configFlags[45]) {
                int lineIdx = (int) Math
                        .ceil((y - (exitBarVisible ? getExitBGHotHeight()
                                : 0)) / (double) lineHeight);
                if (lineIdx <= 0) {
                    lineIdx = 1;
                }
                if (wrappedLines == null || wrappedLines.size() < lineIdx) {
                    pressedButton = PRESS_IDLE;
                    return true;
                }
                int lastLineW = (int) paint
                        .measureText((String) wrappedLines.get(lineIdx - 1));
                if (x >= getTextLineWidth() - AppState.fontOS) {
                    pressedButton = PRESS_IDLE;
                    return true;
                }
            } else if (scrollOffset > 0) {
                // When the single line is scrolled, a tap on the leading ellipsis is ignored.
                Rect dotsRect = new Rect(0, 0,
                        (int) paint.measureText(ELLIPSIS), AppState.inputBarH);
                if (dotsRect.contains(x, y)) {
                    pressedButton = PRESS_IDLE;
                    return true;
                }
            }

            // Any other press on the bar arms a tap on the text.
            pressedButton = PRESS_TEXT;
            invalidate();
            break;

        case MotionEvent.ACTION_UP:
            // pressedButton is cleared before acting. A pressStartTime of -1 means run() already
            // repeated the step while the arrow was held, so the release does not step again.
            byte pressed = pressedButton;
            pressedButton = PRESS_IDLE;
            // -1 marks that a long press already repeated the arrow step
            boolean wasLongPress = pressStartTime == -1L;
            pressStartTime = 0L;

            switch (pressed) {
            case PRESS_TEXT: {
                int prevPos = inputEditor.cursor;
                // Floor for the new cursor, the same one stepBack uses; any tap that lands before
                // it is pulled up to it below.
                int minPos = inputEditor.isAtEnd(0)
                        ? 0
                        : inputEditor.cursorAfterSpaces();

                if (fitsWidth) {
                    int textW = (int) paint.measureText(text);
                    boolean tooFar;
                    if (AppState.configFlags[45]) {
                        tooFar = x >= getTextLineWidth() - AppState.fontOS;
                    } else {
                        tooFar = x >= editor.getWidth() * 3 + textW;
                    }
                    if (tooFar) {
                        invalidate();
                        return true;
                    }
                    // Scans from the last character backwards, taking away each width from the
                    // text width until a left edge is at or before x. For example "abc" at 10 px
                    // per character and x = 12: c has its left edge at 20 and is skipped, b at 10
                    // matches, so the cursor goes before b, from countNonSpace(text, 1) passed
                    // through textLengthFor.
                    if (x < textW) {
                        int accum = textW;
                        for (int i = 0; i < text.length(); ++i) {
                            int ci = text.length() - 1 - i;
                            char ch = text.charAt(ci);
                            accum = (int) (accum - paint
                                    .measureText(String.valueOf(ch)));
                            if (x >= accum || i == text.length() - 1) {
                                inputEditor.cursor = inputEditor.countNonSpace(text, ci);
                                inputEditor.cursor = inputEditor
                                        .textLengthFor(inputEditor.cursor);
                                break;
                            }
                        }
                    } else {
                        inputEditor.cursor = inputEditor.countNonSpace(text,
                                text.length());
                        inputEditor.cursor = inputEditor
                                .textLengthFor(inputEditor.cursor);
                    }
                } else if (!AppState.configFlags[45]) {
                    // The scrolled single line starts after the ellipsis. The cursor starts at the
                    // non-space count of the hidden prefix, then widths are added forward until a
                    // character's right edge passes x, and the cursor goes before that character.
                    // Past the last character it goes to the end.
                    if (scrollOffset > 0) {
                        Rect dotsRect = new Rect(0, 0,
                                (int) paint.measureText(ELLIPSIS),
                                AppState.inputBarH);
                        if (dotsRect.contains(x, y)) {
                            invalidate();
                            return true;
                        }
                    }
                    int accum = scrollOffset > 0
                            ? (int) paint.measureText(ELLIPSIS)
                            : 0;
                    String visibleText = scrollOffset > 0
                            ? text.substring(scrollOffset)
                            : text;
                    inputEditor.cursor = scrollOffset > 0
                            ? inputEditor.countNonSpace(text, scrollOffset)
                            : 0;
                    int i = 0;
                    while (true) {
                        if (i >= visibleText.length()) {
                            inputEditor.cursor += inputEditor.countNonSpace(visibleText,
                                    visibleText.length());
                            break;
                        }
                        char ch = visibleText.charAt(i);
                        accum = (int) (accum + paint
                                .measureText(String.valueOf(ch)));
                        if (x < accum) {
                            inputEditor.cursor += inputEditor.countNonSpace(
                                    visibleText, i);
                            break;
                        }
                        i++;
                    }
                    inputEditor.cursor = inputEditor
                            .textLengthFor(inputEditor.cursor);
                } else {
                    // In wrapped edit mode the line is clamped to [1, wrappedLines.size()].
                    // charCount sums the non-space characters of the lines above, then the same
                    // backward scan finds the position inside the tapped line.
                    int lineIdx = (int) Math.ceil((y - (exitBarVisible
                            ? getExitBGHotHeight()
                            : 0)) / (double) lineHeight);
                    if (lineIdx <= 0) {
                        lineIdx = 1;
                    } else if (lineIdx > wrappedLines.size()) {
                        lineIdx = wrappedLines.size();
                    }
                    int charCount = 0;
                    for (int l = 0; l < lineIdx - 1; ++l) {
                        charCount += inputEditor.countNonSpace(
                                (String) wrappedLines.get(l),
                                ((String) wrappedLines.get(l)).length());
                    }
                    int lastLineW = (int) paint
                            .measureText((String) wrappedLines.get(lineIdx - 1));
                    if (x >= getTextLineWidth() - AppState.fontOS) {
                        invalidate();
                        return true;
                    }
                    if (x < lastLineW) {
                        int accum = lastLineW;
                        for (int i = 0; i < ((String) wrappedLines
                                .get(lineIdx - 1)).length(); ++i) {
                            int ci = ((String) wrappedLines.get(lineIdx - 1))
                                    .length() - 1 - i;
                            char ch = ((String) wrappedLines.get(lineIdx - 1))
                                    .charAt(ci);
                            accum = (int) (accum - paint
                                    .measureText(String.valueOf(ch)));
                            if (x >= accum) {
                                charCount += inputEditor.countNonSpace(
                                        (String) wrappedLines.get(lineIdx - 1),
                                        ci);
                                break;
                            }
                        }
                    } else {
                        charCount += inputEditor
                                .countNonSpace((String) wrappedLines.get(lineIdx - 1),
                                        ((String) wrappedLines
                                                .get(lineIdx - 1)).length());
                    }
                    inputEditor.cursor = inputEditor.textLengthFor(charCount);
                }

                if (inputEditor.cursor < minPos) {
                    inputEditor.cursor = minPos;
                }

                // Only a real move is logged and refreshes the candidate window.
                if (prevPos != inputEditor.cursor) {
                    AppState.logByte((byte) 18,
                            (byte) 14, (byte) inputEditor.cursor);
                    refreshWindow();
                }

                // The first tap on the text enters edit mode. The layout runs again (larger font,
                // wrapped lines, exit strip), and scheduleRedraw moves the popup after the new
                // size is in place.
                if (!AppState.configFlags[45]) {
                    AppState.configFlags[45] = true;
                    inputEditor.applyTipChanges();
                    layoutText();
                    invalidate();
                    scheduleRedraw();
                    AppState.logByte((byte) 18,
                            (byte) 9, (byte) 2);
                    refreshWindow();
                } else {
                    invalidate();
                }
                break;
            }

            // Leaves edit mode, lays out the single line again and puts the cursor at the end of
            // the text.
            case PRESS_EXIT:
                AppState.configFlags[45] = false;
                layoutText();
                inputEditor.cursor = inputEditor.countNonSpace(text,
                        text.length());
                inputEditor.cursor = inputEditor
                        .textLengthFor(inputEditor.cursor);
                invalidate();
                scheduleRedraw();
                AppState.logByte((byte) 18,
                        (byte) 9, (byte) 4);
                break;

            case PRESS_NEXT:
                if (!wasLongPress) {
                    stepForward();
                }
                invalidate();
                break;

            case PRESS_PREV:
                if (!wasLongPress) {
                    stepBack();
                }
                invalidate();
                break;

            // Undoes the last edit, resets the candidate offset and list, and lays out again for
            // the shorter text.
            case PRESS_HIGHLIGHT:
                inputEditor.undoLastEdit();
                AppState.logByte((byte) 18,
                        (byte) 9, (byte) 1);
                AppState.candidateOffset = 0;
                inputWindow.setListItems(null);
                inputWindow.update();
                refreshWindow();
                layoutText();
                invalidate();
                scheduleRedraw();
                break;

            default:
                break;
            }
            break;

        // Moves and other actions keep the press state and return View's own result.
        default:
            return handled;
        }
        return true;
    }

    @Override
    public void run() {
        if (redrawPending) {
            updatePopupPosition();
            redrawPending = false;
            return;
        }

        // Drops any other pending posts of this Runnable, so that only one blink chain stays
        // queued; the chain stops once edit mode is off.
        removeCallbacks(this);
        if (AppState.configFlags[45] && inputEditor.inlineMode) {
            cursorVisible = !cursorVisible;
            boolean moved = false;

            // Holding an arrow longer than 600 ms repeats the step
            if (pressStartTime == -1L
                    || (pressStartTime > 0L
                            && System.currentTimeMillis() - pressStartTime
                                    > 600L)) {
                // Set to -1 on the first repeat, so later ticks repeat without checking the time
                // again, and the release knows not to step.
                pressStartTime = -1L;
                if (pressedButton == PRESS_NEXT) {
                    moved = stepForward();
                } else if (pressedButton == PRESS_PREV) {
                    moved = stepBack();
                }
            }

            // After a repeated step the next tick comes in 200 ms, and the step has already
            // redrawn. Otherwise the caret blinks every 600 ms and only its rectangle is redrawn
            // once it is known.
            int interval = 600;
            if (!moved) {
                if (cursorHitRect != null) {
                    invalidate(cursorHitRect);
                } else {
                    invalidate();
                }
            } else {
                interval = 200;
            }
            postDelayed(this, interval);
        }
    }

    /**
     * Sizes the bar into AppState.inputBarW and AppState.inputBarH from the full text and, in edit
     * mode, rebuilds wrappedLines. The keyboard view is asked for a new layout only when the
     * height changed. AppState.initStage[26] records the step reached inside this method.
     */
    private void layoutText() {
        int oldHeight = AppState.inputBarH;
        AppState.initStage[26] = 1;
        String text = inputEditor.getFullText(true);
        AppState.initStage[26] = 2;

        if (text != null && text.length() != 0) {
            AppState.initStage[26] = 5;
            // Edit-mode text is 1.3 times the base size; for example 20 becomes 26.
            if (AppState.configFlags[45] && inputEditor.inlineMode) {
                textSize = (int) (baseTextSize * 1.3f);
            } else {
                textSize = baseTextSize;
            }
            AppState.initStage[26] = 6;
            paint.setTextSize(textSize);
            AppState.initStage[26] = 7;

            if (inputEditor.inlineMode && AppState.configFlags[45]) {
                AppState.initStage[26] = 14;
                int maxLines = computeVisibleLines();
                int maxWidth = getTextLineWidth();
                if (wrappedLines == null) {
                    wrappedLines = new ArrayList();
                }
                AppState.initStage[26] = 15;
                // Wrap the text into lines, shrinking the font until it fits
                boolean needsShrink = false;
                wrap:
                do {
                    // Each retry shrinks the text by 10 percent of the base size, at least 1; base
                    // 20 shrinks by 2 each time. When the size reaches 0, edit mode is dropped:
                    // the bar becomes one line across the candidate area, the cursor goes to the
                    // end, and the early return does its own height check.
                    if (needsShrink) {
                        int shrink = Math.max(1,
                                (int) (baseTextSize * 0.1f));
                        textSize -= shrink;
                        AppState.initStage[26] = 16;
                        if (textSize <= 0) {
                            AppState.configFlags[45] = false;
                            AppState.inputBarH = lineHeight;
                            AppState.inputBarW = AppState.candR
                                    - AppState.candL;
                            textSize = baseTextSize;
                            paint.setTextSize(textSize);
                            inputEditor.cursor = inputEditor
                                    .countNonSpace(text, text.length());
                            inputEditor.cursor = inputEditor
                                    .textLengthFor(inputEditor.cursor);
                            if (oldHeight != lineHeight
                                    && inputWindow != null) {
                                inputWindow.requestLayout();
                            }
                            return;
                        }
                        paint.setTextSize(textSize);
                        needsShrink = false;
                        AppState.initStage[26] = 17;
                    }

                    // A quick test before wrapping: text wider than all allowed lines together
                    // cannot fit, so the size shrinks.
                    if ((int) paint.measureText(text) > maxWidth * maxLines) {
                        needsShrink = true;
                    } else {
                        AppState.initStage[26] = 18;
                        wrappedLines.clear();
                        AppState.inputBarH = 0;
                        StringBuffer remaining = new StringBuffer(text);
                        int selStart = inputEditor.lengthBeforeLastEdit();
                        int selLength = inputEditor.lastEditLength();

                        // Greedy wrap. While the rest plus 2 × fontOS padding is wider than a
                        // line, characters are moved one at a time into a new line until the next
                        // one would overflow.
                        while ((int) paint.measureText(
                                remaining.toString()) +
                                (AppState.fontOS << 1) > maxWidth) {
                            StringBuffer lineBuf = new StringBuffer();
                            int usedWidth = AppState.fontOS << 1;

                            while (remaining.length() > 0) {
                                // selStart counts down by one per moved character; at 0 the
                                // highlighted segment leads the remaining text and moves as one
                                // unit, so it never splits across lines. A segment wider than a
                                // whole line forces a smaller font.
                                if (selStart == 0) {
                                    // The highlighted segment is kept on one line
                                    String key = remaining.substring(
                                            selStart, selLength);
                                    int keyWidth = (int) paint
                                            .measureText(key);
                                    if ((AppState.fontOS << 1) + keyWidth
                                            > maxWidth) {
                                        needsShrink = true;
                                        continue wrap;
                                    }
                                    usedWidth += keyWidth;
                                    if (usedWidth > maxWidth) {
                                        break;
                                    }
                                    lineBuf.append(key);
                                    remaining.delete(selStart, selLength);
                                }

                                char ch = remaining.charAt(0);
                                usedWidth += (int) paint
                                        .measureText(String.valueOf(ch));
                                if (usedWidth > maxWidth) {
                                    break;
                                }
                                lineBuf.append(ch);
                                remaining.deleteCharAt(0);
                                --selStart;
                            }

                            wrappedLines.add(lineBuf.toString());
                            AppState.inputBarH += lineHeight;
                        }

                        AppState.initStage[26] = 19;
                        // The remainder becomes the last line, even when it is empty.
                        if (remaining.length() >= 0) {
                            wrappedLines.add(remaining.toString());
                            AppState.inputBarH += lineHeight;
                        }

                        // Wrapping needed more lines than computeVisibleLines allows, so the font
                        // shrinks and wrapping starts over.
                        if (wrappedLines.size() > maxLines) {
                            needsShrink = true;
                        }
                    }
                } while (needsShrink);

                AppState.initStage[26] = 20;
                if (exitBarVisible) {
                    AppState.inputBarH += getExitBGHotHeight();
                }
                AppState.inputBarW = AppState.candR - AppState.candL;
            } else {
                // One line: base text plus padding in height, with the edit icon's offset added in
                // inline mode. The width is the text plus padding, plus the icon and a gap, capped
                // at the candidate area. For example text 100, fontOS 4 and icon 20 give 108 + 24
                // = 132.
                AppState.initStage[26] = 8;
                AppState.inputBarH = baseTextSize + (AppState.fontOS << 1);
                if (inputEditor.inlineMode) {
                    AppState.inputBarH += getEditBmpHeightOffset();
                }
                AppState.initStage[26] = 9;
                AppState.inputBarW = (int) paint.measureText(text)
                        + (AppState.fontOS << 1);
                AppState.initStage[26] = 10;
                if (inputEditor.inlineMode && editor != null) {
                    AppState.inputBarW += editor.getWidth()
                            + AppState.fontOS;
                }
                AppState.initStage[26] = 11;
                if (AppState.inputBarW > AppState.candR - AppState.candL) {
                    AppState.inputBarW = AppState.candR - AppState.candL;
                }
                AppState.initStage[26] = 13;
            }
        } else {
            // No text: the bar has no size and the wrapped lines are dropped.
            AppState.initStage[26] = 3;
            AppState.inputBarH = 0;
            AppState.inputBarW = 0;
            if (wrappedLines != null) {
                wrappedLines.clear();
            }
            AppState.initStage[26] = 4;
        }

        AppState.initStage[26] = 21;
        if (oldHeight != AppState.inputBarH && inputWindow != null) {
            inputWindow.requestLayout();
        }
        AppState.initStage[26] = 22;
    }

    /**
     * Paints the background, then the inline buttons, then the text. barRect starts at the
     * laid-out bar size and is narrowed step by step; desiredWidth follows the text width and also
     * sets fitsWidth for touch handling.
     */
    private void drawBar(Canvas canvas, String text) {
        Rect barRect = new Rect(0, 0, AppState.inputBarW,
                AppState.inputBarH);
        int desiredWidth = (int) (paint.measureText(text)
                + (AppState.fontOS << 1));
        int exitHot = exitBarVisible ? getExitBGHotHeight() : 0;

        // In edit mode the text may be no wider than the line width; the text area starts below
        // the exit strip.
        if (inputEditor.inlineMode && AppState.configFlags[45]) {
            int maxLineW = getTextLineWidth();
            if (desiredWidth > maxLineW) {
                fitsWidth = false;
                desiredWidth = maxLineW;
            } else {
                fitsWidth = true;
            }
            barRect.top = exitHot;
        } else {
            // The single line sits at the bottom of the bar, textSize + 2 × fontOS tall. The edit
            // icon adds to the width, anything wider than the candidate area does not fit, and the
            // right edge is pulled in to leave room for the icon.
            barRect.top = barRect.bottom - textSize
                    - (AppState.fontOS << 1);
            if (inputEditor.inlineMode && editColor != 0) {
                desiredWidth += editor.getWidth() + AppState.fontOS;
            }
            if (desiredWidth > AppState.candR - AppState.candL) {
                fitsWidth = false;
                desiredWidth = AppState.candR - AppState.candL;
            } else {
                barRect.right = desiredWidth;
                fitsWidth = true;
            }
            if (inputEditor.inlineMode && editColor != 0) {
                barRect.right -= getEditBmpWidthOffset() + AppState.fontOS;
            }
        }

        // A zero colour defers to the skin style. Otherwise the fill is drawn, then a one-pixel
        // border on a rectangle shrunk by one so the stroke stays inside the bar, and the
        // rectangle is then restored.
        if (backgroundColor == 0) {
            if (backgroundStyle != null) {
                backgroundStyle.drawState(canvas, paint, barRect,
                        false, (byte) 0);
            }
        } else {
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(barRect, paint);

            --barRect.right;
            --barRect.bottom;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(barRect, paint);
            paint.setStyle(Paint.Style.FILL);
            ++barRect.right;
            ++barRect.bottom;
        }

        if (inputEditor.inlineMode) {
            if (!AppState.configFlags[45]) {
                // The edit icon sits over its shadow at the top-right of the text area and is
                // drawn at half alpha while the text is pressed.
                if (editColor != 0) {
                    int btnTop = barRect.top
                            - getEditBmpHeightOffset();
                    int btnLeft = barRect.right + getEditBmpWidthOffset()
                            - editor.getWidth();

                    paint.setColor(backgroundColor);
                    canvas.drawBitmap(editBitmapShadow,
                            btnLeft, btnTop, paint);

                    paint.setColor(editColor);
                    int savedAlpha = paint.getAlpha();
                    if (pressedButton == PRESS_TEXT) {
                        paint.setAlpha(127);
                    }
                    canvas.drawBitmap(editor, btnLeft, btnTop, paint);
                    if (pressedButton == PRESS_TEXT) {
                        paint.setAlpha(savedAlpha);
                    }
                }
            } else {
                // The exit bitmap sits at the top-right of the strip with its label over it. A
                // label that would pass the right edge moves to 60 percent of the bitmap width
                // from the edge, and it is drawn at half alpha while pressed.
                if (exitBarVisible) {
                    paint.setColor(backgroundColor);
                    canvas.drawBitmap(exitBitmap,
                            AppState.inputBarW - exitBitmap.getWidth(),
                            exitHot - exitBitmap.getHeight(), paint);

                    paint.setColor(accentColor);
                    int savedAlpha = paint.getAlpha();
                    if (pressedButton == PRESS_EXIT) {
                        paint.setAlpha(127);
                    }
                    int labelX = AppState.inputBarW - exitBitmap.getWidth()
                            + getExitBmpWidthOffset();
                    if (labelX + exitLabelBitmap.getWidth()
                            > AppState.inputBarW) {
                        labelX = (int) (AppState.inputBarW
                                - exitBitmap.getWidth() * 0.6f);
                    }
                    canvas.drawBitmap(exitLabelBitmap, labelX,
                            exitHot - (exitBitmap.getHeight()
                                    + exitLabelBitmap.getHeight() >> 1),
                            paint);
                    if (pressedButton == PRESS_EXIT) {
                        paint.setAlpha(savedAlpha);
                    }
                }
                drawArrows(canvas, text);
            }
        }

        if (accentColor != 0) {
            // In edit mode text starts below the row icon and the exit strip and ends before the
            // arrows. In single-line mode the right edge stops before the edit icon or one fontOS
            // from the edge.
            if (inputEditor.inlineMode && AppState.configFlags[45]) {
                barRect.top = rowIconBitmap.getHeight() + exitHot;
                barRect.right = desiredWidth - AppState.fontOS;
            } else if (inputEditor.inlineMode && editColor != 0) {
                barRect.right += getEditBmpWidthOffset()
                        - editor.getWidth();
            } else {
                barRect.right -= AppState.fontOS;
            }

            barRect.left += AppState.fontOS;
            paint.setAntiAlias(true);
            paint.setColor(accentColor);
            paint.setTextAlign(Paint.Align.LEFT);
            // Both are filled in again by the line drawers on every draw, so touch handling sees
            // the current layout.
            scrollOffset = 0;
            cursorRect = null;

            if (inputEditor.inlineMode && AppState.configFlags[45]) {
                drawMultiLine(canvas, barRect, text, exitHot);
            } else {
                drawSingleLine(canvas, barRect, text);
            }
        }
    }

    /**
     * Splits the text at sumLengthsBeforeEdit(). The part before is drawn in textColor and the
     * part after in accentColor, where fuzzy spans get tiles. The baseline is the centre of the
     * text area plus a third of the text size.
     */
    private void drawSingleLine(Canvas canvas, Rect textRect, String text) {
        if (!inputEditor.inlineMode || !AppState.configFlags[45]) {
            int cursorPos = inputEditor.sumLengthsBeforeEdit();
            String beforeCursor = text.substring(0, cursorPos);
            String afterCursor = text.substring(cursorPos);
            int textY = textRect.centerY() + textSize / 3;
            FuzzyItem[] fuzzySpans = inputEditor.buildTipRanges();

            if (fitsWidth) {
                int startX = AppState.fontOS;
                paint.setColor(textColor);
                canvas.drawText(beforeCursor, startX, textY, paint);
                startX = (int) (startX + paint.measureText(beforeCursor));

                paint.setColor(accentColor);
                if (fuzzySpans == null || fuzzySpans.length == 0) {
                    canvas.drawText(afterCursor, startX, textY, paint);
                } else {
                    int offset = beforeCursor.length();
                    drawSpannedText(text, offset,
                            offset + afterCursor.length(),
                            startX, textY, canvas, fuzzySpans);
                }
            } else {
                StringBuilder beforeBuf = new StringBuilder();
                StringBuilder afterBuf = new StringBuilder();

                // With the cursor at the end, the tail is kept: an ellipsis at the left, then as
                // many trailing characters as fit, and scrollOffset counts the rest. For example
                // with 20 characters of which 12 fit, scrollOffset becomes 8.
                if (inputEditor.isAtEnd(0)) {
                    // Show only the tail that fits after the ellipsis
                    int visibleW = 0;
                    paint.setColor(accentColor);
                    canvas.drawText(ELLIPSIS, textRect.left, textY, paint);
                    textRect.left += ellipsisWidth;
                    int maxVisW = textRect.width();

                    for (int i = text.length() - 1; i >= 0; --i) {
                        char ch = text.charAt(i);
                        visibleW = (int) (visibleW + paint
                                .measureText(String.valueOf(ch)));
                        if (visibleW > maxVisW) {
                            break;
                        }
                        afterBuf.insert(0, ch);
                    }
                    scrollOffset = text.length() - afterBuf.length();
                } else {
                    int beforeVisW = (int) paint.measureText(beforeCursor);
                    int afterVisW = (int) paint.measureText(afterCursor);
                    beforeBuf.append(beforeCursor);
                    afterBuf.append(afterCursor);

                    // Otherwise the cursor stays near the middle. Each side gets half the width,
                    // and a side wider than that gets an ellipsis at its outer edge.
                    int halfWidth = textRect.width() >> 1;
                    boolean truncBefore = beforeVisW > halfWidth;
                    boolean truncAfter = afterVisW > halfWidth;

                    if (truncBefore) {
                        paint.setColor(textColor);
                        canvas.drawText(ELLIPSIS, textRect.left, textY,
                                paint);
                        paint.setColor(accentColor);
                        textRect.left += ellipsisWidth;
                        beforeVisW += ellipsisWidth;
                    }
                    if (truncAfter) {
                        canvas.drawText(ELLIPSIS,
                                textRect.right - ellipsisWidth,
                                textY, paint);
                        afterVisW += ellipsisWidth;
                    }

                    // Characters are removed from the outer ends of the sides that are too wide
                    // until each fits or their average fits in half the width. Characters removed
                    // on the left are counted in scrollOffset so that taps and spans stay aligned
                    // with the full text.
                    while (((beforeVisW + afterVisW) >> 1) > halfWidth) {
                        char ch;
                        if (truncBefore) {
                            ch = beforeBuf.charAt(0);
                            beforeBuf.deleteCharAt(0);
                            beforeVisW = (int) (beforeVisW - paint
                                    .measureText(String.valueOf(ch)));
                            ++scrollOffset;
                            if (beforeVisW <= halfWidth) {
                                truncBefore = false;
                            }
                        }
                        if (truncAfter) {
                            ch = afterBuf.charAt(afterBuf.length() - 1);
                            afterBuf.deleteCharAt(afterBuf.length() - 1);
                            afterVisW = (int) (afterVisW - paint
                                    .measureText(String.valueOf(ch)));
                            if (afterVisW <= halfWidth) {
                                truncAfter = false;
                            }
                        }
                        if (!truncBefore && !truncAfter) {
                            break;
                        }
                    }
                }

                int drawX = textRect.left;
                if (beforeBuf.length() > 0) {
                    paint.setColor(textColor);
                    canvas.drawText(beforeBuf.toString(), drawX, textY,
                            paint);
                    paint.setColor(accentColor);
                    drawX = (int) (drawX + paint
                            .measureText(beforeBuf.toString()));
                }
                if (afterBuf.length() > 0) {
                    if (fuzzySpans == null || fuzzySpans.length == 0) {
                        canvas.drawText(afterBuf.toString(), drawX, textY,
                                paint);
                    } else {
                        // Span positions refer to the full text, so the visible part after the
                        // cursor starts at scrollOffset plus the visible characters before it.
                        int spanStart = scrollOffset + beforeBuf.length();
                        int spanEnd = spanStart + afterBuf.length();
                        drawSpannedText(text, spanStart, spanEnd,
                                drawX, textY, canvas, fuzzySpans);
                    }
                }
            }

        }
    }

    private void drawMultiLine(Canvas canvas, Rect textRect, String text,
            int topOffset) {
        if (inputEditor.inlineMode && AppState.configFlags[45]) {
            int barH = exitBarVisible
                    ? AppState.inputBarH - getExitBGHotHeight()
                    : AppState.inputBarH;
            int maxLines = barH / lineHeight;

            if (inputEditor.isAtEnd(0)) {
                cursorRect = null;
                for (int line = 0; line < maxLines; ++line) {
                    int baseY = lineHeight * line + topOffset
                            + (lineHeight + rowIconBitmap.getHeight() >> 1);
                    int drawY = textSize / 3 + baseY;
                    canvas.drawText((String) wrappedLines.get(line),
                            textRect.left, drawY, paint);
                }
            } else {
                // These counts start relative to the whole text and are made relative to each line
                // by taking away its length at the end of each pass.
                int plainLen = inputEditor.committedLength();
                int matchStart = inputEditor.lengthBeforeLastEdit();
                int matchLength = inputEditor.lastEditLength();
                int cursorPos = inputEditor.sumLengthsBeforeEdit();

                for (int line = 0; line < maxLines; ++line) {
                    int drawY = lineHeight * line + topOffset
                            + (lineHeight + rowIconBitmap.getHeight() >> 1)
                            + textSize / 3;
                    int lineTop = topOffset + lineHeight * line;
                    String lineText = (String) wrappedLines.get(line);
                    int lineLen = lineText.length();

                    // The highlighted segment lies wholly on this line.
                    if (matchStart >= 0 && matchStart < lineLen
                            && matchStart + matchLength <= lineLen) {
                        // The highlighted segment lies on this line
                        String matchText = lineText.substring(matchStart,
                                matchStart + matchLength);
                        String prefix = lineText.substring(0, matchStart);
                        int drawX = textRect.left;

                        // Committed plain text is drawn in the accent colour: the whole prefix
                        // when the committed part ends where the segment ends, or just its head
                        // when it ends before the segment.
                        if (plainLen > 0) {
                            if (plainLen == matchStart + matchLength) {
                                paint.setColor(accentColor);
                                canvas.drawText(prefix, drawX, drawY, paint);
                                drawX = (int) (drawX + paint.measureText(prefix));
                                prefix = null;
                            } else if (plainLen <= matchStart) {
                                paint.setColor(accentColor);
                                String plain = prefix.substring(0, plainLen);
                                canvas.drawText(plain, drawX, drawY, paint);
                                drawX = (int) (paint.measureText(plain) + drawX);
                                prefix = prefix.substring(plainLen);
                            }
                        }

                        // What is left before the segment is confirmed text and is drawn outlined.
                        if (prefix != null && prefix.length() > 0) {
                            int prefixW = drawOutlinedText(canvas,
                                    prefix, drawX, lineTop, drawY);
                            paint.setColor(accentColor);
                            drawX += prefixW;
                        }

                        int savedAlpha = paint.getAlpha();
                        if (PrefConfig.feature32Enabled) {
                            paint.setAlpha(127);
                        }
                        int matchW = (int) paint.measureText(matchText);
                        // Covers the segment over the full line height; onTouchEvent uses it as
                        // the undo target.
                        cursorRect = new Rect(drawX, lineTop,
                                drawX + matchW,
                                (line + 1) * lineHeight + topOffset);

                        // A leading quote is left out of the highlight background, drawn outlined,
                        // and taken away from the segment's width and text.
                        if (matchText.length() > 1
                                && matchText.charAt(0) == QUOTE_CHAR) {
                            int quoteW = (int) paint.measureText(
                                    String.valueOf(QUOTE_CHAR));
                            cursorRect.left += quoteW;
                            highlightPatch.draw(canvas, cursorRect);
                            cursorRect.left -= quoteW;

                            drawOutlinedText(canvas,
                                    String.valueOf(QUOTE_CHAR),
                                    drawX, lineTop, drawY);
                            paint.setColor(accentColor);
                            drawX += quoteW;
                            matchW -= quoteW;
                            matchText = matchText.substring(1);
                        } else {
                            highlightPatch.draw(canvas, cursorRect);
                        }

                        // The row icon is centred over the segment, and the segment text is drawn
                        // in highlightColor.
                        paint.setColor(highlightColor);
                        canvas.drawBitmap(rowIconBitmap,
                                (matchW - rowIconBitmap.getWidth() >> 1)
                                        + drawX,
                                lineTop + AppState.fontOS,
                                paint);
                        canvas.drawText(matchText, drawX, drawY, paint);
                        paint.setColor(accentColor);
                        int tailX = drawX + matchW;

                        if (PrefConfig.feature32Enabled) {
                            paint.setAlpha(savedAlpha);
                        }

                        // Confirmed text after the segment, up to the cursor or the line end, is
                        // outlined; the rest of the line uses the accent colour.
                        int confirmedEnd = Math.min(cursorPos, lineLen);
                        if (confirmedEnd > matchStart + matchLength) {
                            tailX += drawOutlinedText(canvas,
                                    lineText.substring(matchStart + matchLength,
                                            confirmedEnd),
                                    tailX, lineTop, drawY);
                            paint.setColor(accentColor);
                        }

                        String suffix = lineText.substring(confirmedEnd);
                        if (suffix.length() > 0) {
                            canvas.drawText(suffix, tailX, drawY, paint);
                        }
                    } else if (plainLen > 0) {
                        int drawX = textRect.left;
                        paint.setColor(accentColor);
                        if (plainLen >= lineLen) {
                            canvas.drawText(lineText, textRect.left, drawY,
                                    paint);
                        } else {
                            String plain = lineText.substring(0, plainLen);
                            canvas.drawText(plain, drawX, drawY, paint);
                            int restX = (int) (drawX + paint.measureText(plain));
                            int restW = drawOutlinedText(canvas,
                                    lineText.substring(plainLen), restX,
                                    lineTop, drawY);
                            paint.setColor(accentColor);
                            int endX = restW + restX;
                        }
                    } else if (cursorPos > 0) {
                        int drawX = textRect.left;
                        if (cursorPos >= lineLen) {
                            drawOutlinedText(canvas, lineText, drawX,
                                    lineTop, drawY);
                            paint.setColor(accentColor);
                        } else {
                            String prefix = lineText.substring(0, cursorPos);
                            String suffix = lineText.substring(cursorPos);
                            int prefW = drawOutlinedText(canvas, prefix,
                                    drawX, lineTop, drawY);
                            paint.setColor(accentColor);
                            canvas.drawText(suffix, prefW + drawX, drawY,
                                    paint);
                        }
                    } else {
                        canvas.drawText(lineText, textRect.left, drawY,
                                paint);
                    }

                    cursorPos -= lineLen;
                    matchStart -= lineLen;
                    plainLen -= lineLen;
                }
            }

            // The caret's x is the width of the text before the cursor. While that passes the line
            // width, the leading wrapped line is removed and the caret drops one line. py is the
            // top of the caret, centred with the text in its line.
            String cursorText = inputEditor.prefixText(inputEditor.cursor);
            int px = textRect.left
                    + (int) paint.measureText(cursorText);
            int py = (lineHeight + rowIconBitmap.getHeight() - textSize
                    >> 1) + topOffset
                    - AppState.fontOS;
            int maxLineW = getTextLineWidth();
            int lineIdx = 0;

            // Move the cursor down to the line that holds it
            while (px > maxLineW - AppState.fontOS) {
                cursorText = cursorText
                        .substring(((String) wrappedLines.get(lineIdx))
                                .length());
                px = (int) paint.measureText(cursorText)
                        + textRect.left;
                py += lineHeight;
                ++lineIdx;
            }
            drawCursor(canvas, px, py, paint);
        }
    }

    /**
     * Draws text with a one-pixel halo in the opaque background colour, in four directions, when
     * backgroundColor is not fully opaque; then the text itself in textColor. It leaves the paint
     * at accentColor and returns the width so callers can move x forward.
     */
    private int drawOutlinedText(Canvas canvas, String text, int x, int y,
            int baselineY) {
        int textW = (int) paint.measureText(text);
        if (selectionColor != 0) {
            paint.setColor(selectionColor);
            canvas.drawRect(x, y, x + textW, lineHeight + y, paint);
        }
        if ((backgroundColor & 0xff000000) != -16777216) {
            paint.setColor(backgroundColor | 0xff000000);
            canvas.drawText(text, x + 1, baselineY, paint);
            canvas.drawText(text, x - 1, baselineY, paint);
            canvas.drawText(text, x, baselineY + 1, paint);
            canvas.drawText(text, x, baselineY - 1, paint);
        }
        paint.setColor(textColor);
        canvas.drawText(text, x, baselineY, paint);
        paint.setColor(accentColor);
        return textW;
    }

    /**
     * A cursor move makes the caret visible at once; otherwise it shows on alternate blink ticks.
     * It is 2 × sysScale wide and textSize + 2 × fontOS tall, and cursorHitRect is kept so run()
     * can redraw just this area.
     */
    private void drawCursor(Canvas canvas, int x, int y, Paint paint) {
        if (AppState.configFlags[45] && inputEditor.inlineMode) {
            if (lastCursorPos != inputEditor.cursor) {
                cursorVisible = true;
                lastCursorPos = inputEditor.cursor;
            }
            if (cursorVisible) {
                int cursorW = (int) (2.0f * AppState.sysScale);
                if (cursorHitRect == null) {
                    cursorHitRect = new Rect(x - cursorW, y,
                            x + cursorW,
                            textSize + y + (AppState.fontOS << 1));
                } else {
                    cursorHitRect.set(x - cursorW, y,
                            x + cursorW,
                            textSize + y + (AppState.fontOS << 1));
                }
                float savedStroke = paint.getStrokeWidth();
                paint.setStrokeWidth(cursorW);
                paint.setAntiAlias(false);
                canvas.drawLine(x, y, x, cursorHitRect.bottom, paint);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(savedStroke);
            }
        }
    }

    private void drawArrows(Canvas canvas, String text) {
        // Splits getArrowWidth() into two halves at the right edge, centred vertically on
        // (inputBarH + exit strip) / 2. The touch rectangles exitButtonRect and exitHotRect reach
        // from the strip to the bar's bottom, and the left one takes an extra fontOS. The
        // rectangles are reused after the first draw.
        if (AppState.configFlags[45] && inputEditor.inlineMode) {
            int exitHot = exitBarVisible ? getExitBGHotHeight() : 0;
            int arrowW = getArrowWidth();
            int arrowH = getArrowHeight();
            int savedAlpha;

            if (leftArrowRect == null) {
                leftArrowRect = new Rect(
                        AppState.inputBarW - (arrowW >> 1) - AppState.fontOS,
                        AppState.inputBarH + exitHot - arrowH >> 1,
                        AppState.inputBarW - AppState.fontOS,
                        AppState.inputBarH + exitHot + arrowH >> 1);
                rightArrowRect = new Rect(
                        AppState.inputBarW - arrowW - AppState.fontOS,
                        AppState.inputBarH + exitHot - arrowH >> 1,
                        AppState.inputBarW - (arrowW >> 1)
                                - AppState.fontOS,
                        arrowH + (AppState.inputBarH + exitHot) >> 1);
                exitButtonRect = new Rect(
                        AppState.inputBarW - (arrowW >> 1) - AppState.fontOS,
                        exitHot,
                        AppState.inputBarW,
                        AppState.inputBarH);
                exitHotRect = new Rect(
                        AppState.inputBarW - arrowW - AppState.fontOS * 2,
                        exitHot,
                        AppState.inputBarW - (arrowW >> 1)
                                - AppState.fontOS,
                        AppState.inputBarH);
            } else {
                leftArrowRect.set(
                        AppState.inputBarW - (arrowW >> 1) - AppState.fontOS,
                        AppState.inputBarH + exitHot - arrowH >> 1,
                        AppState.inputBarW - AppState.fontOS,
                        AppState.inputBarH + exitHot + arrowH >> 1);
                rightArrowRect.set(
                        AppState.inputBarW - arrowW - AppState.fontOS,
                        AppState.inputBarH + exitHot - arrowH >> 1,
                        AppState.inputBarW - (arrowW >> 1)
                                - AppState.fontOS,
                        arrowH + (AppState.inputBarH + exitHot) >> 1);
                exitButtonRect.set(
                        AppState.inputBarW - (arrowW >> 1) - AppState.fontOS,
                        exitHot,
                        AppState.inputBarW,
                        AppState.inputBarH);
                exitHotRect.set(
                        AppState.inputBarW - arrowW - AppState.fontOS * 2,
                        exitHot,
                        AppState.inputBarW - (arrowW >> 1)
                                - AppState.fontOS,
                        AppState.inputBarH);
            }

            savedAlpha = paint.getAlpha();
            int baseAlpha = PrefConfig.feature32Enabled ? 127 : 255;
            paint.setAlpha(baseAlpha);
            // One base rectangle spans both halves, so one nine-patch looks like a joined button;
            // each half is drawn clipped to its own rectangle and shows the pressed patch on its
            // own.
            Rect arrowBase = new Rect(rightArrowRect);
            arrowBase.right = leftArrowRect.right;

            // One nine-patch spans both buttons; each half is clipped to its rect
            canvas.save();
            canvas.clipRect(rightArrowRect);
            NinePatch patch = pressedButton == PRESS_PREV
                    ? arrowPressedPatch : arrowNormalPatch;
            patch.draw(canvas, arrowBase, paint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(leftArrowRect);
            patch = pressedButton == PRESS_NEXT
                    ? arrowPressedPatch : arrowNormalPatch;
            patch.draw(canvas, arrowBase, paint);
            canvas.restore();

            // The forward arrow is dimmed to alpha 63 at the same ceiling stepForward uses.
            int end = inputEditor.countNonSpace(text, text.length());
            int maxPos = inputEditor.textLengthFor(end);
            if (inputEditor.cursor >= maxPos) {
                paint.setAlpha(63);
            }
            canvas.drawBitmap(leftArrowBitmap,
                    leftArrowRect.centerX() - (leftArrowBitmap.getWidth() >> 1),
                    leftArrowRect.centerY()
                            - (leftArrowBitmap.getHeight() >> 1),
                    paint);
            paint.setAlpha(baseAlpha);

            // The backward arrow is dimmed at the floor stepBack uses.
            int minPos = inputEditor.isAtEnd(0)
                    ? 0
                    : inputEditor.cursorAfterSpaces();
            if (inputEditor.cursor <= minPos) {
                paint.setAlpha(63);
            }
            canvas.drawBitmap(rightArrowBitmap,
                    rightArrowRect.centerX() - (rightArrowBitmap.getWidth() >> 1),
                    rightArrowRect.centerY()
                            - (rightArrowBitmap.getHeight() >> 1),
                    paint);
            paint.setAlpha(savedAlpha);
        }
    }

    /**
     * Starts at 3 lines in portrait and 2 in landscape and lowers the count, to no less than 1,
     * while one line more than the count, plus the keyboard and the exit strip, is taller than the
     * screen. For example screen 800, keyboard 500, lineHeight 60 and strip 40: 4 × 60 + 540 = 780
     * fits, so 3 stays and the strip shows. The strip shows only when the final count fits.
     */
    private int computeVisibleLines() {
        int maxLines = AppState.isPortrait ? 3 : 2;
        int keyboardY = inputWindow.getHeight();
        int exitHot = getExitBGHotHeight();
        while (maxLines > 1
                && (maxLines + 1) * lineHeight + keyboardY + exitHot
                        > AppState.screenH) {
            --maxLines;
        }
        exitBarVisible = (maxLines + 1) * lineHeight + keyboardY + exitHot
                <= AppState.screenH;
        return maxLines;
    }

    /**
     * Sets the press target of the highlighted segment; null drops it until the next draw lays the
     * segment out again.
     */
    void setSelection(Rect rect) {
        cursorRect = rect;
    }

    /** Lays the text out again and redraws the bar, moving the popup when it is showing. */
    void update() {
        layoutText();
        if (isPopupShowing()) {
            updatePopupPosition();
        }
        invalidate();
    }

    /** Forgets the drawn text, its scroll and its highlight, once the input editor was reset. */
    void clear() {
        displayText = null;
        cursorRect = null;
        scrollOffset = 0;
        lastCursorPos = 0;
        postInvalidate();
    }

    /**
     * Moves the popup to candL and up by the bar plus the keyboard height, from the anchor's
     * bottom, so it sits just above the keyboard, and gives it the laid-out bar size.
     */
    private void updatePopupPosition() {
        if (popup != null && inputWindow != null) {
            View anchor = inputWindow;
            if (anchor != null) {
                int offsetY = -(AppState.inputBarH
                        + inputWindow.getHeight());
                popup.update(anchor, AppState.candL, offsetY,
                        AppState.inputBarW, AppState.inputBarH);
            }
        }
    }

    /**
     * The next run() only moves the popup, after the layout that triggered it has been applied.
     */
    private void scheduleRedraw() {
        redrawPending = true;
        post(this);
    }

    /**
     * Records the press time and posts run(), which starts repeating the arrow step once the press
     * is older than 600 ms.
     */
    private void startPressRepeat() {
        if (inputEditor.inlineMode && AppState.configFlags[45]) {
            pressStartTime = System.currentTimeMillis();
            postDelayed(this, 600L);
        }
    }

    /**
     * Marks the candidate content dirty and updates the keyboard view, but only while it has a
     * candidate bar.
     */
    private void refreshWindow() {
        if (inputWindow.candidateBar != null) {
            CandidateView.contentDirty = true;
            inputWindow.update();
        }
    }

    /**
     * Candidate area width minus the arrow pair and both paddings; for example 480 − 62 − 8 = 410.
     */
    private int getTextLineWidth() {
        return AppState.candR - AppState.candL
                - getArrowWidth()
                - (AppState.fontOS << 1);
    }

    /**
     * The height depends on how many lines the bar holds below the strip: 0 when none, 29 scaled
     * pixels for one line, 41 scaled pixels for more.
     */
    private int getArrowHeight() {
        int maxLines = exitBarVisible
                ? AppState.inputBarH - getExitBGHotHeight()
                : AppState.inputBarH;
        int lines = maxLines / lineHeight;
        if (lines <= 0) {
            return 0;
        } else if (lines == 1) {
            return (int) (29.0f * AppState.selfScale);
        } else {
            return (int) (41.0f * AppState.selfScale);
        }
    }

    /**
     * Made even so the pair splits into equal halves; a scale of 1.5 gives 93, rounded down to 92,
     * halves of 46.
     */
    private int getArrowWidth() {
        int desired = (int) (62.0f * AppState.selfScale);
        if (desired % 2 != 0) {
            --desired;
        }
        return desired;
    }

    /**
     * Pixel offsets of the edit icon, picked by the scale thresholds 2.0, 1.5 and 1.0.
     */
    private int getEditBmpWidthOffset() {
        if (AppState.selfScale >= 2.0f) {
            return 11;
        }
        if (AppState.selfScale >= 1.5f) {
            return 7;
        }
        if (AppState.selfScale >= 1.0f) {
            return 5;
        }
        return 3;
    }

    private int getEditBmpHeightOffset() {
        if (AppState.selfScale >= 2.0f) {
            return 8;
        }
        if (AppState.selfScale >= 1.5f) {
            return 5;
        }
        if (AppState.selfScale >= 1.0f) {
            return 3;
        }
        return 3;
    }

    /**
     * Strip height from the scale table, but never less than the exit bitmap's height.
     */
    private int getExitBGHotHeight() {
        int minHeight;
        if (AppState.selfScale >= 2.0f) {
            minHeight = 57;
        } else if (AppState.selfScale >= 1.5f) {
            minHeight = 44;
        } else if (AppState.selfScale >= 1.0f) {
            minHeight = 29;
        } else {
            minHeight = 22;
        }
        return Math.max(minHeight, exitBitmap.getHeight());
    }

    /**
     * Hot-area width from the scale table, but never less than the exit bitmap's width.
     */
    private int getExitBGHotWidth() {
        int minWidth;
        if (AppState.selfScale >= 2.0f) {
            minWidth = 122;
        } else if (AppState.selfScale >= 1.5f) {
            minWidth = 92;
        } else if (AppState.selfScale >= 1.0f) {
            minWidth = 62;
        } else {
            minWidth = 46;
        }
        return Math.max(minWidth, exitBitmap.getWidth());
    }

    private int getExitBmpWidthOffset() {
        if (AppState.selfScale >= 2.0f) {
            return 23;
        }
        if (AppState.selfScale >= 1.5f) {
            return 17;
        }
        if (AppState.selfScale >= 1.0f) {
            return 11;
        }
        return 9;
    }

    /**
     * Draws text[start, end) at x, with tiles under the parts covered by fuzzy spans, given as
     * [index, index + length) in the full text. Spans are visited in array order and segStart only
     * moves forward. For example start 2, end 8 and a span at index 4 of length 2 give [2,4)
     * plain, [4,6) tiled and [6,8) plain. It returns x after the last span drawn, before the plain
     * tail.
     */
    private int drawSpannedText(String text, int start, int end, int x,
            int y, Canvas canvas, FuzzyItem[] fuzzySpans) {
        int segStart = start;
        for (int s = 0; s < fuzzySpans.length; ++s) {
            if (fuzzySpans[s] == null) {
                continue;
            }
            int spanStart = fuzzySpans[s].index;
            int spanEnd = spanStart + fuzzySpans[s].length;

            if (spanEnd > start && spanStart < end) {
                if (segStart < spanStart) {
                    String before = text.substring(segStart, spanStart);
                    canvas.drawText(before, x, y, paint);
                    x = (int) (paint.measureText(before) + x);
                    segStart = spanStart;
                }
                int clampEnd = Math.min(end, spanEnd);
                if (segStart < clampEnd) {
                    String highlighted = text.substring(segStart, clampEnd);
                    canvas.drawText(highlighted, x, y, paint);
                    drawHighlightTiles(canvas, paint, x, y, highlighted);
                    x += (int) paint.measureText(highlighted);
                    segStart = clampEnd;
                }
            }
        }
        if (segStart < end) {
            canvas.drawText(text.substring(segStart, end), x, y, paint);
        }
        return x;
    }

    /**
     * Repeats highlightTile to the right, starting round(selfScale) pixels below the baseline,
     * clipped to the text width without a leading quote. The do-while draws at least one tile. The
     * paint's colour is restored afterwards.
     */
    private void drawHighlightTiles(Canvas canvas, Paint paint,
            int x, int y, String text) {
        if (canvas == null || paint == null || text == null
                || text.length() <= 0 || highlightTile == null) {
            return;
        }
        int savedColor = paint.getColor();
        paint.setColor(tileTint);
        paint.setAntiAlias(true);

        int textW = (int) paint.measureText(text);
        int startX = x;

        if (text.charAt(0) == QUOTE_CHAR) {
            int quoteW = (int) paint.measureText(
                    String.valueOf(QUOTE_CHAR));
            startX += quoteW;
            textW -= quoteW;
        }

        int tileY = Math.round(AppState.selfScale) + y;
        canvas.save();
        canvas.clipRect(startX, tileY, startX + textW,
                highlightTile.getHeight() + tileY);

        int offset = 0;
        do {
            canvas.drawBitmap(highlightTile, startX + offset,
                    tileY, paint);
            offset += highlightTile.getWidth();
        } while (offset < textW);

        canvas.restore();
        paint.setColor(savedColor);
    }

    /**
     * Compares mode 2, then mode 3, of both colours' palette conversion with one fixed value and
     * returns one of fixed colours; the last fallback depends on the night-mode option.
     */
    private int pickContrastColor(int bgColor, int accent) {
        PaletteColorLoader loader = PaletteColorLoader
                .getInstance(getContext());
        int candidate;

        if (loader.toPaletteColor(bgColor, 2) == -15790321
                || loader.toPaletteColor(accent, 2) == -15790321) {
            if (loader.toPaletteColor(bgColor, 3) == -15790321
                    || loader.toPaletteColor(accent, 3) == -15790321) {
                candidate = PrefConfig.feature32Enabled
                        ? -7829368 : -16777216;
            } else {
                candidate = -14893475;
            }
        } else {
            candidate = -1214601;
        }
        return candidate;
    }
}
