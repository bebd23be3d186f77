/*
 * Draws a floating inline editor on a host view and keeps its text in step with the input
 * connection's composing region. When not editing it shows only an entrance button. While editing
 * it shows up to three wrapped lines with a blinking cursor and a confirm button. Text is held as
 * three strings (before cursor, composing or selected part, after), and the cursor sits after the
 * composing part. Every edit calls invalidate(), which reruns updateLayout() to size the box and
 * break lines, then asks the listener to repaint through draw(). AppState.configFlags[38] (shown)
 * and [39] (editing) hold the visibility state, and show() must attach a listener before
 * invalidate or drawText can reach the view.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;
import com.baidu.util.GraphicsLibrary;

public class InlineEditor {
    /**
     * Candidate text-size multipliers, largest first; updateLayout keeps the first whose
     * single-line width fits and falls back to the last (1.0) when none does.
     */
    private static final float[] fontScales = new float[] { 1.5f, 1.2f, 1.0f };
    
    /**
     * Besides sizes, these hold the line-break state: rows firstLine to lineEnd-1 of the three are
     * in use; offset is the field position of the editor text's first char (-1 until known);
     * pendingSelection is the cursor to restore once the field reports its selection (-1 for
     * none).
     */
    private boolean entrancePressed;
    private int entranceWidth, entranceHeight, confirmWidth, confirmHeight,
            cursorWidth, confirmMargin, entranceOffsetX, entranceOffsetY,
            lastHeight, lastWidth, firstLine, offset, lineEnd, scrollStart,
            scrollEnd, pendingSelection;
    private float baseTextSize;
    /**
     * Display strings for the three rows, which may carry a leading or trailing ".." when the text
     * is scrolled.
     */
    private String[] lines;
    private Rect[] lineRects;
    private boolean confirmPressed, cursorVisible;
    private Rect entranceRect, confirmRect, textRect, selectRect,
            bounds, cursorRect, innerBounds;
    private Paint entranceTextPaint, confirmTextPaint, textPaint, cursorPaint,
            pressedPaint, strokePaint, backgroundPaint;
    private FloatingHost listener;
    private InputController host;
    private long lastBlinkTime;
    /**
     * Four boundaries into getText(): row i shows characters lineStarts[i] up to lineStarts[i+1].
     */
    private int[] lineStarts;
    private int fontIndex, downX, downY;
    /**
     * The editor text is textBefore + textComposing + textAfter; the cursor sits after
     * textComposing.
     */
    private String textBefore, textAfter, textComposing;
    private int compositionMode;
    private NinePatch confirmNinePatch;
    private NinePatch confirmPressedNinePatch;
    /**
     * Skin slot painted as the edit box background; when null the flat background and stroke
     * paints are used instead.
     */
    KeyLabel background;

    // composition states
    static final int COMPOSITION_NONE = 0; // nothing composing or selected
    static final int COMPOSITION_DIRECT = 1; // composing text, merged into the text before the cursor on the next edit
    static final int COMPOSITION_TYPED = 2; // a selected range around the cursor

    /**
     * Needs host.service to be non-null, because the confirm nine-patch bitmaps are decoded from
     * its resources here.
     */
    public InlineEditor(InputController host) {
        bounds = new Rect();
        innerBounds = new Rect();
        entranceRect = new Rect();
        confirmRect = new Rect();
        textRect = new Rect();
        selectRect = new Rect();
        cursorRect = new Rect();

        backgroundPaint = new Paint();
        strokePaint = new Paint();
        pressedPaint = new Paint();
        entranceTextPaint = new Paint();
        confirmTextPaint = new Paint();
        textPaint = new Paint();
        cursorPaint = new Paint();

        confirmPressed = false;
        entrancePressed = false;

        cursorVisible = false;
        downX = downY = -1;
        lastBlinkTime = System.currentTimeMillis();

        offset = -1;
        pendingSelection = -1;

        this.host = host;
        // Three rows are the most the layout ever produces, so the row arrays are sized once and
        // reused.
        lineRects = new Rect[3];
        for (int i = 0; i < 3; i++) {
            lineRects[i] = new Rect();
        }
        lines = new String[3];
        // One more boundary than rows, so the end of the last row can be stored.
        lineStarts = new int[4];
        fontIndex = 0;
        lineEnd = 1;
        scrollStart = scrollEnd = 0;

        textBefore = "";
        textAfter = "";
        textComposing = "";
        compositionMode = COMPOSITION_NONE;

        // Starts hidden and not editing; reset() and dismiss() clear these flags the same way.
        AppState.configFlags[38] = false;
        AppState.configFlags[39] = false;

        entranceTextPaint.setAntiAlias(true);
        entranceTextPaint.setTextAlign(Align.CENTER);
        entranceTextPaint.setColor(Color.WHITE);

        confirmTextPaint.setAntiAlias(true);
        confirmTextPaint.setTextAlign(Align.CENTER);
        confirmTextPaint.setColor(Color.WHITE);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);

        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setAntiAlias(false);

        pressedPaint.setColor(0x7f000000);
        pressedPaint.setStyle(Style.FILL);
        strokePaint.setStyle(Style.STROKE);
        backgroundPaint.setStyle(Style.FILL);

        // getNinePatchChunk supplies the stretch data, so the button image scales to confirmRect
        // instead of being stretched uniformly.
        Bitmap rectBitmap = BitmapFactory.decodeResource(
                host.service.getResources(), R.drawable.hwcmp_confirm_normal);
        confirmNinePatch = new NinePatch(rectBitmap,
                rectBitmap.getNinePatchChunk(), null);
        Bitmap roundBitmap = BitmapFactory.decodeResource(
                host.service.getResources(), R.drawable.hwcmp_confirm_pressed);
        confirmPressedNinePatch = new NinePatch(roundBitmap,
                roundBitmap.getNinePatchChunk(), null);
    }

    /**
     * Returns early unless the keyboard chain exists; the keyboard paints the entrance key and
     * returns a label colour, and zero means no label is drawn.
     */
    private void drawEntrance(Canvas canvas) {
        if ((host == null) || (host.service == null)
                || (host.service.keyboardView == null)
                || (host.service.keyboardView.keyboard == null)) {
            return;
        }

        int color = host.service.keyboardView.keyboard.getKeyLayoutHeight(canvas, entranceTextPaint,
                entranceRect, entrancePressed);
        if (color != 0) {
            entranceTextPaint.setColor(color);
            // Adding a third of the text size to the centre moves the baseline down, so the
            // label's glyphs sit roughly centred vertically.
            canvas.drawText(host.service.getString(R.string.hw_entrance),
                    entranceRect.centerX(), entranceRect.centerY()
                            + entranceTextPaint.getTextSize() * 1.0f
                            / 3, entranceTextPaint);
        }
    }

    private void drawConfirm(Canvas canvas) {
        if (confirmPressed) {
            confirmPressedNinePatch.draw(canvas, confirmRect);
        } else {
            confirmNinePatch.draw(canvas, confirmRect);
        }
        canvas.drawText(host.service.getString(R.string.hw_confirm),
                confirmRect.centerX(), confirmRect.centerY()
                        + confirmTextPaint.getTextSize() * 1.0f / 3,
                confirmTextPaint);
        // With this feature on, the half-transparent black of pressedPaint is laid over the whole
        // button after the label.
        if (PrefConfig.feature32Enabled) {
            canvas.drawRect(confirmRect, pressedPaint);
        }
    }

    /**
     * Paints each row and splits the row holding the cursor around it; the cursor line is drawn
     * while cursorVisible is false, and the flag flips after more than 400 ms.
     */
    private void drawText(Canvas canvas) {
        long now = System.currentTimeMillis();
        if (now - lastBlinkTime > 400) {
            cursorVisible = !cursorVisible;
            lastBlinkTime = now;
        }
        // Rows are spaced by the text size plus the fontOS gap; the baseline is placed 5/6 of the
        // text size below each row top.
        float lineHeight = AppState.fontOS + textPaint.getTextSize();

        int textX = textRect.left + AppState.fontOS;
        int textY = textRect.top + AppState.fontOS, baseLine = (int) (textY + textPaint
                .getTextSize() * 5.0f / 6);
        int cursor = textBefore.length() + textComposing.length();

        cursorRect.set(0, 0, cursorWidth, (int) textPaint.getTextSize());
        for (int i = firstLine; i < lineEnd; i++, baseLine += lineHeight, textY += lineHeight) {
            lineRects[i].set(textRect.left, textY, textRect.right,
                    (int) (textY + textPaint.getTextSize()));
            // A cursor on a row boundary belongs to the earlier row, except on the first row.
            // Example: lineStarts {0,5,10} and cursor 5 draws the cursor at the end of row 0, and
            // row 1 is drawn whole.
            if ((lineStarts[i] > cursor)
                    || ((lineStarts[i] == cursor) && (i != firstLine))
                    || (cursor > lineStarts[i + 1])) {
                canvas.drawText(lines[i], textX, baseLine, textPaint); // the
                                                                       // cursor
                                                                       // is not
                                                                       // in
                                                                       // this
                                                                       // line
                continue;
            }
            // A leading ".." makes the display string two chars longer than the text range.
            // Example: lineStarts 4, line "..xyz", cursor 6 gives from 8 and a split at 4, "..xy"
            // | "z".
            int from = (lines[i].startsWith("..") ? (cursor + "..".length())
                    : cursor);
            String left = lines[i].substring(0, from - lineStarts[i]);
            String right = lines[i].substring(from - lineStarts[i]);

            canvas.drawText(left, textX, baseLine, textPaint);
            cursorRect.offsetTo(textX + (int) (textPaint.measureText(left)),
                    textY);
            if (!cursorVisible) {
                canvas.drawLine(cursorRect.centerX(), cursorRect.top,
                        cursorRect.centerX(), cursorRect.bottom, cursorPaint);
            }

            canvas.drawText(right, cursorRect.right, baseLine, textPaint);
        }
        // Stretches the first row's hit area upward by the touch slop; selectAtPoint uses these
        // rects to find the tapped row.
        lineRects[firstLine].top -= AppState.moveAdjustSize;

        // Repaints only the cursor strip after 100 ms so blinking continues while the editor is
        // drawn; the strip is widened by the stroke width because the line is drawn with that
        // width.
        listener.getView().postInvalidateDelayed(
                100,
                cursorRect.left - (int) cursorPaint.getStrokeWidth(),
                cursorRect.top,
                cursorRect.right + (int) cursorPaint.getStrokeWidth(),
                cursorRect.bottom);
    }

    /**
     * hitTest codes: 1 entrance, 2 confirm, 3 text area. The entrance starts editing on
     * AppState.editorText when it is set and otherwise dismisses the editor.
     */
    private void handleTap(int x, int y) {
        switch (hitTest(x, y)) {
        case 1: // 入口
            if (AppState.editorText != null) {
                selectText(AppState.editorText, 0, AppState.editorText.length());
                // Bumps prefs counter 166; confirm bumps 168.
                AppState.prefs
                        .addCount((short) 166);
            } else {
                dismiss();
            }
            break;
        case 2: // 确认
            reset();
            AppState.prefs
                    .addCount((short) 168);
            break;
        case 3: // 文本选择
            selectAtPoint(x, y);
            break;
        default:
            break;
        }
    }

    /**
     * Replaces the current selection with [start, end) of getText() and repaints, but only when it
     * differs. The current range is the composing part in TYPED mode and otherwise the collapsed
     * cursor. The bounds must satisfy 0 <= start <= end <= length, or substring throws.
     */
    private void setSelectionRange(int start, int end) {
        String text = getText();
        int oldStart = -1;
        int oldEnd = -1;

        if (compositionMode == COMPOSITION_TYPED) {
            oldStart = textBefore.length();
            oldEnd = oldStart + textComposing.length();
        } else {
            oldStart = oldEnd = textBefore.length() + textComposing.length();
        }

        if ((oldStart != start) || (oldEnd != end)) {
            // prepareEdit runs before the split, while the old state is still in place.
            prepareEdit();

            textBefore = text.substring(0, start);
            textComposing = text.substring(start, end);
            textAfter = text.substring(end);
            if (textComposing.length() == 0) {
                compositionMode = COMPOSITION_NONE;
            } else {
                compositionMode = COMPOSITION_TYPED;
            }

            invalidate();
        }
    }

    /**
     * Only the entrance is live when not editing; while editing the text area is tested before the
     * confirm button, so a point in both counts as text.
     */
    private int hitTest(int x, int y) {
        if (!AppState.configFlags[39]) {
            if (entranceRect.contains(x, y)) {
                return 1;
            }
        } else {
            if (selectRect.contains(x, y)) {
                return 3;
            }
            if (confirmRect.contains(x, y)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Moves the cursor to the character boundary nearest a tap and tells the field. Nothing
     * happens when no row contains the point or when the cursor is already there.
     */
    private void selectAtPoint(int x, int y) {
        int row = -1;
        for (int i = firstLine; i < lineEnd; i++) {
            if (lineRects[i].contains(x, y)) {
                row = i;
                break;
            }
        }
        if (row < 0) {
            return;
        }
        String line = lines[row];
        float[] charWidths = new float[line.length()];
        textPaint.getTextWidths(line, charWidths);

        // textPointers[k] is the x of the boundary before character k of the displayed line,
        // starting after the fontOS padding.
        int[] textPointers = new int[line.length() + 1];
        textPointers[0] = lineRects[row].left + AppState.fontOS;
        for (int k = 1; k < textPointers.length; k++) {
            textPointers[k] = textPointers[k - 1]
                    + (int) (charWidths[k - 1]);
        }
        int locationOnScreen = 0;
        // Advances while the next boundary is at least as close. Example: boundaries 10, 22, 34
        // and x 27 give distances 17 then 5, then 5 < 7 stops the loop, so it stops at boundary 1.
        for (; (locationOnScreen < (textPointers.length - 1))
                && (Math
                        .abs(textPointers[locationOnScreen] - x) >= Math
                        .abs(textPointers[locationOnScreen + 1] - x)); ++locationOnScreen) {
            // advance to the character boundary nearest to x
        }

        int newPos = locationOnScreen + lineStarts[row];
        // The ".." prefix occupies display positions with no text behind them, so they are
        // subtracted. A tap inside the dots can then land before lineStarts[row].
        if (line.startsWith("..")) {
            newPos -= "..".length();
        }

        if (newPos == textBefore.length() + textComposing.length()) {
            return;
        }
        // The text is captured before textComposing is cleared, so the composing part stays in the
        // text as plain characters.
        String text = getText();
        textComposing = "";
        compositionMode = COMPOSITION_NONE;
        prepareEdit();
        // A position inside the leading dots puts the cursor at the start of the text; one past
        // the trailing dots (for example line "..abc.." over 4..7 tapped at the end gives 7+4-2 =
        // 9 > 7) puts it at the end.
        if (newPos < lineStarts[row]) {
            textBefore = "";
            textAfter = text;
        } else if (newPos > lineStarts[row + 1]) {
            textBefore = text;
            textAfter = "";
        } else {
            textBefore = text.substring(0, newPos);
            textAfter = text.substring(newPos);
        }
        invalidate();

        // Clearing pendingSelection makes onUpdateSelection take the field's next report as the
        // new cursor instead of overriding it.
        pendingSelection = -1;
        host.inputConn.setSelection(offset + newPos, offset + newPos);
    }

    /**
     * Handles arrow key codes 52 right, 51 left, 49 up and 50 down, and returns true in every
     * case. It commits composing text first, so the cursor is just textBefore.length().
     */
    private boolean moveCursor(int keyCode) {
        commitComposing();

        int cursor = textBefore.length();
        String text = getText();
        // Sized for the whole text, so it can be reused for the widths of any single row.
        float[] lineWidths = new float[text.length()];
        textPaint.getTextWidths(text, lineWidths);

        int targetCursor = cursor;

        switch (keyCode) {
        case 52: // right
            if (cursor < text.length()) {
                targetCursor = cursor + 1;
            }
            break;
        case 51: // left
            if (cursor > 0) {
                targetCursor = cursor - 1;
            }
            break;
        case 49: { // previous line
            // Finds the cursor's row with the same boundary rule as drawText; a row starting with
            // ".." jumps to text start, and the first row stays put.
            for (int i = firstLine; i < lineEnd; ++i) {
                if (((lineStarts[i] < targetCursor)
                        || ((lineStarts[i] == targetCursor) && (i == firstLine))) && (targetCursor <= lineStarts[i + 1])) {
                    if (lines[i].startsWith("..")) {
                        targetCursor = 0;
                        break;
                    } else if (i == firstLine) {
                        break;
                    } else {
                        // targetX is the pixel offset of the cursor in its row; the previous row
                        // is then walked char by char until the running width passes it.
                        float targetX = textPaint.measureText(lines[i].substring(
                                0, targetCursor - lineStarts[i]));

                        textPaint.getTextWidths(lines[i - 1], lineWidths);
                        int start = lineStarts[i - 1];
                        int end = lineStarts[i];

                        // The display string's dots are counted in the widths, so start is moved
                        // back by two and the index j-start still lines up with the displayed
                        // chars.
                        if (lines[i - 1].startsWith("..")) {
                            start -= "..".length();
                        }
                        if (lines[i - 1].endsWith("..")) {
                            end += "..".length();
                        }

                        float pos = 0;
                        int j;
                        for (j = start; j < end; ++j) {
                            pos += lineWidths[j - start];
                            if (pos > targetX) {
                                // Rounds to the nearer side of the crossed char. Example: width
                                // 10, pos 35, targetX 31: only 4 px lie past the target and 10 >
                                // 8, so the cursor goes after it. If no char crosses, j ends at
                                // the row end.
                                if (lineWidths[j - start] > (pos - targetX) * 2) {
                                    j++;
                                }
                                break;
                            }
                        }
                        targetCursor = j;
                        break;
                    }
                }
            }
        }
            break;
        case 50: { // next line
            float pos = 0;
            for (int i = firstLine; i < lineEnd; ++i) {
                if (((lineStarts[i] < cursor)
                        || ((lineStarts[i] == cursor) && (i == firstLine))) && (cursor <= lineStarts[i + 1])) {
                    // A trailing ".." means more text is hidden below, so down jumps to the end of
                    // the text; the last row stays put.
                    if (lines[i].endsWith("..")) {
                        targetCursor = text.length();
                        break;
                    } else if (i == (lineEnd - 1)) {
                        break;
                    } else {
                        // position within the displayed line, which starts with the ellipsis
                        int from = cursor;
                        // Unlike the up case, the current row can be the first and carry the
                        // prefix, so from is shifted as in drawText.
                        if (lines[i].startsWith("..")) {
                            from += "..".length();
                        }
                        float targetX = textPaint.measureText(lines[i].substring(
                                0, from - lineStarts[i]));

                        textPaint.getTextWidths(lines[i + 1], lineWidths);
                        int start = lineStarts[i + 1];
                        int end = lineStarts[i + 2];
                        if (lines[i + 1].startsWith("..")) {
                            start -= "..".length();
                        }
                        if (lines[i + 1].endsWith("..")) {
                            end += "..".length();
                        }

                        int j;
                        for (j = start; j < end; ++j) {
                            pos += lineWidths[j - start];
                            if (pos > targetX) {
                                if (lineWidths[j - start] > (pos - targetX) * 2) {
                                    j++;
                                }
                                break;
                            }
                        }
                        targetCursor = j;
                        break;
                    }
                }
            }
        }
            break;
        default:
            break;
        }

        // Only a real move splits the text, pushes the collapsed selection to the field at offset
        // + target, and repaints.
        if (targetCursor != cursor) {
            textBefore = text.substring(0, targetCursor);
            textAfter = text.substring(targetCursor);
            pendingSelection = -1;
            host.inputConn
                    .setSelection(offset + targetCursor, offset + targetCursor);
            invalidate();
        }
        return true;
    }

    /**
     * A button counts as pressed while the pointer is inside it and the action is not UP; only a
     * button whose state changed is repainted.
     */
    private void updatePressState(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        int eventAction = event.getAction();
        boolean newStatus = confirmRect.contains(x, y)
                && (eventAction != MotionEvent.ACTION_UP);
        if (confirmPressed != newStatus) {
            confirmPressed = newStatus;
            listener.getView().postInvalidate(confirmRect.left, confirmRect.top,
                    confirmRect.right, confirmRect.bottom);
        }

        newStatus = entranceRect.contains(x, y)
                && (eventAction != MotionEvent.ACTION_UP);
        if (entrancePressed != newStatus) {
            entrancePressed = newStatus;
            listener.getView().postInvalidate(entranceRect.left,
                    entranceRect.top, entranceRect.right, entranceRect.bottom);
        }
    }

    /**
     * Sends the whole editor text as the composing text with the field cursor after it, and
     * records the editor cursor so onUpdateSelection can move the field cursor back there.
     */
    private void notifyComposing() {
        if (host.inputConn != null) {
            pendingSelection = textBefore.length() + textComposing.length();
            host.inputConn.setComposingText(getText(), 1);
        }
    }

    /**
     * Resets the host's input, and also calls host.update() when host.keyEvent.state is 0.
     */
    private void prepareEdit() {
        host.resetInput();
        if (host.keyEvent.state == 0) {
            host.update();
        }
    }

    /**
     * Recomputes the editor size and, while editing, the font size, scroll window and row breaks.
     * It returns true when width or height changed since the last call, which invalidate uses to
     * re-register the drawer.
     */
    private boolean updateLayout() {
        int newWidth = 0, newHeight = 0;

        // flags[38]: editor shown, flags[39]: text being edited
        if (!AppState.configFlags[38]) {
            newWidth = newHeight = 0;
        } else if (AppState.configFlags[39]) {
            // measure the new size
            newWidth = AppState.candR - AppState.candL;
            // The text area excludes the confirm button and its two margins; borderWidth also
            // removes fontOS padding on both sides.
            int textWidth = newWidth - confirmWidth - confirmMargin * 2;
            int borderWidth = textWidth - AppState.fontOS * 2;
            String text = getText();

            // set text size
            for (fontIndex = 0; fontIndex < fontScales.length; fontIndex++) {
                textPaint.setTextSize(baseTextSize * fontScales[fontIndex]);
                if (textPaint.measureText(text) < borderWidth) {
                    break;
                }
            }

            // A loop that finished without a break leaves fontIndex at 3. Example: base 20 tries
            // 30, 24, 20, and if none fits it clamps to index 2 so the smallest size is wrapped.
            if (fontIndex >= fontScales.length) {
                fontIndex = fontScales.length - 1;
            }
            // find the position where to divide
            int cursor = textBefore.length() + textComposing.length();
            int textLength = text.length();
            float ellipsisWidth = textPaint.measureText("..");
            boolean fromLeft = true, needUpdate = true;

            float[] widths = new float[textLength];
            textPaint.getTextWidths(text, widths);

            // Clamps the scroll window into the text with start <= end. Example: length 10 with -1
            // and 12 becomes 0 and 10.
            scrollStart = (scrollStart < 0) ? 0 : scrollStart;
            scrollEnd = (scrollEnd < textLength) ? scrollEnd : textLength;
            scrollStart = (scrollStart < scrollEnd) ? scrollStart : scrollEnd;

            // If the cursor is at or left of the window, the window is anchored at the cursor and
            // laid out backward when the rest fits one row; otherwise it restarts one char left of
            // the cursor and is laid out forward.
            if (scrollStart >= cursor) {
                if (textPaint.measureText(text.substring(cursor, scrollEnd)) < borderWidth) {
                    scrollStart = cursor;
                    fromLeft = false;
                } else {
                    scrollStart = (cursor > 0) ? cursor - 1 : 0;
                    fromLeft = true;
                }
            }
            // Mirror case for a cursor at or right of the window end, anchoring the end at the
            // cursor, or one char past it when the left part is too wide.
            if (scrollEnd <= cursor) {
                if (textPaint.measureText(text.substring(scrollStart, cursor)) < borderWidth) {
                    scrollEnd = cursor;
                    fromLeft = true;
                } else {
                    scrollEnd = (cursor < textLength) ? cursor + 1
                            : textLength;
                    fromLeft = false;
                }
            }

            while (needUpdate) {
                float currWidth = 0;

                // Forward layout fills rows 0 to 2 from scrollStart, reserving ellipsis width when
                // text is hidden on the left.
                if (fromLeft) {
                    if (scrollStart != 0) {
                        currWidth += ellipsisWidth;
                    }
                    int start = scrollStart, end = scrollStart;
                    firstLine = 0;
                    lineEnd = 1;
                    while (end < textLength) {
                        currWidth += widths[end];
                        if (currWidth > borderWidth) { 
                            // On the third row's overflow, room for a trailing ".." is reserved
                            // and chars are dropped from the end until the row fits; end becomes
                            // the new scrollEnd.
                            if (lineEnd >= 3) {
                                currWidth += ellipsisWidth;
                                for (int i = end; i > start; i--) {
                                    currWidth -= widths[i];
                                    if (currWidth <= borderWidth) {
                                        end = i;
                                        break;
                                    }
                                }
                                break;
                                
                            } else {
                                // Otherwise a new row begins at the char that overflowed, carrying
                                // its width.
                                lineStarts[lineEnd - 1] = start;
                                lineEnd++;
                                currWidth = widths[end];
                                start = end;
                            }
                        }
                        end++;
                    }
                    lineStarts[lineEnd - 1] = start;
                    lineStarts[lineEnd] = end;
                    scrollEnd = end;
                } else {
                    // Backward layout fills rows 2, 1, 0 from scrollEnd; firstLine ends at the
                    // topmost used row and lineEnd is 3, so a one-row result occupies row 2 only.
                    if (scrollEnd != textLength) {
                        currWidth += ellipsisWidth;
                    }
                    lineEnd = 3;
                    firstLine = lineEnd - 1;
                    int start = scrollEnd, end = scrollEnd;
                    while (end > 0) {
                        currWidth += widths[end - 1];
                        if (currWidth > borderWidth) { 
                            if (firstLine > 0) {
                                lineStarts[firstLine + 1] = start;
                                firstLine--;
                                currWidth = widths[end - 1];
                                start = end;
                            } else {
                                currWidth += ellipsisWidth;
                                // When row 0 overflows, room for a leading ".." is reserved and
                                // chars are dropped from the left until it fits; end becomes the
                                // new scrollStart.
                                for (int i = end; i < start; i++) {
                                    currWidth -= widths[i - 1];
                                    if (currWidth <= borderWidth) { 
                                        end = i;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        end--;
                    }
                    lineStarts[firstLine + 1] = start;
                    lineStarts[firstLine] = end;
                    scrollStart = end;
                }
                // get lines
                for (int i = firstLine; i < lineEnd; i++) {
                    lines[i] = text.substring(lineStarts[i],
                            lineStarts[i + 1]);
                }

                needUpdate = false;
                // is it necessary to update?
                if (lineEnd - firstLine > 1) {
                    if (scrollStart == 0) {
                        String last = lines[firstLine]
                                + text.substring(lineStarts[firstLine + 1],
                                        lineStarts[firstLine + 1] + 1);
                        if (textPaint.measureText(last) < borderWidth) {
                            needUpdate = true;
                            fromLeft = true;
                        }
                    } else if (scrollEnd == textLength) {
                        String first =
                                text.substring(
                                        lineStarts[lineEnd - 1] - 1,
                                        lineStarts[lineEnd - 1])
                                        + lines[lineEnd - 1];
                        if (textPaint.measureText(first) < borderWidth) {
                            needUpdate = true;
                            fromLeft = false;
                        }
                    }
                }
            }

            // get lines
            for (int i = firstLine; i < lineEnd; i++) {
                lines[i] = text.substring(lineStarts[i], lineStarts[i + 1]);
            }
            // Ellipses are added only after the loop, so the fit checks above measure plain text.
            if (scrollStart != 0) {
                lines[firstLine] = ".." + lines[firstLine];
            }
            if (scrollEnd != textLength) {
                lines[lineEnd - 1] = lines[lineEnd - 1] + "..";
            }

            // Rows times the text size plus a fontOS gap above, between and below each row.
            // Example: 2 rows, size 24, fontOS 4 gives 48 + 12 = 60.
            int height = ((lineEnd - firstLine) * (int) (baseTextSize
                    * fontScales[fontIndex]) + (lineEnd - firstLine + 1)
                    * AppState.fontOS);

            textRect.set(0, 0, textWidth, height);
            // The height never drops below the confirm button plus its two margins.
            newHeight = height > (confirmHeight + confirmMargin * 2) ? height
                    : confirmHeight + confirmMargin * 2;
        } else {
            // When not editing, the entrance is sized only while hints are enabled and the input
            // mode is 36; its rect's left and top act as margins on both sides.
            if (!PrefConfig.hintEnabled
                    || (host.inputMode.currentMode != 36)) {
                newWidth = newHeight = 0;
            } else {
                newWidth = entranceWidth + entranceOffsetX * 2;
                newHeight = entranceHeight + entranceOffsetY * 2;
            }
        }

        // Stores the new size even when unchanged, so the next call compares against it.
        boolean changed = ((newWidth != lastWidth) || (newHeight != lastHeight));
        lastWidth = newWidth;
        lastHeight = newHeight;
        return changed;
    }

    // Applies the current skin and attaches the editor to the given host.
    public void show(FloatingHost listener) {

        // Does nothing, and leaves any earlier listener attached, unless the keyboard chain and
        // layout defaults exist.
        if ((host == null) || (host.service == null)
                || (host.service.keyboardView == null)
                || (host.service.keyboardView.keyboard == null)
                || (AppState.layoutDefaults == null)) {
            return;
        }
        // Default text size, replaced by the skin slot's size when that slot exists.
        baseTextSize = 24.0f * AppState.sysScale;

        int textColor = 0, backgroundColor = 0, backgroundAlpha = 0;

        // Night mode takes the edit colours from the skin theme's edge fields and skips the
        // background slot.
        boolean nightMode = ((BoardSkin.themeMode > 1) && BoardSkin.skinTheme
                .hasFlag(256));

        KeyLabel keyStyle = BoardSkin.skinData.getSlot(AppState.layoutDefaults.topOffset);
        if (keyStyle != null) {
            baseTextSize = keyStyle.textSize;
            if (nightMode) {
                background = null;
                textColor = BoardSkin.skinTheme.edgeTop;
                backgroundColor = BoardSkin.skinTheme.edgeLeft;
                backgroundAlpha = BoardSkin.skinTheme.edgeRight;
                if(PrefConfig.feature32Enabled){
                    textColor = GraphicsLibrary.changeToNightMode(textColor);
                    backgroundColor = GraphicsLibrary.changeToNightMode(backgroundColor);
                    backgroundAlpha = GraphicsLibrary.changeToNightMode(backgroundAlpha);
                }
            } else {
                textColor = keyStyle.normalColor;
                background = BoardSkin.skinData.getSlot(AppState.layoutDefaults.leftOffset);
                if (background != null) {
                    backgroundColor = background.normalColor;
                    backgroundAlpha = background.shadowColor;
                    // The skin background slot is drawn only when its normal colour is 0;
                    // otherwise its colours fill flat paints, with the shadow colour used for the
                    // border stroke.
                    if (backgroundColor != 0) {
                        background = null;
                    }
                }
            }
        }
        textPaint.setColor(textColor);
        cursorPaint.setColor(textColor);
        strokePaint.setColor(backgroundAlpha);
        backgroundPaint.setColor(backgroundColor);

        // cursor initialization
        cursorWidth = (int) (0 * AppState.sysScale);

        // The keyboard's popup rect gives the entrance's size, and its left and top become the
        // entrance offsets.
        Rect padding = host.service.keyboardView.keyboard.getPopupRect();
        if (padding == null) {
            entranceRect.set(0, 0, 0, 0);
        } else {
            entranceRect.set(padding);
        }
        entranceWidth = entranceRect.width();
        entranceHeight = entranceRect.height();
        entranceOffsetX = entranceRect.left;
        entranceOffsetY = entranceRect.top;

        confirmWidth = (int) (42.0f * AppState.sysScale);
        confirmHeight = (int) (30.0f * AppState.sysScale);
        confirmMargin = (int) (6.0f * AppState.sysScale);

        cursorPaint.setStrokeWidth((int) (2 * AppState.sysScale));

        entranceTextPaint.setTextSize(AppState.selfScale * 16.0f);
        confirmTextPaint.setTextSize(AppState.sysScale * 16.0f);

        confirmRect.set(0, 0, confirmWidth, confirmHeight);
        confirmPressed = false;
        entrancePressed = false;

        // switch on
        AppState.configFlags[38] = true;
        // Detaches the drawer from any previous host before switching, so only one listener draws
        // this editor.
        if (this.listener != null) {
            this.listener.clearDrawer(this);
        }
        this.listener = listener;
        // Needs this.listener to be set first, since invalidate does nothing without it.
        invalidate();
    }

    /**
     * The listed codes end editing via reset() and are not consumed; the arrow codes move the
     * cursor and are consumed; every other key returns false.
     */
    public boolean handleKeyDown(int key) {

        boolean result = false;

        switch (key) {
        case 1:
        case 7:
        case 8:
        case 15:
        case 16:
        case 31:
        case 72:
        case 73:
        case 118:
            reset();
            break;
        case 49:
        case 50:
        case 51:
        case 52:
            prepareEdit();
            result = moveCursor(key);
            break;
        }
        return result;
    }

    public boolean handleKeyUp(int key) {
        boolean result = true;

        switch (key) {
        // Left unconsumed when an IME action is set and is 2 or space2Lx is on; otherwise it ends
        // editing.
        case 38: {
            // not consumed in these editor modes
            if (AppState.imeActionSet
                    && ((AppState.imeAction == 2) || (PrefConfig.space2Lx))) {
                result = false;
            } else {
                reset();
            }
        }
            break;
        case 39:
            reset();
            break;
        // Deletes backward and is consumed; 40 clears the editor, which also ends editing.
        case 36:
            prepareEdit();
            deleteBackward();
            break;
        case 40:
            clear();
            break;
        default:
            result = false;
        }

        return result;
    }

    /**
     * Reports the size from the last updateLayout with its origin at 0,0; draw() gets the real
     * placement.
     */
    public void getBounds(Rect rect) {
        if (rect != null) {
            rect.set(0, 0, lastWidth, lastHeight);
        }
    }

    /**
     * Out-of-range or null input is ignored. The chosen range becomes DIRECT composing text, so
     * the next commit merges it into the text before the cursor, and the scroll window covers the
     * whole text so layout starts over.
     */
    public void selectText(String text, int start, int end) {
        if ((text != null) && (start >= 0) && (end <= text.length())
                && (start <= end)) {
            AppState.configFlags[39] = true;
            textBefore = text.substring(0, start);
            textAfter = text.substring(end);
            textComposing = text.substring(start, end);
            scrollStart = 0;
            scrollEnd = text.length();
            compositionMode = COMPOSITION_DIRECT;

            invalidate();

            // Flag 11 is raised with editing and lowered again by reset(), and the keyboard view
            // is redrawn both times.
            AppState.configFlags[11] = true;
            host.service.keyboardView.postInvalidate();

            AppState.prefs
                    .addCount((short) 164);
        }
    }

    /**
     * A tap is an UP within moveAdjustSize of the DOWN point on both axes; press highlighting is
     * updated on every event first.
     */
    public final void onTouch(MotionEvent event) {
        updatePressState(event);
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            break;
        case MotionEvent.ACTION_UP:
            if ((Math.abs(x - downX) < AppState.moveAdjustSize)
                    && (Math.abs(y - downY) < AppState.moveAdjustSize)) {
                handleTap(x, y);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Hides the editor but keeps its text and editing flag. invalidate runs before the listener is
     * dropped, so the zero-size layout still reaches the host.
     */
    public void dismiss() {
        AppState.configFlags[38] = false;

        invalidate();
        if (listener != null) {
            listener.clearDrawer(this);
            listener = null;
        }
    }

    /**
     * Recomputes every part's position from the bounds on each draw. The entrance sits at its
     * offset, the confirm button at the right edge inside its margin, and the text at the left;
     * all three are centred vertically.
     */
    public void draw(Canvas canvas, Rect bounds) {
        this.bounds.set(bounds);

        innerBounds.set(this.bounds);
        // The one-pixel inset keeps the border stroke inside the filled area.
        innerBounds.inset(1, 1);

        // lay out the parts inside the bounds
        entranceRect.offsetTo(this.bounds.left + entranceOffsetX,
                this.bounds.top
                        + (this.bounds.height() - entranceRect.height()) / 2);
        confirmRect.offsetTo(this.bounds.right - confirmRect.width()
                - confirmMargin, this.bounds.top
                + (this.bounds.height() - confirmRect.height()) / 2); 
        textRect.offsetTo(this.bounds.left, this.bounds.top
                + (this.bounds.height() - textRect.height()) / 2);
        selectRect.set(textRect);
        selectRect.top -= AppState.moveAdjustSize;

        if (!AppState.configFlags[39]) {
            drawEntrance(canvas);
        } else {
            if (background != null) {
                // skin background
                background.drawState(canvas, backgroundPaint, this.bounds, false, (byte)0);
            }else{
                canvas.drawRect(this.bounds, backgroundPaint);
                canvas.drawRect(innerBounds, strokePaint);
            }
            drawConfirm(canvas);
            drawText(canvas);
        }
    }

    public void commitComposing() {
        // Only DIRECT composing text merges into the text before the cursor; a TYPED selection is
        // left as it is.
        if (compositionMode == COMPOSITION_DIRECT) {
            textBefore += textComposing;
            textComposing = "";
            compositionMode = COMPOSITION_NONE;
        }
    }

    public String getText() {
        return textBefore + textComposing + textAfter;
    }

    /**
     * Before clearing, the field cursor is moved to the end of the editor text and composing is
     * finished, so the text stays in the field. getText() has to be read before the strings are
     * emptied.
     */
    public void reset() {
        AppState.configFlags[38] = false;

        if (host.inputConn != null) {
            int length = getText().length();
            host.inputConn.setSelection(offset + length, offset + length);
            host.inputConn.finishComposingText();
        }
        prepareEdit();

        AppState.configFlags[39] = false;
        textBefore = "";
        textAfter = "";
        textComposing = "";
        pendingSelection = -1;

        invalidate();

        AppState.configFlags[11] = false;
        host.service.keyboardView.postInvalidate();
    }

    /**
     * Does nothing without a listener. While editing it restarts the blink with the cursor drawn,
     * because drawText draws it when cursorVisible is false.
     */
    protected void invalidate() {
        if (listener != null) {
            if (updateLayout()) {
                listener.setDrawer(this);
            }
            if (AppState.configFlags[39]) {
                cursorVisible = false;
                lastBlinkTime = System.currentTimeMillis();
            }
            listener.getView().postInvalidate(); 
        }
    }

    /**
     * A TYPED selection is deleted whole; otherwise composing is committed and one char before the
     * cursor is removed. Deleting the last char ends editing through reset().
     */
    public final void deleteBackward() {
        if (compositionMode == COMPOSITION_TYPED) {
            textComposing = "";
            compositionMode = COMPOSITION_NONE;

            notifyComposing();
        } else {
            commitComposing();
            if (textBefore.length() == 0) {
                // do nothing
            } else {
                textBefore = textBefore.substring(0, textBefore.length() - 1);
                notifyComposing();
            }
        }
        invalidate();

        if (getText().length() == 0) {
            reset();
        }
    }

    /**
     * Sends empty composing text so the field's composing region is emptied, then ends editing.
     */
    public final void clear() {
        textBefore = "";
        textAfter = "";
        textComposing = "";
        compositionMode = COMPOSITION_NONE;

        notifyComposing();
        reset();
    }

    /**
     * Composing text replaces the previous composing part rather than appending to it; committed
     * text is appended before the cursor and drops any composing part. A null text is ignored.
     */
    public final void insertText(String text, boolean composing) {
        if (text != null) {
            if (composing) {
                textComposing = text;
                compositionMode = COMPOSITION_DIRECT;
            } else {
                textComposing = "";
                textBefore += text;
                compositionMode = COMPOSITION_NONE;
            }
            invalidate();

            notifyComposing();
        }
    }

    /**
     * Acts only while the field has a composing region, whose start becomes offset; newSelStart is
     * turned into a position inside the editor text. initStage[15] records which branch ran and is
     * set back to 0 at the end.
     */
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
            int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (candidatesStart != candidatesEnd) {
            AppState.initStage[15] = 0;
            offset = candidatesStart;
            newSelStart -= offset;
            if (AppState.configFlags[39]) {
                AppState.initStage[15] = 1;
                // After notifyComposing the field cursor sits at the end, so it is moved to the
                // recorded cursor. Example: composing at 10 and pendingSelection 2 gives
                // setSelection(12, 12).
                if (pendingSelection >= 0) {
                    AppState.initStage[15] = 2;
                    host.inputConn.setSelection(offset + pendingSelection,
                            offset + pendingSelection);
                    pendingSelection = -1;
                } else if ((newSelStart < 0)
                        || (newSelStart > getText().length())) {
                    reset();
                    if (host.inputConn != null) {
                        host.inputConn.setSelection(offset + newSelStart, offset
                                + newSelStart);
                    }
                } else {
                    AppState.initStage[15] = 3;
                    setSelectionRange(newSelStart, newSelStart);
                }
            } else {
                AppState.initStage[15] = 4;
                // When not editing, a cursor placed inside editorText, away from its end, with a
                // composing region longer than one char, starts editing with the cursor there.
                if ((AppState.editorText != null)
                        && (newSelStart != AppState.editorText.length())) {
                    AppState.initStage[15] = 5;
                    if ((newSelStart >= 0)
                            && (newSelStart < AppState.editorText.length())
                            && (candidatesEnd - candidatesStart > 1)) {
                        AppState.initStage[15] = 6;
                        selectText(AppState.editorText, newSelStart, newSelStart);
                    }
                    prepareEdit();
                }
            }
            AppState.initStage[15] = 0;
        }
    }
}
