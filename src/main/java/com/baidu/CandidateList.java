/*
 * Lays out, draws and drives a scrollable strip of candidate labels, one cell per label, either
 * stacked vertically (orientation 0) or in a row. setLayout sizes the cells from a KeyLayout and
 * paints the shared static cell bitmaps, setLabels and setValues load the list, and drawWithOffset
 * renders the visible page through drawPage, which places the reused cell slots and records which
 * label each one shows. The touch handlers (onPress, onTouchMove, onScrollMove) update the pressed
 * and selected indices and scrollOffset, computeScroll turns the last move into a fling or a
 * return from overscroll, and continueFling and scrollBack advance those one step per call.
 * handleSelection turns the chosen index into key state and AppState updates according to the mode
 * chosen by setInputState.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.util.GraphicsLibrary;

public class CandidateList
{
    /**
     * Thickness in pixels of the scroll bar, read from the skin size level at the same moment
     * scrollBarPatch is created.
     */
    private static byte scrollBarWidth;
    /**
     * Key of what is currently painted into the shared normal and selected cell bitmaps: negative
     * for the divider-line style, 0 for nothing, positive for the cell-background slot id;
     * together with cachedWidth and cachedHeight it lets setLayout skip repainting when nothing
     * changed.
     */
    private static int cachedStyle;
    private static int cachedWidth;
    private static int cachedHeight;
    /**
     * Minimum fling distance in pixels, one sixteenth of the cell size along the scroll axis (a
     * 64-pixel cell gives 4).
     */
    private int flingThreshold;
    public KeyLayout state;
    public int mode;
    /**
     * Visible length of the page along the scroll axis, cell size times pageSize; it also caps
     * fling distance and overscroll.
     */
    protected int totalLength;
    private int pageSize;
    /**
     * Pixel length of the whole list along the scroll axis, count times cell size; it is 0 with no
     * labels, which handleSelection treats as nothing to pick.
     */
    private int listLength;
    /**
     * Scroll position in pixels: 0 shows the first entry, negative values bring later entries into
     * view down to -(labels.length - pageSize) * stepSize, and positive values mean the list is
     * pulled past its start.
     */
    protected int scrollOffset = 0;
    protected Rect pressedRect;
    /**
     * Label index under the finger at press time, -1 when none; the selection follows it only
     * while the finger stays on that cell.
     */
    private int pressedIndex = -1;
    private int selectedIndex = -1;
    private boolean stickScrollBar = false;
    private boolean scrolling = false;
    private boolean wasScrolling = false;
    protected boolean touchMoved = false;
    private Rect scrollBarRect = new Rect();
    protected boolean enabled = true;
    private float scrollStart;
    private float scrollEnd;
    private float baseStart;
    private float baseEnd;
    private int[] padding;
    private boolean scrollable;
    /**
     * Remaining fling distance in pixels, zeroed on each press and used up by continueFling.
     */
    private double flingDistance;
    private int scrollDelta;
    private boolean overscrollStart;
    private boolean overscrollEnd;
    /**
     * Number of real entries including the optional marker slot; labels may be longer because it
     * is padded with nulls to at least pageSize.
     */
    private int count;
    protected String[] values;
    protected String[] labels;
    public static NinePatch scrollBarPatch;
    public static Bitmap normalBackground;
    public static Bitmap selectedBackground;
    public KeyLabel cellBackground;
    public int textSize;
    public int orientation;
    private int originX;
    private int textBaselineOffset;
    private int originY;
    /**
     * Reusable cell slots, pageSize + 1 of them so a partly scrolled page can show a clipped extra
     * cell; their rects are the hit areas for onPress and getIndexAt.
     */
    protected CandidateItem[] cells;
    private int contentWidth;
    private int contentHeight;
    private int scrollBarSide;
    protected int cellWidth;
    protected int cellHeight;
    private int selectedTextColor;
    public int normalTextColor;
    private int backgroundColor;
    protected Paint paint;
    protected int touchX;
    protected int touchY;
    protected int lastMoveX;
    protected int lastMoveY;
    protected int previousX;
    protected int previousY;
    private Rect clipRect;
    public int height;
    private int stepX;
    private int stepY;
    /**
     * Pixel step from one cell to the next along the scroll axis; only one of stepX and stepY is
     * non-zero, so the sum equals the cell height or the cell width.
     */
    private int stepSize;
    /**
     * Vertical shift set by setOffset, applied to the page and scroll bar only when hardkeyType is
     * above 1.
     */
    private int offsetY;
    protected boolean centerTouch;
    /**
     * Pixels moved per call of continueFling or scrollBack, normally one eighth of the remaining
     * distance.
     */
    private int scrollStep;
    public Rect bounds;
    public KeyLabel symbol;
    
    /**
     * Places cells 1 to n-1, each one step after the previous slot's rect, so cells[0] must
     * already be positioned; slot i shows label n2 + i.
     */
    private void drawCells(final Canvas canvas, final Paint paint, final int n, final int n2) {
        for (int i = 1; i < n; ++i) {
            this.cells[i].rect.set(this.cells[i - 1].rect);
            this.cells[i].rect.offset(this.stepX, this.stepY);
            this.drawCell(canvas, paint, this.cells[i], n2 + i);
        }
    }
    
    private final void drawCell(final Canvas canvas, final Paint paint, final CandidateItem candidateItem, final int n) {
        boolean b2;
        boolean b = b2 = false;
        // A cell is highlighted only while the list is at rest, press feedback is on, the cell is
        // the selected or pressed one and it holds a label, so null padding slots never highlight.
        if (!this.scrolling) {
            b2 = b;
            if (PrefConfig.showPress) {
                b2 = b;
                if ((n == this.selectedIndex || n == this.pressedIndex)) {
                    b2 = b;
                    if (this.labels[n] != null) {
                        b2 = true;
                    }
                }
            }
        }
        // Recording the label and index on the slot lets later hit tests map a touch back to a
        // list position.
        candidateItem.label = this.labels[n];
        candidateItem.index = n;
        this.drawCellBackground(canvas, b2, candidateItem, n);
        if (this.labels[n] != null) {
            int n2;
            if (b2) {
                n2 = this.selectedTextColor;
            }
            else {
                n2 = this.normalTextColor;
            }
            this.drawLabel(canvas, candidateItem, n2);
        }
    }
    
    /**
     * Draws one page into rect, whose length along the scroll axis is what stays visible after
     * overscroll; n2 is how many whole cells fit and n3 the leftover pixels of a partial cell.
     */
    private final void drawPage(final Canvas canvas, final Paint paint, final Rect rect) {
        // Every slot is emptied first so slots not drawn this time have empty rects and cannot be
        // hit by onPress or getIndexAt.
        this.clearCells();
        final int left = rect.left;
        final int top = rect.top;
        int n;
        if (this.orientation == 0) {
            n = rect.height();
        }
        else {
            n = rect.width();
        }
        final int n2 = n / this.stepSize;
        final int n3 = n % this.stepSize;
        if (this.textSize > 0) {
            this.paint.setTextSize((float)this.textSize);
            this.paint.setAntiAlias(true);
            this.paint.setTextAlign(Paint.Align.CENTER);
        }
        // Pulled past the start: rect already begins scrollOffset pixels in, so labels from 0 fill
        // it forward, n2 + 1 cells to cover a trailing partial one.
        if (this.overscrollStart) {
            this.cells[0].rect.set(left, top, left + this.cellWidth, top + this.cellHeight);
            this.drawCell(canvas, paint, this.cells[0], 0);
            this.drawCells(canvas, paint, n2 + 1, 0);
        }
        else if (this.overscrollEnd) {
            if (n3 > 0) {
                if (this.orientation == 0) {
                    this.cells[0].rect.set(left, top - this.cellHeight + n3, left + this.cellWidth, top + n3);
                }
                else {
                    this.cells[0].rect.set(left - this.cellWidth + n3, top, left + n3, top + this.cellHeight);
                }
                this.drawCell(canvas, paint, this.cells[0], this.labels.length - n2 - 1);
                this.drawCells(canvas, paint, n2 + 1, this.labels.length - n2 - 1);
            }
            else if (n2 > 0) {
                this.cells[0].rect.set(left, top, left + this.cellWidth, top + this.cellHeight);
                this.drawCell(canvas, paint, this.cells[0], this.labels.length - n2);
                this.drawCells(canvas, paint, n2, this.labels.length - n2);
            }
        }
        else {
            // Normal case: n4 is the first visible label and n5 how many of its pixels lie before
            // the top; stepSize 40 and scrollOffset -100 give label 2 shifted up 20 pixels,
            // followed by labels 3 to 2 + pageSize.
            final int n4 = -this.scrollOffset / this.stepSize;
            final int n5 = -this.scrollOffset % this.stepSize;
            if (n5 > 0) {
                if (this.orientation == 0) {
                    this.cells[0].rect.set(left, top - n5, left + this.cellWidth, top + this.cellHeight - n5);
                }
                else {
                    this.cells[0].rect.set(left - n5, top, left + this.cellWidth - n5, top + this.cellHeight);
                }
                this.drawCell(canvas, paint, this.cells[0], n4);
                // The clipped first cell needs one extra cell, which takes the spare slot in
                // cells.
                this.drawCells(canvas, paint, this.pageSize + 1, n4);
            }
            else {
                this.cells[0].rect.set(left, top, left + this.cellWidth, top + this.cellHeight);
                this.drawCell(canvas, paint, this.cells[0], n4);
                this.drawCells(canvas, paint, this.pageSize, n4);
            }
        }
    }
    
    // True when the list has been scrolled past its last page.
    private final boolean isEndOverflow(final Canvas canvas, final Paint paint) {
        boolean b = false;
        // With 10 labels, pageSize 4 and stepSize 40 the furthest valid offset is -240, so -260
        // counts as overflow; a list shorter than a page uses 0 as the limit, making any negative
        // offset overflow.
        if (this.scrollOffset < 0) {
            final int n = this.labels.length - this.pageSize;
            if ((n < 0 ? 0 : n) * this.stepSize + this.scrollOffset < 0) {
                b = true;
            }
        }
        return b;
    }
    
    private final void clearCells() {
        for (final CandidateItem candidateItem : this.cells) {
            candidateItem.index = -1;
            candidateItem.rect.setEmpty();
            candidateItem.label = null;
        }
    }
    
    /**
     * Acts on the chosen index n according to mode, writing into candidateSnapshot and shared
     * AppState fields, and returns a code: 0 by default, 2 in mode 5, 3 or 4 in mode 4; b lets
     * mode 2 commit the label and b2 lets picking the same candidate again clear it.
     */
    public final byte handleSelection(final int n, final boolean b, final KeyResult candidateSnapshot, final boolean b2) {
        final int mode = this.mode;
        int n2 = 0;
        switch (mode) {
            // Any mode other than 2 to 5, including 0: a negative index or an empty list only
            // resets; otherwise the snapshot is cleared, the index is packed into its key state
            // and the pressed cell's rect is copied into AppState.keyboardRect.
            default: {
                if (n < 0 || this.listLength <= 0) {
                    this.reset();
                    break;
                }
                candidateSnapshot.reset();
                candidateSnapshot.keyState = (0xA0000 | n);
                if (this.pressedRect != null) {
                    AppState.keyboardRect = new Rect(this.pressedRect);
                    break;
                }
                break;
            }
            case 5: {
                if (n >= 0) {
                    // A press that no longer matches the selection is dropped so it stops being
                    // highlighted.
                    if (this.selectedIndex != this.pressedIndex) {
                        this.clearPressed();
                    }
                    n2 = 2;
                    break;
                }
                break;
            }
            case 4: {
                if (n >= 0) {
                    if (this.selectedIndex != this.pressedIndex) {
                        this.clearPressed();
                    }
                    // 4 is returned only when the selection is the last of count entries, 3
                    // otherwise.
                    if (this.selectedIndex + 1 == this.count) {
                        n2 = 4;
                        break;
                    }
                    n2 = 3;
                    break;
                }
                break;
            }
            case 3: {
                // AppState.selectedCandidate holds the index plus one so that 0 can mean no
                // candidate; the list is reset whether or not an index was given.
                if (n >= 0) {
                    AppState.stringTable.value = this.getSelectedLabel();
                    candidateSnapshot.keyState = (0x90000 | n);
                    AppState.selectedCandidate = n + 1;
                }
                this.reset();
                break;
            }
            case 2: {
                // Mode 2 acts only when the release matches the pressed cell and n lies in
                // 0..count-1; in every case the press is cleared.
                if (this.selectedIndex == this.pressedIndex && this.isValidIndex(n)) {
                    this.clearPressed();
                    if (!b) {
                        break;
                    }
                    final String selectedLabel = this.getSelectedLabel();
                    // Under input type 1 a label starting with the specific character checked here
                    // behaves like the other input types, while any other label is stored and the
                    // list is reset.
                    if (ImeService_EPD.inputCore.inputType == 1) {
                        if (selectedLabel != null && selectedLabel.charAt(0) == '\u82f1') {
                            if (AppState.selectedCandidate == n + 1 && b2) {
                                candidateSnapshot.keyState = 458752;
                                AppState.selectedCandidate = 0;
                            }
                            else {
                                candidateSnapshot.keyState = 458752;
                                AppState.stringTable.value = selectedLabel;
                                AppState.selectedCandidate = n + 1;
                            }
                        }
                        else {
                            candidateSnapshot.keyState = 458752;
                            AppState.stringTable.value = selectedLabel;
                            AppState.selectedCandidate = n + 1;
                            this.reset();
                        }
                    }
                    else if (AppState.selectedCandidate == n + 1 && b2) {
                        candidateSnapshot.keyState = 458752;
                        AppState.selectedCandidate = 0;
                    }
                    else {
                        candidateSnapshot.keyState = 458752;
                        AppState.stringTable.value = selectedLabel;
                        AppState.selectedCandidate = n + 1;
                    }
                }
                this.clearPressed();
                break;
            }
        }
        return (byte)n2;
    }
    
    /**
     * Moves the list by the finger's travel along the scroll axis from (touchX, touchY) to (n,
     * n2); dragging up or left gives a negative delta and shows later entries. The touchX and
     * touchY fields keep the newest point and previousX and previousY the one before, which
     * computeScroll uses for fling speed. Nothing changes while the list fits one page.
     */
    public void onScrollMove(final int touchX, final int touchY, final int n, final int n2) {
        int n3;
        if (this.orientation == 0) {
            n3 = n2 - touchY;
        }
        else {
            n3 = n - touchX;
        }
        if (this.scrollable) {
            this.touchMoved = true;
            // wasScrolling keeps the state before this move so the scroll bar can still be drawn
            // for a frame after scrolling stops.
            this.wasScrolling = this.scrolling;
            this.scrolling = true;
            this.scrollOffset += n3;
            this.previousX = this.touchX;
            this.previousY = this.touchY;
            this.touchX = n;
            this.touchY = n2;
        }
    }
    
    /**
     * Draws the whole strip shifted horizontally by n pixels: background and symbol inside the
     * padded clip, then the visible page, then the scroll bar while scrolling or just after it.
     */
    public void drawWithOffset(final Canvas canvas, final int n) {
        // clipRect is a stored field reused by every draw, so it is shifted only for the
        // background pass and moved back right after.
        clipRect.offset(n, 0);
        canvas.save();
        canvas.clipRect(clipRect, Region.Op.REPLACE);
        this.drawBackground(canvas, clipRect);
        if (this.state.hardkeyType == 1 && this.symbol != null) {
            byte b;
            if (BoardSkin.themeMode != 0) {
                b = 1;
            }
            else {
                b = 0;
            }
            this.symbol.drawState(canvas, this.paint, clipRect, false, b);
        }
        clipRect.offset(-n, 0);
        // The page is drawn unless the list is empty and hardkeyType is 2 or more.
        if (this.count != 0 || this.state.hardkeyType < 2) {
            // The overscroll flags are recomputed on each draw and then read by drawPage,
            // computeScroll, scrollBack and continueFling.
            this.overscrollStart = (this.scrollOffset > 0);
            this.overscrollEnd = this.isEndOverflow(canvas, this.paint);
            final Rect rect = new Rect();
            // The page rect shrinks with overscroll: past the start it begins scrollOffset pixels
            // late; past the end it stops where the last label ends, labels.length cells plus the
            // negative offset.
            if (this.overscrollStart) {
                if (this.orientation == 0) {
                    rect.set(this.originX + n, this.originY + this.scrollOffset, this.originX + n + this.cellWidth, this.originY + this.totalLength);
                }
                else {
                    rect.set(this.originX + n + this.scrollOffset, this.originY, this.originX + n + this.totalLength, this.originY + this.cellHeight);
                }
            }
            else if (this.overscrollEnd) {
                if (this.orientation == 0) {
                    rect.set(this.originX + n, this.originY, this.originX + n + this.cellWidth, this.originY + this.labels.length * this.cellHeight + this.scrollOffset);
                }
                else {
                    rect.set(this.originX + n, this.originY, this.originX + n + this.labels.length * this.cellWidth + this.scrollOffset, this.originY + this.cellHeight);
                }
            }
            else if (this.orientation == 0) {
                rect.set(this.originX + n, this.originY, this.originX + n + this.cellWidth, this.originY + this.totalLength);
            }
            else {
                rect.set(this.originX + n, this.originY, this.originX + n + this.totalLength, this.originY + this.cellHeight);
            }
            if (this.offsetY != 0 && this.state.hardkeyType > 1) {
                rect.offset(0, this.offsetY);
            }
            // Content is clipped to the page area only when unshifted; a shifted draw keeps the
            // padded clip set above.
            if (n == 0) {
                canvas.clipRect(this.originX, this.originY + this.offsetY, this.originX + this.contentWidth, this.originY + this.contentHeight + this.offsetY, Region.Op.REPLACE);
            }
            this.drawPage(canvas, this.paint, rect);
            // A shifted draw does not keep the scroll bar alive for an extra frame.
            if (n != 0) {
                this.wasScrolling = false;
            }
            if (this.scrolling || this.stickScrollBar || this.wasScrolling) {
                // The scroll bar sits in the padding, so the clip is widened back to the padded
                // rect, and the thumb position is refreshed from scrollOffset before drawing.
                canvas.clipRect(clipRect, Region.Op.REPLACE);
                this.updateScrollOffset();
                this.drawScrollBar(canvas);
            }
        }
    }
    
    /**
     * Hook for subclasses; nothing is drawn here.
     */
    protected void drawBackground(final Canvas canvas, final Rect rect) {
    }
    
    /**
     * Draws the cell's label centered in its rect; a color of 0 skips drawing, which happens when
     * the skin supplies no text colors. The "F117" entry is drawn as symbol bitmap 27 centered in
     * the cell and nothing is drawn if that bitmap is missing. Labels the EmojiLoader finds are
     * drawn by it; the rest are drawn as text on a baseline textBaselineOffset below the center.
     */
    protected void drawLabel(final Canvas canvas, final CandidateItem candidateItem, final int color) {
        if (color != 0) {
            this.paint.setColor(color);
            String label = candidateItem.label;
            if (label.equals("F117")) {
                final Bitmap symbolBitmap = BoardSkin.getSymbolBitmap((byte)27);
                if (symbolBitmap != null) {
                    canvas.drawBitmap(symbolBitmap, (float)(candidateItem.rect.centerX() - (symbolBitmap.getWidth() >> 1)), (float)(candidateItem.rect.centerY() - (symbolBitmap.getHeight() >> 1)), (Paint)null);
                    return;
                }
            }
            else {
                final int n = candidateItem.rect.centerY() + this.textBaselineOffset;
                final int length = label.length();
                final String label2 = candidateItem.label;
                int findPathIndex;
                if (EmojiLoader.getInstance() != null) {
                    findPathIndex = EmojiLoader.getInstance().findPathIndex(label2);
                }
                else {
                    findPathIndex = -1;
                }
                if (findPathIndex > -1) {
                    EmojiLoader.getInstance().draw(findPathIndex, canvas, this.paint, candidateItem.rect);
                }
                else {
                    final float measureText = this.paint.measureText(candidateItem.label);
                    String s = label;
                    // Shorten the label with an ellipsis until it fits the cell.
                    if (measureText > this.cellWidth) {
                        // The first guess drops a share of characters proportional to the
                        // overflow: 10 characters measuring 200 pixels in a 150-pixel cell give 10
                        // * 50 / 200 = 2, so the first try keeps 8 characters plus "...", and each
                        // further pass drops one more.
                        int n3 = (int)(length * (measureText - this.cellWidth) / measureText);
                        do {
                            s = candidateItem.label.substring(0, length - n3) + "...";
                            ++n3;
                        } while (this.paint.measureText(s) > this.cellWidth);
                    }
                    int n2 = 0;
                    // A single character gets a per-character horizontal nudge from
                    // AppState.getCharAdjust.
                    if (s.length() == 1) {
                        n2 = AppState.getCharAdjust(this.textSize, s.charAt(0), true);
                    }
                    canvas.drawText(s, (float)(candidateItem.rect.centerX() + n2), (float)n, this.paint);
                    return;
                }
            }
        }
    }
    
    /**
     * Copies one of the shared prepainted bitmaps to the cell's top-left, the selected one for
     * highlighted cells. With the divider-line style (cachedStyle below 0) label 0 gets no
     * background, so no line appears before the first entry, and with style 0 normal cells get
     * nothing.
     */
    protected void drawCellBackground(final Canvas canvas, final boolean b, final CandidateItem candidateItem, final int n) {
        if (b) {
            canvas.drawBitmap(CandidateList.selectedBackground, (float)candidateItem.rect.left, (float)candidateItem.rect.top, (Paint)null);
        }
        else if (CandidateList.cachedStyle < 0 && n > 0) {
            canvas.drawBitmap(CandidateList.normalBackground, (float)candidateItem.rect.left, (float)candidateItem.rect.top, (Paint)null);
        }
        else if (CandidateList.cachedStyle > 0) {
            canvas.drawBitmap(CandidateList.normalBackground, (float)candidateItem.rect.left, (float)candidateItem.rect.top, (Paint)null);
        }
    }
    
    /**
     * Zeroing the cache key makes the next setLayout repaint the shared cell bitmaps for any
     * non-zero cell size.
     */
    public static final void resetCache() {
        CandidateList.cachedWidth = (CandidateList.cachedStyle = 0);
        CandidateList.cachedHeight = 0;
    }
    
    /**
     * Chooses mode from the input state in priority order: pending state 2 or list mode gives 5,
     * current mode 50 gives 4, mode group 16 gives 3, current mode 36 or 37 gives 0, anything else
     * 2. Only mode 0 also loads values and may append the marker entry, and only when nothing is
     * pending; every other mode loads labels without it.
     */
    public final void setInputState(final ModeState state, final String[] array) {
        boolean b = false;
        if (state.pendingState == 2 || AppState.listMode) {
            this.mode = 5;
        }
        else if (state.currentMode == 50) {
            this.mode = 4;
        }
        else if (state.modeGroup == 16) {
            this.mode = 3;
        }
        else if (state.currentMode == 36 || state.currentMode == 37) {
            this.mode = 0;
            if (!state.hasPending()) {
                b = true;
            }
            this.setValues(array, b);
            this.setLabels(array, b);
            return;
        }
        else {
            this.mode = 2;
        }
        this.setLabels(array, false);
    }
    
    /**
     * Rebuilds geometry from the layout (cell size, page size, origin, orientation, scroll bar
     * side and hit bounds), then makes sure the shared cell bitmaps are big enough and painted for
     * the current style. It has to run before labels are set or anything is drawn, since
     * setLabels, drawPage and the touch handlers rely on pageSize, stepSize, cells and clipRect.
     */
    public final void setLayout(final KeyLayout state) {
        this.offsetY = 0;
        this.state = state;
        this.pageSize = state.rowCount;
        // padding refers to the layout's own keyMargins array, so the writes below for hardkeyType
        // 2 or more change that array as well.
        this.padding = state.keyMargins;
        this.cellWidth = state.keySize[0];
        this.cellHeight = state.keySize[1];
        // loadDrawables runs before the gap adjustment below, so a text size derived from
        // cellWidth uses the unreduced width.
        this.loadDrawables();
        if (state.hardkeyType < 2) {
            this.orientation = state.spacing;
            this.originX = state.keyOffset[0];
            this.originY = state.keyOffset[1];
        }
        else {
            // The gap is shared out over the cells plus one pixel each: candGap 10 and pageSize 5
            // make each cell 20 / 5 + 1 = 5 pixels narrower. These layouts always run
            // horizontally, and the right padding takes whatever board width the cells leave.
            if (AppState.candGap != 0) {
                this.cellWidth -= (AppState.candGap << 1) / this.pageSize + 1;
            }
            this.orientation = 1;
            this.originX = AppState.candL;
            this.originY = this.padding[1];
            this.padding[0] = 0;
            this.padding[2] = AppState.boardW - this.cellWidth * this.pageSize;
            this.height = this.cellHeight + this.padding[1] + this.padding[3];
        }
        if (this.orientation == 0) {
            this.contentWidth = this.cellWidth;
            this.contentHeight = this.cellHeight * this.pageSize;
            this.totalLength = this.contentHeight;
            // extraMargin picks the scroll bar side: right (3) or left (2) for vertical lists,
            // bottom (1) or top (0) for horizontal ones.
            if (state.extraMargin == 0) {
                this.scrollBarSide = 3;
            }
            else {
                this.scrollBarSide = 2;
            }
            this.stepX = 0;
            this.stepY = this.cellHeight;
        }
        else {
            this.contentWidth = this.cellWidth * this.pageSize;
            this.contentHeight = this.cellHeight;
            this.totalLength = this.contentWidth;
            if (state.extraMargin == 0) {
                this.scrollBarSide = 1;
            }
            else {
                this.scrollBarSide = 0;
            }
            this.stepX = this.cellWidth;
            this.stepY = 0;
        }
        this.stepSize = this.stepX + this.stepY;
        this.cells = new CandidateItem[this.pageSize + 1];
        for (int i = 0; i < this.pageSize + 1; ++i) {
            this.cells[i] = new CandidateItem();
            this.cells[i].rect = new Rect();
        }
        // Half the text size below the cell center, less the font offset, places the baseline so
        // the text sits about centered vertically.
        this.textBaselineOffset = (this.textSize >> 1) - AppState.fontOS;
        if (this.orientation == 0) {
            this.bounds = new Rect(this.originX, this.originY, this.originX + this.cellWidth, this.originY + this.totalLength);
            this.flingThreshold = this.cellHeight >> 4;
        }
        else {
            this.bounds = new Rect(this.originX, this.originY, this.originX + this.totalLength, this.originY + this.cellHeight);
            this.flingThreshold = this.cellWidth >> 4;
        }
        this.paint = new Paint();
        int width = 0;
        int height = 0;
        if (CandidateList.normalBackground != null) {
            width = CandidateList.normalBackground.getWidth();
            height = CandidateList.normalBackground.getHeight();
        }
        // The shared cell bitmaps only grow, never shrink.
        if (height < this.cellHeight || width < this.cellWidth) {
            // Each dimension takes the larger of the old bitmap and the cell; recreating the
            // bitmaps zeroes cachedStyle so a non-zero style key always triggers a repaint below.
            if (height <= this.cellHeight) {
                height = this.cellHeight;
            }
            if (width <= this.cellWidth) {
                width = this.cellWidth;
            }
            CandidateList.normalBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            CandidateList.normalBackground.eraseColor(0);
            CandidateList.selectedBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            CandidateList.selectedBackground.eraseColor(0);
            CandidateList.cachedStyle = 0;
        }
        int n5;
        int backgroundColor;
        // Style key n5: -1 for a themed divider line, 0 when there is no cell background slot,
        // otherwise the slot id from state.height; repainting happens only when the key or the
        // cell size differs from the cached one.
        if (BoardSkin.themeMode > 1 && BoardSkin.skinTheme.hasFlag(65536)) {
            backgroundColor = BoardSkin.skinTheme.gapRangeBottom;
            n5 = -1;
        }
        else if (this.cellBackground == null) {
            backgroundColor = 0;
            n5 = 0;
        }
        else {
            n5 = this.state.height;
            backgroundColor = 0;
        }
        if (n5 != CandidateList.cachedStyle || CandidateList.cachedWidth != this.cellWidth || CandidateList.cachedHeight != this.cellHeight) {
            CandidateList.cachedStyle = n5;
            CandidateList.cachedWidth = this.cellWidth;
            CandidateList.cachedHeight = this.cellHeight;
            CandidateList.normalBackground.eraseColor(0);
            CandidateList.selectedBackground.eraseColor(0);
            final Rect rect = new Rect(0, 0, this.cellWidth, this.cellHeight);
            final Canvas canvas = new Canvas();
            canvas.setBitmap(CandidateList.normalBackground);
            // Divider style: the normal bitmap gets a line along the leading edge (the top for
            // vertical lists, the left for horizontal ones) inset by fontOS at both ends, and the
            // selected bitmap is filled with the background color set by loadDrawables.
            if (n5 < 0) {
                this.paint.setColor(backgroundColor);
                if (this.orientation == 0) {
                    canvas.drawLine((float)(rect.left + AppState.fontOS), (float)rect.top, (float)(rect.right - AppState.fontOS), (float)rect.top, this.paint);
                }
                else {
                    canvas.drawLine((float)rect.left, (float)(rect.top + AppState.fontOS), (float)rect.left, (float)(rect.bottom - AppState.fontOS), this.paint);
                }
                canvas.setBitmap(CandidateList.selectedBackground);
                this.paint.setColor(this.backgroundColor);
                canvas.drawRect(rect, this.paint);
            }
            else if (n5 > 0) {
                byte b3;
                if (BoardSkin.themeMode != 0) {
                    b3 = 1;
                }
                else {
                    b3 = 0;
                }
                this.cellBackground.drawState(canvas, this.paint, rect, false, b3);
                canvas.setBitmap(CandidateList.selectedBackground);
                byte b4;
                if (BoardSkin.themeMode != 0) {
                    b4 = 1;
                }
                else {
                    b4 = 0;
                }
                this.cellBackground.drawState(canvas, this.paint, rect, true, b4);
            }
        }
        // The clip area is the content plus padding on every side and holds the background, the
        // page and the scroll bar.
        this.clipRect = new Rect(this.originX - this.padding[0], this.originY - this.padding[1], this.originX + this.contentWidth + this.padding[2], this.originY + this.contentHeight + this.padding[3]);
        // The scroll bar patch and width are static and made once, from the text color of the
        // first list laid out.
        if (CandidateList.scrollBarPatch == null) {
            CandidateList.scrollBarPatch = BoardSkin.createScrollPatch(this.normalTextColor);
            CandidateList.scrollBarWidth = BoardSkin.getSkinSizeLevel();
        }
    }
    
    /**
     * Loads the labels, appending the marker entry when b is set and configFlags[41] allows it,
     * and recomputes count, scrollable and listLength; null clears the list to an all-null page.
     * When the new array differs from the old one the view jumps to show the selected index.
     */
    public final void setLabels(String[] labels, boolean b) {
        if (!AppState.configFlags[41]) {
            b = false;
        }
        // b2 turns false when both arrays are null or equal element by element, nulls matching
        // only nulls, so an unchanged list keeps its scroll position.
        boolean b2 = labels != null || this.labels != null;
        if (labels != null && this.labels != null && labels.length == this.labels.length) {
            int i;
            for (i = 0; i < labels.length; ++i) {
                if ((labels[i] != null || this.labels[i] != null) && (labels[i] == null || this.labels[i] == null || !labels[i].equals(this.labels[i]))) {
                    break;
                }
            }
            if (i == labels.length) {
                b2 = false;
            }
        }
        if (labels == null) {
            this.labels = new String[this.pageSize];
            this.count = 0;
            this.scrollable = false;
            this.listLength = 0;
        }
        else {
            this.count = labels.length;
            // One extra slot holds the "F117" entry when it is enabled.
            if (b) {
                ++this.count;
            }
            final int count = this.count;
            String[] labels2;
            // The array is at least pageSize long, padded with nulls, so drawPage can index every
            // visible slot of a short list.
            if (count < this.pageSize) {
                labels2 = new String[this.pageSize];
            }
            else {
                labels2 = new String[count];
            }
            this.labels = labels2;
            int count2 = this.count;
            if (b) {
                --count2;
            }
            int n;
            for (n = 0; n < count2; ++n) {
                this.labels[n] = labels[n];
            }
            if (b) {
                this.labels[n] = "F117";
            }
            this.scrollable = (this.count > this.pageSize);
            if (this.orientation == 0) {
                this.listLength = this.count * this.cellHeight;
            }
            else {
                this.listLength = this.count * this.cellWidth;
            }
        }
        // Thumb length is the page's share of the list: totalLength 200, pageSize 5 and 20 entries
        // give a 50-pixel thumb starting at 0.
        if (this.scrollable && CandidateList.scrollBarPatch != null) {
            final float scrollStart = 0.0f;
            this.scrollStart = scrollStart;
            this.baseStart = scrollStart;
            float n2 = 1.0f * this.totalLength * this.pageSize / this.count;
            this.scrollEnd = n2;
            this.baseEnd = n2;
        }
        // A list that fits one page cannot be scrolling.
        if (!this.scrollable) {
            this.scrolling = (this.wasScrolling = false);
        }
        if (b2) {
            this.scrollToSelected();
        }
    }
    
    public void setSelectedIndex(final int n) {
        this.selectedIndex = n;
    }
    
    public final void forceSelectedIndex(final int n) {
        this.selectedIndex = n;
    }
    
    /**
     * True for 0 through count - 1, so null padding slots are excluded.
     */
    public final boolean isValidIndex(final int n) {
        return this.count > n && -1 < n;
    }
    
    /**
     * Moves the selection one entry back for a negative argument, else one forward, and scrolls it
     * into view; it returns false at either end. From no selection (-1) a forward move selects
     * entry 0.
     */
    public final boolean moveSelection(final int selectedIndex) {
        if (selectedIndex < 0) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
                this.scrollToSelected();
                return true;
            }
        }
        else if (this.selectedIndex + 1 < this.count) {
            ++this.selectedIndex;
            this.scrollToSelected();
            return true;
        }
        return false;
    }
    
    /**
     * Copies the values and, whenever configFlags[41] is set, adds an "F117" slot after them; null
     * clears the values.
     */
    public final void setValues(final String[] array, final boolean b) {
        final boolean b2 = AppState.configFlags[41];
        if (array == null) {
            this.values = null;
        }
        else {
            final int length = array.length;
            int n;
            if (b2) {
                n = 1;
            }
            else {
                n = 0;
            }
            this.values = new String[length + n];
            int n2;
            if (b2) {
                n2 = this.values.length - 1;
            }
            else {
                n2 = this.values.length;
            }
            int n3;
            for (n3 = 0; n3 < n2; ++n3) {
                this.values[n3] = array[n3];
            }
            if (b2) {
                this.values[n3] = "F117";
            }
        }
    }
    
    public final boolean isOverscrolling() {
        return this.overscrollStart || this.overscrollEnd;
    }
    
    /**
     * A fling is in progress while the remaining distance is at least the threshold.
     */
    public final boolean isFlinging() {
        return this.scrollable && this.flingDistance >= this.flingThreshold;
    }
    
    /**
     * Reports true once right after scrolling stops: stickScrollBar is set from the just-stopped
     * condition and wasScrolling is cleared, so the next call returns false. A disabled list
     * returns false and leaves the field unchanged.
     */
    public boolean isStickScrollBarNeeded() {
        boolean stickScrollBar = false;
        if (this.enabled) {
            if (!(this.stickScrollBar = (!this.scrolling && this.wasScrolling))) {
                stickScrollBar = this.stickScrollBar;
                return stickScrollBar;
            }
            this.wasScrolling = false;
            return this.stickScrollBar;
        }
        return stickScrollBar;
    }
    
    /**
     * Sets up the motion that follows a drag, with n divided by 1000 into seconds. A list pulled
     * past either end gets a scrollStep of one eighth of the overshoot, or the whole overshoot
     * when under 8 pixels, for scrollBack; otherwise a fast enough last move becomes a fling for
     * continueFling.
     */
    public final void computeScroll(final long n) {
        if (this.labels == null) {
            this.scrolling = false;
        }
        else if (this.scrollOffset > 0) {
            if ((this.scrollStep = this.scrollOffset / 8) == 0) {
                this.scrollStep = this.scrollOffset;
            }
            this.wasScrolling = this.scrolling;
            this.scrolling = true;
        }
        else {
            final int n2 = this.labels.length - this.pageSize;
            int n3;
            if (n2 >= 0) {
                n3 = n2;
            }
            else {
                n3 = 0;
            }
            final int n4 = this.scrollOffset + n3 * this.stepSize;
            if (n4 < 0) {
                this.wasScrolling = this.scrolling;
                this.scrolling = true;
                if ((this.scrollStep = -n4 / 8) == 0) {
                    this.scrollStep = -n4;
                }
            }
            else if (this.scrollable) {
                // No fling when n is 0, no move was recorded since the press (touchX still -1), or
                // n exceeds 100; scrolling then continues only if the list is overscrolled.
                if (n == 0L) {
                    this.wasScrolling = this.scrolling;
                    if (!this.overscrollStart && !this.overscrollEnd) {
                        this.scrolling = false;
                    }
                    else {
                        this.scrolling = true;
                    }
                }
                else if (this.touchX == -1) {
                    this.wasScrolling = this.scrolling;
                    if (!this.overscrollStart && !this.overscrollEnd) {
                        this.scrolling = false;
                    }
                    else {
                        this.scrolling = true;
                    }
                }
                else {
                    final double n5 = n / 1000.0;
                    if (n5 > 0.1) {
                        this.wasScrolling = this.scrolling;
                        if (!this.overscrollStart && !this.overscrollEnd) {
                            this.scrolling = false;
                        }
                        else {
                            this.scrolling = true;
                        }
                    }
                    else {
                        // Travel of the last move along the axis, measured from the previous
                        // scroll point, or from the newest one when only one move was seen.
                        if (this.orientation == 0) {
                            if (this.previousY == -1) {
                                this.scrollDelta = this.lastMoveY - this.touchY;
                            }
                            else {
                                this.scrollDelta = this.lastMoveY - this.previousY;
                            }
                        }
                        else if (this.previousX == -1) {
                            this.scrollDelta = this.lastMoveX - this.touchX;
                        }
                        else {
                            this.scrollDelta = this.lastMoveX - this.previousX;
                        }
                        // Speed-based distance: 30 pixels over 0.05 s gives 0.4 * 30 / 0.05 = 240,
                        // then capped at one page length.
                        this.flingDistance = 0.4 * Math.abs(this.scrollDelta) / n5;
                        if (this.flingDistance > this.totalLength) {
                            this.flingDistance = this.totalLength;
                        }
                        if (this.flingDistance >= this.flingThreshold) {
                            // The fling may overshoot an end by at most one page length: toward
                            // the start the final offset stops at totalLength, toward the end at
                            // totalLength past the last valid offset.
                            if (this.scrollDelta > 0) {
                                if (this.scrollOffset + this.flingDistance > this.totalLength) {
                                    this.flingDistance = this.totalLength - this.scrollOffset;
                                }
                            }
                            else {
                                final int n6 = this.labels.length - this.pageSize;
                                int n7;
                                if (n6 >= 0) {
                                    n7 = n6;
                                }
                                else {
                                    n7 = 0;
                                }
                                final int n8 = this.scrollOffset + n7 * this.stepSize;
                                if (this.flingDistance - n8 > this.totalLength) {
                                    this.flingDistance = n8 + this.totalLength;
                                }
                            }
                            if (this.flingDistance < 0.0) {
                                this.flingDistance = this.flingThreshold;
                            }
                            // Step is one eighth of the distance, or the whole distance when that
                            // is under 8 pixels.
                            if ((this.scrollStep = (int)(this.flingDistance / 8.0)) == 0) {
                                this.scrollStep = (int)this.flingDistance;
                            }
                        }
                        if (this.flingDistance < this.flingThreshold) {
                            this.wasScrolling = this.scrolling;
                            if (!this.overscrollStart && !this.overscrollEnd) {
                                this.scrolling = false;
                            }
                            else {
                                this.scrolling = true;
                            }
                        }
                        else {
                            this.wasScrolling = this.scrolling;
                            this.scrolling = true;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the value at the selected index, or null when values are absent or the index is out
     * of range.
     */
    public final String getSelectedValue() {
        if (this.values != null && -1 < this.selectedIndex && this.selectedIndex < this.values.length) {
            return this.values[this.selectedIndex];
        }
        return null;
    }
    
    /**
     * One step of returning an overscrolled list toward its valid range by scrollStep; a step that
     * would cross the limit snaps to 0 or to the last-page offset and clears the flag. With limit
     * -240, offset -250 and step 20, -230 would pass it, so the offset becomes -240. scrolling
     * ends once neither flag is set, while wasScrolling stays true so the scroll bar is drawn once
     * more.
     */
    public final void scrollBack() {
        this.wasScrolling = (this.scrolling = true);
        if (this.overscrollStart) {
            this.scrollOffset -= this.scrollStep;
            if (this.scrollOffset <= 0) {
                this.scrollOffset = 0;
                this.overscrollStart = false;
            }
        }
        if (this.overscrollEnd) {
            int overflow;
            if ((overflow = this.labels.length - this.pageSize) < 0) {
                overflow = 0;
            }
            this.scrollOffset += this.scrollStep;
            if (this.scrollOffset < 0) {
                if (this.stepSize * overflow + this.scrollOffset >= 0) {
                    this.scrollOffset = -overflow * this.stepSize;
                    this.overscrollEnd = false;
                }
            }
            else {
                this.scrollOffset = -overflow * this.stepSize;
                this.overscrollEnd = false;
            }
        }
        if (!this.overscrollEnd && !this.overscrollStart) {
            this.scrolling = false;
        }
    }
    
    /**
     * Advances one fling step in the direction of the last move and subtracts it from
     * flingDistance; when the fling runs out scrolling ends and, if the list landed past an end,
     * scrollStep becomes one eighth of that overshoot for scrollBack.
     */
    public final void continueFling() {
        if (this.scrollDelta > 0) {
            this.scrollOffset += this.scrollStep;
        }
        else {
            this.scrollOffset -= this.scrollStep;
        }
        this.flingDistance -= this.scrollStep;
        this.wasScrolling = this.scrolling;
        this.scrolling = (this.flingDistance >= this.flingThreshold);
        if (this.flingDistance < this.flingThreshold) {
            if (this.scrollOffset > 0) {
                if ((this.scrollStep = this.scrollOffset / 8) == 0) {
                    this.scrollStep = this.scrollOffset;
                }
            }
            else {
                int overflow;
                if ((overflow = this.labels.length - this.pageSize) < 0) {
                    overflow = 0;
                }
                final int n = this.scrollOffset + overflow * this.stepSize;
                if (n < 0) {
                    if ((this.scrollStep = -n / 8) == 0) {
                        this.scrollStep = -n;
                    }
                }
            }
        }
    }
    
    /**
     * Moves the thumb in proportion to the scroll: offset -240 with listLength 800 and totalLength
     * 200 shifts it 60 pixels from its base position.
     */
    private final void updateScrollOffset() {
        if (this.enabled) {
            final float n = 1.0f * this.scrollOffset / this.listLength * this.totalLength;
            this.scrollStart = this.baseStart - n;
            this.scrollEnd = this.baseEnd - n;
        }
    }
    
    /**
     * Puts the selected entry on the last visible row once it lies past the first page: pageSize
     * 5, selection 7 and stepSize 40 give -120, showing entries 3 to 7. No selection or a list
     * that fits resets to the top.
     */
    public final void scrollToSelected() {
        if (this.selectedIndex != -1 && this.scrollable) {
            if (this.selectedIndex >= this.pageSize) {
                this.scrollOffset = -(this.selectedIndex - this.pageSize + 1) * this.stepSize;
            }
            else {
                this.scrollOffset = 0;
            }
        }
        else {
            this.scrollOffset = 0;
        }
    }
    
    public boolean isTouchMoved() {
        return this.touchMoved;
    }
    
    /**
     * Takes the symbol, cell background and text style from skin slots named by the layout's
     * width, height and weight, then sets text size and colors. Net mode 2 sizes text to a quarter
     * of the cell width; otherwise the text style's size is used, and without one the previous
     * size stays. Themes with flag 131072 supply all three colors, converted for night mode when
     * that feature is on; otherwise they come from the slots, 0 when missing, which leaves labels
     * undrawn.
     */
    protected final void loadDrawables() {
        this.symbol = BoardSkin.skinData.getSlot(this.state.width);
        this.cellBackground = BoardSkin.skinData.getSlot(this.state.height);
        final KeyLabel keyLabel = BoardSkin.skinData.getSlot(this.state.weight);
        if (AppState.netMode == 2) {
            this.textSize = this.cellWidth >> 2;
        }
        else if (keyLabel != null) {
            this.textSize = keyLabel.textSize;
        }
        if (BoardSkin.themeMode > 1 && BoardSkin.skinTheme.hasFlag(131072)) {
            this.selectedTextColor = BoardSkin.skinTheme.gapRangeRight;
            this.normalTextColor = BoardSkin.skinTheme.gapRangeTop;
            this.backgroundColor = BoardSkin.skinTheme.gapRangeLeft;
            if (PrefConfig.feature32Enabled) {
                this.selectedTextColor = GraphicsLibrary.changeToNightMode(this.selectedTextColor);
                this.normalTextColor = GraphicsLibrary.changeToNightMode(this.normalTextColor);
                this.backgroundColor = GraphicsLibrary.changeToNightMode(this.backgroundColor);
            }
        }
        else {
            if (keyLabel == null) {
                this.selectedTextColor = 0;
                this.normalTextColor = 0;
            }
            else {
                this.selectedTextColor = keyLabel.pressedColor;
                this.normalTextColor = keyLabel.normalColor;
            }
            if (this.cellBackground == null) {
                this.backgroundColor = 0;
            }
            else {
                this.backgroundColor = this.cellBackground.pressedColor;
            }
        }
    }
    
    /**
     * Jumps the selection forward one page and wraps to the first entry past the end: count 12,
     * pageSize 5 and selection 10 give 15, which wraps to 0. Nothing changes when the list fits
     * one page.
     */
    public final boolean nextPage() {
        if (this.count > 0 && this.hasMorePages()) {
            this.selectedIndex += this.pageSize;
            if (this.selectedIndex >= this.count) {
                this.selectedIndex = 0;
            }
            this.scrollToSelected();
            return true;
        }
        return false;
    }
    
    /**
     * True only in mode 0 with configFlags[41] set, labels loaded and values passing
     * isValidLabels.
     */
    public boolean isValuesValid() {
        return this.mode == 0 && AppState.configFlags[41] && this.labels != null && isValidLabels(this.values);
    }
    
    public final int getPressedIndex() {
        return this.pressedIndex;
    }
    
    /**
     * Makes the current selection the pressed entry, so mode 2 in handleSelection sees a release
     * on the pressed cell.
     */
    public final void commitPressedIndex() {
        this.pressedIndex = this.selectedIndex;
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final void clearSelection() {
        this.selectedIndex = -1;
    }
    
    public final void clearPressed() {
        this.pressedIndex = -1;
    }
    
    public final boolean hasMorePages() {
        return this.labels != null && this.labels.length > this.pageSize;
    }
    
    public final String getSelectedLabel() {
        if (this.labels == null || -1 >= this.selectedIndex || this.selectedIndex >= this.labels.length) {
            return null;
        }
        return this.labels[this.selectedIndex];
    }
    
    public final boolean isScrolling() {
        return this.scrolling;
    }
    
    public final boolean isInside(final int n, final int n2) {
        return this.bounds.contains(n, n2);
    }
    
    /**
     * Clears the drag state, using -1 as the no-move marker that computeScroll checks, and records
     * the label index and a copy of the rect of the drawn cell under the point. A touch outside
     * every drawn cell leaves pressedIndex and pressedRect as they were.
     */
    public final void onPress(final int touchX, final int touchY) {
        this.touchMoved = false;
        this.flingDistance = 0.0;
        this.previousX = -1;
        this.previousY = -1;
        this.touchX = -1;
        this.touchY = -1;
        int n = 0;
        while (true) {
            if (n >= this.cells.length) {
                return;
            }
            if (this.cells[n].rect.contains(touchX, touchY)) {
                break;
            }
            ++n;
        }
        this.pressedIndex = this.cells[n].index;
        this.pressedRect = new Rect(this.cells[n].rect);
    }
    
    /**
     * Returns the label index of the cell drawn at the point, or -1; the answer reflects the last
     * drawPage.
     */
    public final int getIndexAt(final int n, final int n2) {
        for (int i = 0; i < this.cells.length; ++i) {
            if (this.cells[i].rect.contains(n, n2)) {
                return this.cells[i].index;
            }
        }
        return -1;
    }
    
    /**
     * Records the move point for fling speed and selects the pressed entry while the point stays
     * inside the pressed cell. With centerTouch the cell's center replaces the finger position, so
     * the selection always follows the press. Padding slots at or past count are never selected.
     */
    public void onTouchMove(int centerX, int lastMoveY) {
        if (this.pressedRect != null) {
            if (this.centerTouch) {
                centerX = this.pressedRect.centerX();
                lastMoveY = this.pressedRect.centerY();
            }
            this.lastMoveX = centerX;
            this.lastMoveY = lastMoveY;
            if (this.pressedRect.contains(centerX, lastMoveY) && this.pressedIndex < this.count) {
                this.selectedIndex = this.pressedIndex;
            }
        }
    }
    
    public void setCenterTouch(final boolean centerTouch) {
        this.centerTouch = centerTouch;
    }
    
    /**
     * Drops press and selection and stops scrolling; scrollOffset and fling state stay as they
     * are.
     */
    public void reset() {
        this.pressedIndex = -1;
        this.selectedIndex = -1;
        this.scrolling = false;
    }
    
    /**
     * Matches b against the layout's hardkeyType: types 0 and 1 accept 1, types 2 and 3 accept 2,
     * and types 1 and 3 also need a mode other than 0; other types never match.
     */
    public final boolean isModeMatch(final byte b) {
        final boolean b2 = true;
        switch (this.state.hardkeyType) {
            default: {
                return false;
            }
            case 0: {
                return b == 1;
            }
            case 1: {
                return b == 1 && this.mode != 0 && b2;
            }
            case 2: {
                return b == 2;
            }
            case 3: {
                return b == 2 && this.mode != 0 && b2;
            }
        }
    }
    
    /**
     * A list that fits one page never keeps the scroll bar shown.
     */
    public final void setNeedStickScrollBar(final boolean stickScrollBar) {
        this.stickScrollBar = stickScrollBar;
        if (!this.scrollable) {
            this.stickScrollBar = false;
        }
    }
    
    /**
     * Shifts the hit bounds and padded clip down by n from where they are now and stores n as
     * offsetY, which drawing applies to the page and scroll bar for hardkeyType above 1; setLayout
     * rebuilds both rects and sets offsetY back to 0.
     */
    public final void setOffset(final int n) {
        if (this.bounds != null) {
            this.bounds.offset(0, n);
        }
        if (this.clipRect != null) {
            this.clipRect.offset(0, n);
        }
        this.offsetY = n;
    }
    
    /**
     * Rejects null, any entry starting with F whose remainder parses to a number other than 117 or
     * 0, and any entry starting with "Z+"; an F entry whose remainder is not a number parses as 0
     * and passes. Entries shorter than two characters are not checked.
     */
    public static final boolean isValidLabels(final String[] array) {
        boolean b = false;
        if (array != null) {
            final String[] array2 = array;
            for (int length = array2.length, i = 0; i < length; ++i) {
                final String s = array2[i];
                if (s != null && s.length() >= 2) {
                    final char char1 = s.charAt(0);
                    if (char1 == 'F') {
                        int int1 = 0;
                        try {
                            int1 = Integer.parseInt(s.substring(1));
                        }
                        catch (Exception ex) {}
                        if (int1 != 117 && int1 != 0) {
                            return b;
                        }
                    }
                    else if (char1 == 'Z' && s.charAt(1) == '+') {
                        return b;
                    }
                }
            }
            b = true;
        }
        return b;
    }
    
    /**
     * Sets the thumb rect from scrollStart and scrollEnd along the axis with a fixed thickness on
     * the chosen side (right for 3, left for 2, top for 0, bottom for any other value), then
     * stretches the nine-patch over it.
     */
    private final void drawScrollBar(final Canvas canvas) {
        if (this.enabled) {
            switch (this.scrollBarSide) {
                default: {
                    this.scrollBarRect.bottom = this.originY + this.cellHeight + this.padding[3];
                    this.scrollBarRect.top = this.scrollBarRect.bottom - CandidateList.scrollBarWidth;
                    this.scrollBarRect.left = this.originX + (int)this.scrollStart;
                    this.scrollBarRect.right = this.originX + (int)this.scrollEnd;
                    break;
                }
                case 3: {
                    this.scrollBarRect.right = this.originX + this.cellWidth + this.padding[2];
                    this.scrollBarRect.left = this.scrollBarRect.right - CandidateList.scrollBarWidth;
                    this.scrollBarRect.top = this.originY + (int)this.scrollStart;
                    this.scrollBarRect.bottom = this.originY + (int)this.scrollEnd;
                    break;
                }
                case 0: {
                    this.scrollBarRect.top = this.originY - this.padding[1];
                    this.scrollBarRect.bottom = this.scrollBarRect.top + CandidateList.scrollBarWidth;
                    this.scrollBarRect.left = this.originX + (int)this.scrollStart;
                    this.scrollBarRect.right = this.originX + (int)this.scrollEnd;
                    break;
                }
                case 2: {
                    this.scrollBarRect.left = this.originX - this.padding[0];
                    this.scrollBarRect.right = this.scrollBarRect.left + CandidateList.scrollBarWidth;
                    this.scrollBarRect.top = this.originY + (int)this.scrollStart;
                    this.scrollBarRect.bottom = this.originY + (int)this.scrollEnd;
                    break;
                }
            }
            if (this.offsetY != 0 && this.state.hardkeyType > 1) {
                this.scrollBarRect.offset(0, this.offsetY);
            }
            CandidateList.scrollBarPatch.draw(canvas, this.scrollBarRect);
        }
    }
}
