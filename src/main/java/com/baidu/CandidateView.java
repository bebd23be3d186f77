/*
 * Renders and drives an input-method candidate bar: a row of candidate cells, layout-defined
 * slots, a toolbar of seven tool buttons paged four at a time, and a notice strip that slides over
 * the toolbar. refresh clears page state and calls the subclass's fillCandidates, and
 * layoutCandidate records each cell in layoutCells. draw paints the cells into an off-screen
 * buffer only when contentDirty is set, then blits that buffer; during page animations it slides
 * the buffer beside a neighbour page drawn live. Scroll, animation, timing, bitmap and dirty state
 * are static, so every instance shares them. attach, setLayout and init must run before refresh
 * and draw, and stepAnim advances animations one frame at a time.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.ime.editor.GearAdjustmentView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.IconMap;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;
import com.baidu.util.GraphicsLibrary;

public abstract class CandidateView {
    /**
     * Set only by attach and shared by every instance. Layout, drawing and animation code reach
     * the core, session state and input controller through these three fields, so they must be set
     * before any of that code runs.
     */
    protected static PlaybackState inputController;
    protected static CandidateManager editorState;
    protected static InputController keyboardState;
    /**
     * Horizontal shift of the toolbar contents in pixels. 0 shows the first page and minus
     * toolSlots[4].left shows the second, so when settled it is zero or negative. drawToolbar
     * offsets every tool slot by it.
     */
    public static int scrollOffset;
    /**
     * How far the notice strip has slid over the toolbar, from 0 up to the toolbar width.
     * drawToolbarArea moves it by an eighth of the width per frame in animStates 7 and 8.
     */
    private static int noticeOffset;
    /**
     * While animState is 11, picks steps of a thirty-sixth of the toolbar width instead of a
     * sixteenth. scrollToolbar sets it for modes 1 and 2.
     */
    private static boolean slowScroll;
    /**
     * Off-screen copy of the current page of candidates. init sizes it to the content area plus
     * the symbol 7 icon width, capped at the screen width. draw repaints it only when contentDirty
     * is set, and swipeBy repaints it before a slide.
     */
    private static Bitmap bufferBitmap;
    private static Canvas bufferCanvas;
    /**
     * Toolbar scroll mode waiting for stepAnim. A value of 1 or 2 starts a slow scroll through
     * scrollToolbar only when AppState.isKeepCand holds, and the field is cleared either way.
     */
    public static byte pendingScroll;
    /**
     * Animation state shared by all instances. 0 is idle; -2, -1, 1 and 2 are timed page slides
     * started by startAnim; 5 and 6 are finger-driven swipes; 7 and 8 slide the notice in and out;
     * 11 scrolls the toolbar.
     */
    public static int animState;
    /**
     * Offset of the running animation. For page slides and swipes it is the buffer's horizontal
     * position relative to the content area. For toolbar state 11 it is the scroll offset being
     * moved toward.
     */
    private static int animOffset;
    /**
     * Frames left for frame-counted animations. stepAnim counts it down and resets the animation
     * at zero. Drawing code sets it to 1 when a slide reaches its end, so the next step finishes
     * it.
     */
    private static byte animFrames;
    /**
     * Non-zero while a time-based slide started by startAnim runs. stepAnim clears it once more
     * than timestamps[3] milliseconds have passed since timestamps[2].
     */
    private static int timedAnim;
    /**
     * Asks stepAnim for one more frame after draw has advanced the pulse. pulseIndex walks
     * PULSE_STEPS, stepping every 95 ms and wrapping after its seven entries.
     */
    private static byte pulseFlag;
    private static byte pulseIndex;
    /**
     * During slides, a value of 1 stops the page to the left from being drawn and a value of 2
     * stops the page to the right. It also picks the result codes of swipeBy and endSwipe and
     * whether stepAnim reports a page change.
     */
    public static byte swipeDirection;
    /**
     * Last delta passed to dragToolbar. isDragging compares its size with 16 scaled pixels. Its
     * sign picks the direction settleToolbar pushes after a quick flick.
     */
    private static int dragDelta;
    /**
     * Set when a toolbar scroll moves to the right. While it holds, stepAnim advances hintStep
     * every 100 ms through HINT_OFFSETS until the last entry.
     */
    public static boolean hintAnimating;
    /**
     * Makes the next draw repaint toolbarBitmap before blitting it. contentDirty below does the
     * same for the candidate buffer. Both are static, so any instance can request a redraw for all
     * of them.
     */
    public static boolean toolbarDirty;
    public static boolean contentDirty;
    /** True while the toolbar's input-type menu, opened from a tool button, is showing. */
    public static boolean popupShowing;
    /**
     * Reloaded by loadArrows each time a labelled tool button is drawn. The flipped copy is
     * rotated 180 degrees and reduced to its alpha channel, so the paint colour tints it.
     */
    private static Bitmap arrowBitmap;
    private static Bitmap flippedArrowBitmap;
    /**
     * Set to 1 while the notice strip replaces the toolbar. Both drawing and hitToolbar switch on
     * it.
     */
    private static byte noticeState;
    /**
     * The toolbar slot's rectangle on screen. drawToolbarArea copies it from slotRects on every
     * draw.
     */
    private static Rect toolbarRect;
    /**
     * Holds the tool buttons drawn at scrollOffset. It is painted through toolbarCanvas and
     * redrawn only when toolbarDirty is set or a scroll or notice frame runs.
     */
    private static Bitmap toolbarBitmap;
    private static Canvas toolbarCanvas;
    /**
     * Seven button rectangles relative to the toolbar, each a quarter of the toolbar wide. Slots 0
     * to 3 make page 0 and slots 4 to 6 lie to the right of it.
     */
    private static Rect[] toolSlots;
    /**
     * Either 0 or 1: which group of four tool slots the toolbar settles on.
     */
    private static int toolbarPage;
    protected static int touchState;
    protected static boolean touchMoved;
    public static Bitmap noticeBadge;
    private static Bitmap noticeIcon;
    private static Bitmap newBadge;
    private static final byte[] PULSE_STEPS = {1, 1, 2, 2, 2, 0, 0};
    /**
     * Multipliers of the system scale that pull the scroll hint arrow left, stepped every 100 ms.
     * The arrow moves out to 4 and back to 0, twice.
     */
    private static final byte[] HINT_OFFSETS = {0, 1, 2, 3, 4, 3, 2, 1, 0, 1, 2, 3, 4, 3, 2, 1, 0};
    /**
     * Slot [0] is the last pulse step time. Slot [1] is a touch time that endSwipe and
     * settleToolbar compare with 271 ms to tell a flick. Slot [2] is a timed slide's start and
     * slot [3] its duration in milliseconds.
     */
    protected static long[] timestamps = new long[4];
    public static boolean useFlippedArrow = false;
    /**
     * Slot captured by pressSlot, which releaseSlot compares with the released slot. refresh sets
     * it to -1.
     */
    private short activeSlot;
    public KeyLabel backgroundKey;
    protected int pressedTextColor;
    public int textColor;
    protected int pressedBgColor;
    /**
     * True when the layout header gives a positive lineHeight. That width is taken from the right
     * of the content area as hoverArea, where drawMoreArrow draws.
     */
    public boolean hasRightArea;
    private int moreSlot;
    /**
     * Set by loadColors for theme modes above 1 whose theme has the tested flag. Flat buttons draw
     * a background only when pressed and take their colours from the theme's inset values.
     */
    private boolean flatStyle;
    protected boolean rightAreaPressed;
    protected boolean rightAreaHeld;
    /**
     * Index of the highlighted candidate on this page, or -1 for none. It drives the pressed look,
     * pickSelected and D-pad moves.
     */
    public short selectedIndex;
    private short pickedIndex;
    /**
     * Number of cells placed on this page. layoutCandidate increments it for each placed cell, and
     * refresh and clearSelection(true) reset it to 0.
     */
    public int candidateCount;
    /**
     * init sets both flags to true; refresh clears both before fillCandidates runs. handleDpad
     * returns 0 to defer to the caller when a page exists in the pressed direction.
     */
    public boolean hasPrevPage;
    public boolean hasNextPage;
    public LayoutNode layout;
    private KeyLabel cellKey;
    /**
     * Text size of candidate cells, taken from the layout's style key. It may be adjusted by the
     * font level preference in setLayout.
     */
    protected short candTextSize;
    protected short cellGap;
    protected int firstPressedTextColor;
    protected int firstTextColor;
    protected int pressedCellColor;
    /**
     * Index into HINT_OFFSETS for the scroll hint arrow. clearSelection resets it to 0.
     */
    private byte hintStep;
    private long hintTime;
    private BitmapDrawable zhidaIcon;
    /**
     * Set to 2 when draw mode 5 is drawn and to 3 when the entry after the last cell has index
     * -18. A value of 1 enables the pulse in draw, and refresh resets it to 0.
     */
    public byte hintState;
    protected short arrowWidth;
    public boolean confirmed;
    /**
     * Result code left for the caller. pickSelected sets 15 with a selection and 18 without one;
     * pressSlot sets 17; a lost slot press sets 18; stepAnim sets 8 or 9 when a timed slide ends.
     * 0 means none.
     */
    protected byte action;
    public boolean showIndexes;
    /**
     * Width of "..." measured in init. Truncated candidates are measured as seven characters plus
     * this width.
     */
    private byte ellipsisWidth;
    /**
     * slotRects and slotVisible are indexed from 1 to slotCount. Index 0 is never filled, so both
     * arrays hold slotCount + 1 entries.
     */
    private int slotCount;
    private Rect[] slotRects;
    private boolean[] slotVisible;
    /**
     * Slot under the finger as found by hitSlot, counted from 1. 0 means no slot.
     */
    public short touchedSlot;
    /**
     * Set while the finger that went down on a candidate is still down.
     */
    public boolean pressActive;
    private int focusedSlot;
    private int noticeSlot;
    private int toolActiveColor;
    private int toolColor;
    /**
     * True when init finds a slot with the toolbar flag. Without one, toolbar drawing, scrolling
     * and colour updates do nothing.
     */
    public boolean hasToolbar;
    public boolean hasKeyboardSlot;
    protected int keyboardSlot;
    protected short toolbarSlot;
    protected int pressedTool;
    public int focusedTool;
    /**
     * Area above the notice slot, from its centre to the board's right edge. drawSlots fills it
     * while the notice tip is enabled.
     */
    private Rect noticeTipRect;
    private boolean showNoticeTip;
    /**
     * Reused across slots: either the last icon image's size, or 1 by the text size for a
     * text-only icon. A slot with neither keeps the size left by an earlier slot.
     */
    private int[] iconSize;
    /**
     * Hit rectangles of the two mode bitmaps, recomputed on every drawModeKeys call and tested by
     * hitLeftKey and hitRightKey.
     */
    public Rect leftHitArea = new Rect();
    private Rect rightHitArea = new Rect();
    protected Paint paint = new Paint();
    /**
     * Candidate row: the board area inset by the header margins, less hoverArea when hasRightArea
     * holds. Cell positions in layoutCells are relative to its left edge.
     */
    protected Rect contentArea = new Rect();
    public Rect boardArea = new Rect();
    /**
     * Area at the right of the content area for the next-page arrow. drawSlots may also overwrite
     * it with the more-slot's icon rectangle.
     */
    protected Rect hoverArea = new Rect();
    /**
     * Entries of the current page. drawCandidates also reads the entry just past the last cell, so
     * the array needs candidateCount + 1 slots.
     */
    public CoreString[] candidates = new CoreString[17];
    // five ints per cell: left, right, text width, draw mode, text padding
    protected int[] layoutCells = new int[80];
    protected boolean drawEnabled = true;
    /**
     * Scratch rectangle shared by most drawing methods; its value only means something right after
     * a method sets it.
     */
    protected Rect cellRect;
    /**
     * Copy of slot 1's rectangle taken by drawSlots. drawModeKeys places both mode bitmaps
     * relative to it.
     */
    private Rect firstSlotRect;

    /**
     * Clears both static dirty flags, so constructing an instance drops pending redraw requests
     * made through any other instance.
     */
    public CandidateView() {
        toolbarDirty = false;
        contentDirty = false;
        cellRect = new Rect();
        firstSlotRect = new Rect();
    }

    // Draws a candidate that is too wide for its cell on two lines.
    private final int drawTextWithLimit(Canvas canvas, String text, int cell, int x, int y, int top) {
        // The text shrinks to half the row height less the font offset, and never goes above
        // candTextSize less that offset, so two lines fit in the row.
        int textSize = (contentArea.height() >> 1) - AppState.fontOS;
        if (textSize >= candTextSize) {
            textSize = candTextSize - AppState.fontOS;
        }
        paint.setTextSize(textSize);
        int textWidth = (int) paint.measureText(text);
        // A non-negative count makes the first cell show the characters outside its range dimmed,
        // through drawTextSplit.
        int selectable = editorState.countSelectable();
        // Text is broken only when it is wider than the width stored for this cell. Otherwise it
        // falls through to the single-line drawing at the end.
        if (textWidth > layoutCells[cell + 2]) {
            int wideWidth = (int) paint.measureText(String.valueOf('\u7530'));
            int charWidth = 0;
            int lineWidth = 0;
            int pos = 0;
            StringBuilder builder = new StringBuilder();
            int lineY = (contentArea.height() >> 1) + top - AppState.fontOS;
            char[] cs = new char[1];
            boolean fromEnd;
            // If half the text plus one wide character still overflows, the whole text cannot fit
            // on two lines. In that case the lower line is filled from the end and the upper line
            // gets the characters before it, led by "...". Otherwise the upper line is filled from
            // the start and the lower line gets the rest.
            if ((textWidth >> 1) + wideWidth > layoutCells[cell + 2]) {
                fromEnd = true;
            } else {
                fromEnd = false;
            }
            if (fromEnd) {
                lineY += textSize;
                pos = text.length() - 1;
            }
            // Characters are taken one at a time. ASCII characters are measured exactly and all
            // others count as one wide character. cs[0] holds the character measured on the
            // previous pass and is added only once it fits. Example: a 100 px cell with 20 px
            // characters takes four, since the fifth would reach exactly 100.
            while (lineWidth + charWidth < layoutCells[cell + 2]) {
                lineWidth += charWidth;
                if (cs[0] != '\0') {
                    if (fromEnd) {
                        builder.insert(0, cs[0]);
                        pos--;
                    } else {
                        builder.append(cs[0]);
                        pos++;
                    }
                }
                cs[0] = text.charAt(pos);
                if (cs[0] > '\0' && cs[0] < '\u0080') {
                    charWidth = (int) paint.measureText(cs, 0, 1);
                } else {
                    charWidth = wideWidth;
                }
                // The loop also stops at the first or last index of the text. The character
                // measured there is not added, so pos still points at it.
                if (fromEnd) {
                    if (pos != 0) {
                        continue;
                    }
                } else if (pos != text.length() - 1) {
                    continue;
                }
                break;
            }
            // When filling from the end, the selectable count is shifted by pos + 1, the number of
            // characters left for the upper line. This keeps the dim boundary lined up with the
            // characters drawn on this line.
            if (cell == 0 && selectable >= 0) {
                drawTextSplit(canvas, builder.toString(), x, lineY, 0, fromEnd ? selectable - pos - 1 : selectable,
                        selectable);
            } else {
                canvas.drawText(builder.toString(), x, lineY, paint);
            }
            String measured = builder.toString();
            StringBuilder rest = new StringBuilder();
            int restY;
            if (fromEnd) {
                restY = lineY - textSize;
                int restWidth = wideWidth;
                // Upper line of the from-end case: one wide width is reserved up front for the
                // "..." prefix, and characters are taken backwards until the line is full or pos
                // drops below 0.
                while (restWidth + charWidth < layoutCells[cell + 2]) {
                    restWidth += charWidth;
                    if (cs[0] != '\0') {
                        rest.insert(0, cs[0]);
                        pos--;
                    }
                    if (pos < 0) {
                        break;
                    }
                    cs[0] = text.charAt(pos);
                    if (cs[0] > '\0' && cs[0] < '\u0080') {
                        charWidth = (int) paint.measureText(cs, 0, 1);
                        continue;
                    }
                    charWidth = wideWidth;
                }
                rest.insert(0, "...");
                measured = rest.toString();
            } else {
                // When filling from the start, everything from pos onward goes on the second line
                // with no width check.
                rest.append(text.substring(pos));
                restY = lineY + textSize;
            }
            if (cell == 0 && selectable >= 0) {
                // The dim range starts after "..." when filling from the end. From the start, its
                // end is reduced by the characters already drawn on the first line.
                int start = fromEnd ? "...".length() : 0;
                int end = fromEnd ? selectable - pos - 1 : selectable - measured.length();
                drawTextSplit(canvas, rest.toString(), x, restY, start, end, selectable);
            } else {
                canvas.drawText(rest.toString(), x, restY, paint);
            }
            // Returns the width of the upper line as drawn: the "..." line when filling from the
            // end, otherwise the first line.
            return (int) paint.measureText(measured);
        }
        if (cell == 0 && selectable >= 0) {
            drawTextSplit(canvas, text, x, y, 0, selectable, selectable);
        } else {
            canvas.drawText(text, x, y, paint);
        }
        return textWidth;
    }

    /**
     * Sums the width of each chcor part, measuring any hint at half the text size and then
     * restoring the size. These are the same parts drawCoreString draws. A string without chcor is
     * measured whole, and a null string, value or paint gives 0.
     */
    private final int measureCoreString(CoreString string, Paint paint) {
        int width = 0;
        if (string != null && string.value != null && paint != null) {
            ComposingState[] chcor = string.chcor;
            if (chcor != null) {
                for (int i = 0; i < chcor.length; i++) {
                    width += (int) paint.measureText(chcor[i].text);
                    if (chcor[i].hint != null) {
                        int size = (int) paint.getTextSize();
                        paint.setTextSize(size >> 1);
                        width += (int) paint.measureText(chcor[i].hint);
                        paint.setTextSize(size);
                    }
                }
            } else {
                width = (int) paint.measureText(string.value);
            }
        }
        return width;
    }

    /**
     * Paints one labelled tool button into toolbarCanvas at cellRect, which the caller sets first.
     * The button shows pressed only with PrefConfig.showPress and index equal to pressedTool. Flat
     * style draws a background only when pressed and dims flagged labels to alpha 136. Other
     * styles let the key draw its normal or pressed state. withArrow adds an arrow bitmap right of
     * the label.
     */
    private final void drawToolButton(int index, boolean withArrow, String label, KeyLabel bgKey, KeyLabel textKey,
            boolean dimmed, int color) {
        boolean pressed;
        if (PrefConfig.showPress && index == pressedTool) {
            pressed = true;
        } else {
            pressed = false;
        }
        if (bgKey != null) {
            if (flatStyle) {
                if (pressed) {
                    BoardSkin.drawPressedBg(toolbarCanvas, paint, cellRect, true, bgKey);
                }
            } else {
                bgKey.drawState(toolbarCanvas, paint, cellRect, pressed,
                        BoardSkin.themeMode == 0 || pressed ? (byte) 0 : (byte) 1);
            }
        }
        if (textKey != null) {
            short size = textKey.textSize;
            if (flatStyle) {
                if (pressed) {
                    color = BoardSkin.skinTheme.bottomInset;
                }
            } else if (pressed) {
                color = textKey.pressedColor;
            }
            paint.setColor(color);
            if (flatStyle && dimmed) {
                paint.setAlpha(136);
            }
            paint.setTextSize(size);
            // The baseline sits half the text size below the cell's vertical centre, less the font
            // offset, which centres the label.
            int baseY = (size >> 1) + cellRect.centerY() - AppState.fontOS;
            int centerX = cellRect.centerX();
            if (label != null) {
                toolbarCanvas.drawText(label, centerX, baseY, paint);
                loadArrows();
                if (arrowBitmap != null && withArrow) {
                    // The arrow starts half the label width right of the centre, plus a gap of a
                    // sixth of the flipped arrow's width.
                    int arrowX = (int) paint.measureText(label) / 2 + flippedArrowBitmap.getWidth() / 6 + centerX;
                    int arrowY = cellRect.top + (cellRect.height() - flippedArrowBitmap.getHeight() >> 1);
                    if (useFlippedArrow) {
                        toolbarCanvas.drawBitmap(flippedArrowBitmap, arrowX, arrowY + cellRect.top, paint);
                    } else {
                        toolbarCanvas.drawBitmap(arrowBitmap, arrowX, arrowY, paint);
                    }
                }
            }
        }
    }

    /**
     * Draws each occupied candidate cell at its layoutCells position shifted by offsetX and
     * offsetY. Offsets of 0 fill the off-screen buffer; during slides, other offsets draw the
     * neighbouring page straight onto the screen canvas. The cell cursor moves by five only for
     * occupied entries, so unoccupied entries take no cell. alpha applies only to index -18
     * entries.
     */
    private final void drawCandidates(Canvas canvas, int offsetX, int offsetY, int alpha) {
        int indexSize = candTextSize >> 1;
        int cell = 0;
        // This baseline centres text of candTextSize in the row height, less the font offset.
        int baseY = (contentArea.height() + candTextSize >> 1) + offsetY - AppState.fontOS;
        paint.setTextAlign(Paint.Align.LEFT);
        AppState.configFlags[44] = false;
        Bitmap icon = null;
        for (int i = 0; i < candidateCount; i++) {
            if (candidates[i].isOccupted()) {
                int left = layoutCells[cell + 0] + offsetX;
                String value = candidates[i].value;
                boolean selected;
                // A cell is shown pressed only with press feedback on, no animation running and a
                // non-null value.
                if (selectedIndex == i && PrefConfig.showPress && animState == 0 && value != null) {
                    selected = true;
                } else {
                    selected = false;
                }
                cellRect.set(left, offsetY, layoutCells[cell + 1] + offsetX, contentArea.height() + offsetY);
                if (cellKey != null) {
                    // The last cell's background is stretched to the full content width, then
                    // cellRect.right is put back for the rest of the cell's drawing.
                    if (i + 1 == candidateCount) {
                        cellRect.right = contentArea.width();
                        cellKey.drawState(canvas, paint, cellRect, false, BoardSkin.themeMode != 0 ? (byte) 1 : (byte) 0);
                        cellRect.right = layoutCells[cell + 1] + offsetX;
                    } else {
                        cellKey.drawState(canvas, paint, cellRect, false, BoardSkin.themeMode != 0 ? (byte) 1 : (byte) 0);
                    }
                }
                if (selected) {
                    int cellColor;
                    if (i == 0) {
                        cellColor = this.pressedCellColor;
                    } else {
                        cellColor = this.pressedCellColor;
                    }
                    // A pressed cell colour of 0 falls back to the cell key's own pressed drawing.
                    if (cellColor == 0) {
                        if (cellKey != null) {
                            cellKey.drawState(canvas, paint, cellRect, true, (byte) 0);
                        }
                    } else {
                        paint.setColor(cellColor);
                        canvas.drawRect(cellRect, paint);
                    }
                }
                int color;
                if (selected) {
                    color = i == 0 ? firstPressedTextColor : pressedTextColor;
                } else {
                    color = i == 0 ? firstTextColor : textColor;
                }
                paint.setColor(color);
                paint.setAntiAlias(true);
                int textX = left + layoutCells[cell + 4];
                int textWidth = 0;
                paint.setTextSize(candTextSize);
                if (candidates[i].index == -18) {
                    paint.setAlpha(alpha);
                }
                // Each case follows the draw mode that layoutCandidate wrote into the cell's
                // fourth int.
                switch (layoutCells[cell + 3]) {
                    case 1:
                        textWidth = drawTextWithLimit(canvas, value, cell, textX, baseY, offsetY);
                        break;
                    case 3:
                        // Mode 3 keeps the first seven characters and appends "...", which matches
                        // the width layoutCandidate measured.
                        canvas.drawText((value.length() > 7 ? value.substring(0, 7) : value) + "...", textX, baseY,
                                paint);
                        break;
                    case 5:
                        hintState = 2;
                        textWidth = drawTextWithLimit(canvas, value, cell, textX, baseY, offsetY);
                        break;
                    case 6:
                        EmojiLoader.getInstance().draw(candidates[i].index, canvas, paint, cellRect);
                        break;
                    case 7:
                        {
                            // Two icon ids are looked up for the multimedia type, and nothing is
                            // drawn unless both exist. The second icon sits 4 scaled pixels right
                            // of the first, and both are centred vertically.
                            byte iconId = editorState.keyCodeFor(candidates[i].getMultimediaType(), true);
                            byte secondIconId = editorState.keyCodeFor(candidates[i].getMultimediaType(), false);
                            if (iconId != -1 && secondIconId != -1) {
                                icon = BoardSkin.getSymbolBitmap(iconId);
                                Bitmap secondIcon = BoardSkin.getSymbolBitmap(secondIconId);
                                canvas.drawBitmap(icon, textX,
                                        (contentArea.height() >> 1) + offsetY - (icon.getHeight() >> 1), paint);
                                canvas.drawBitmap(secondIcon,
                                        icon.getWidth() + (int) (4.0F * AppState.sysScale) + textX,
                                        (contentArea.height() >> 1) + offsetY - (secondIcon.getHeight() >> 1), paint);
                            }
                            break;
                        }
                    case 9:
                        AppState.emojiManager.drawEmoji(candidates[i].value, candidates[i].index, canvas, paint, cellRect,
                                false);
                        break;
                    case 10:
                        {
                            String text = AppState.emojiManager.getEmojiText(candidates[i].value, candidates[i].index);
                            if (text != null) {
                                if (text.length() > 8) {
                                    text = text.substring(0, 7) + "...";
                                }
                                canvas.drawText(text, textX, baseY, paint);
                            }
                            break;
                        }
                    case 11:
                        {
                            Rect rect = new Rect();
                            // Draws an 18 scaled pixel square centred in the cell, the width
                            // layoutCandidate reserves for mode 11.
                            rect.set(cellRect.left + (cellRect.width() - (int) (18.0F * AppState.selfScale)) / 2,
                                    cellRect.top + (cellRect.height() - (int) (18.0F * AppState.selfScale)) / 2,
                                    cellRect.left + (cellRect.width() - (int) (18.0F * AppState.selfScale)) / 2
                                    + (int) (18.0F * AppState.selfScale),
                                    cellRect.top + (cellRect.height() - (int) (18.0F * AppState.selfScale)) / 2
                                    + (int) (18.0F * AppState.selfScale));
                            zhidaIcon.setBounds(rect);
                            zhidaIcon.draw(canvas);
                            break;
                        }
                    default:
                        // Strings flagged top-Kp or top-ChChor are drawn part by part with their
                        // hints. Others are drawn plainly, with the first cell dimmed by the
                        // selectable count.
                        if (!candidates[i].isTopKp() && !candidates[i].isTopChChor()) {
                            int selectable = editorState.countSelectable();
                            if (i == 0 && selectable >= 0) {
                                drawTextSplit(canvas, value, textX, baseY, 0, selectable, selectable);
                            } else {
                                canvas.drawText(value, textX, baseY, paint);
                            }
                        } else {
                            drawCoreString(candidates[i], canvas, textX, baseY, paint);
                        }
                        // The pinyin is drawn at half size, one letter per byte up to the count in
                        // pinyin[10]. pinyin[11], when 1 to 4, picks a mark for the letter at
                        // index pinyin[12]. The case then ends early, so textWidth keeps the
                        // pinyin width.
                        if (candidates[i].hasFlag((short) 2)) {
                            // pinyin after the candidate, with its tone mark
                            textX += (int) paint.measureText(value);
                            byte[] pinyin = candidates[i].getPinyin();
                            paint.setTextSize(candTextSize >> 1);
                            textWidth = 0;
                            int toneMark = 0;
                            int toneX = 0;
                            for (byte b = 0; b < pinyin[10]; b++) {
                                char c = (char) pinyin[b];
                                // An 'i' is swapped for a single accented character. Any other
                                // letter keeps its form and gets a separate mark, centred over it
                                // and drawn right after it.
                                if (pinyin[11] > 0 && pinyin[11] <= 4 && b == pinyin[12]) {
                                    if (c == 'i') {
                                        switch (pinyin[11]) {
                                            case 1:
                                                c = '\u012b';
                                                break;
                                            case 2:
                                                c = '\u00ed';
                                                break;
                                            case 3:
                                                c = '\u01d0';
                                                break;
                                            case 4:
                                                c = '\u00ec';
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        switch (pinyin[11]) {
                                            case 1:
                                                toneMark = 713;
                                                break;
                                            case 2:
                                                toneMark = 714;
                                                break;
                                            case 3:
                                                toneMark = 711;
                                                break;
                                            case 4:
                                                toneMark = 715;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    toneX = textWidth;
                                }
                                String letter = String.valueOf(c);
                                canvas.drawText(letter, textX + textWidth,
                                        baseY - (candTextSize >> 1) + AppState.fontOS, paint);
                                textWidth = (int) paint.measureText(letter) + textWidth;
                                if (toneMark != 0) {
                                    String mark = String.valueOf((char) toneMark);
                                    paint.setTextAlign(Paint.Align.CENTER);
                                    canvas.drawText(mark, (textWidth + toneX >> 1) + textX,
                                            baseY - (candTextSize >> 1) + AppState.fontOS, paint);
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    toneMark = 0;
                                }
                            }
                            break;
                        }
                        // Only entries that take a trailing icon need textWidth, which places the
                        // icon after the text. All other entries stop here.
                        if (!candidates[i].hasFlag((short) 1) && candidates[i].index != -10
                                && !candidates[i].isTopPred() && candidates[i].index != -18
                                && !candidates[i].isGramCJ() && candidates[i].index != -13) {
                            break;
                        }
                        if (!candidates[i].isTopKp() && !candidates[i].isTopChChor()) {
                            textWidth = (int) paint.measureText(value);
                            break;
                        }
                        textWidth = measureCoreString(candidates[i], paint);
                        break;
                }
                // Flag 1 and index -10 take symbol 7 after the text. Top predictions, -18 entries
                // and, with gramHint, a gram-CJ first cell keep whatever icon is already chosen.
                // Every other entry draws no icon.
                if (!candidates[i].hasFlag((short) 1) && candidates[i].index != -10) {
                    if (!candidates[i].isTopPred() && (candidates[i].index != -18
                            && (i != 0 || !AppState.gramHint || !candidates[i].isGramCJ()))) {
                        icon = null;
                    }
                } else {
                    icon = BoardSkin.getSymbolBitmap((byte) 7);
                    if (icon != null) {
                        textX += textWidth;
                    }
                }
                if (icon != null) {
                    // The icon is drawn one scaled pixel below the top of the row.
                    canvas.drawBitmap(icon, textX, (int) AppState.selfScale + offsetY, paint);
                }
                if (showIndexes) {
                    paint.setTextSize(indexSize);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(color);
                    // Index labels run 1 to 9, and the tenth cell shows 0. Each sits in the left
                    // half of its cell's text padding, pulled left by a quarter of the index size.
                    String number = i == 9 ? String.valueOf(0) : String.valueOf(i + 1);
                    int numberX = (layoutCells[cell + 4] >> 1) + left - (indexSize >> 2);
                    canvas.drawText(number, numberX, baseY, paint);
                    // Without press feedback, the selected cell is marked by a line under its
                    // index and text instead.
                    if (!PrefConfig.showPress && selectedIndex == i) {
                        int lineY = (AppState.fontOS << 1) + baseY;
                        canvas.drawLine(numberX, lineY, layoutCells[cell + 1] + offsetX - layoutCells[cell + 4], lineY,
                                paint);
                    }
                }
                cell += 5;
            }
        }
        // This check reads the entry just past the last cell, so candidates must hold at least
        // candidateCount + 1 entries.
        if (candidates[candidateCount] != null && candidates[candidateCount].isAvailable()
                && candidates[candidateCount].index == -18) {
            hintState = 3;
        }
    }

    // Draws the part before start and after end dimmed.
    private final void drawTextSplit(Canvas canvas, String text, int x, int y, int start, int end, int limit) {
        // A limit of 0 or less draws the whole text at full alpha.
        if (limit <= 0) {
            paint.setAlpha(255);
            canvas.drawText(text, x, y, paint);
        } else {
            // start is cut off first, so end counts from start, not from the beginning of the
            // text. Example: text "abcdef" with start 2 and end 3 draws "ab" dimmed, "cde" bright
            // and "f" dimmed.
            if (start > 0 && start < text.length()) {
                String front = text.substring(0, start);
                paint.setAlpha(136);
                canvas.drawText(front, x, y, paint);
                x = (int) (paint.measureText(front) + x);
                text = text.substring(start);
            }
            if (end > 0 && end < text.length()) {
                String middle = text.substring(0, end);
                paint.setAlpha(255);
                canvas.drawText(middle, x, y, paint);
                int backX = (int) (paint.measureText(middle) + x);
                String back = text.substring(end);
                paint.setAlpha(136);
                canvas.drawText(back, backX, y, paint);
            } else if (end >= text.length()) {
                paint.setAlpha(255);
                canvas.drawText(text, x, y, paint);
            } else {
                paint.setAlpha(136);
                canvas.drawText(text, x, y, paint);
            }
            // Alpha goes back to 255 so later text on the shared paint is not dimmed.
            paint.setAlpha(255);
        }
    }

    /**
     * Draws each chcor part, then its hint at half size, raised by half the text size and drawn
     * letter by letter. The letter at startPos takes the tone given by endPos (1 to 4): an 'i'
     * becomes one accented character, and other letters get a mark centred over them. The size is
     * restored after each hint. A string without chcor is drawn plainly, and null inputs draw
     * nothing.
     */
    private final void drawCoreString(CoreString string, Canvas canvas, int x, int y, Paint paint) {
        if (string != null && string.value != null && paint != null && canvas != null) {
            ComposingState[] chcor = string.chcor;
            if (chcor != null) {
                for (int i = 0; i < chcor.length; i++) {
                    canvas.drawText(chcor[i].text, x, y, paint);
                    x += (int) paint.measureText(chcor[i].text);
                    if (chcor[i].hint != null) {
                        int size = (int) paint.getTextSize();
                        paint.setTextSize(size >> 1);
                        for (int j = 0; j < chcor[i].hint.length(); j++) {
                            char charAt = chcor[i].hint.charAt(j);
                            int toneMark;
                            if (j == chcor[i].startPos) {
                                if (charAt == 'i') {
                                    switch (chcor[i].endPos) {
                                        case 1:
                                            charAt = '\u012b';
                                            break;
                                        case 2:
                                            charAt = '\u00ed';
                                            break;
                                        case 3:
                                            charAt = '\u01d0';
                                            break;
                                        case 4:
                                            charAt = '\u00ec';
                                            break;
                                        default:
                                            break;
                                    }
                                    toneMark = 0;
                                } else {
                                    switch (chcor[i].endPos) {
                                        case 1:
                                            toneMark = 713;
                                            break;
                                        case 2:
                                            toneMark = 714;
                                            break;
                                        case 3:
                                            toneMark = 711;
                                            break;
                                        case 4:
                                            toneMark = 715;
                                            break;
                                        default:
                                            toneMark = 0;
                                            break;
                                    }
                                }
                            } else {
                                toneMark = 0;
                            }
                            canvas.drawText(String.valueOf(charAt), x, y - (size >> 1) + AppState.fontOS, paint);
                            int charWidth = (int) paint.measureText(String.valueOf(charAt));
                            if (toneMark != 0) {
                                paint.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText(String.valueOf((char) toneMark), (charWidth >> 1) + x,
                                        y - (size >> 1) + AppState.fontOS, paint);
                                paint.setTextAlign(Paint.Align.LEFT);
                            }
                            x += charWidth;
                        }
                        paint.setTextSize(size);
                    }
                }
            } else {
                canvas.drawText(string.value, x, y, paint);
            }
        }
    }

    /**
     * Replaces the three static controllers for every instance. Layout, drawing and animation code
     * read them, so this must run before init, refresh or draw.
     */
    public static final void attach(ImeService_EPD service) {
        editorState = ImeService_EPD.inputCore;
        inputController = service.sessionState;
        keyboardState = service.inputController;
    }

    /**
     * Maps an anchor from 1 to 9, laid out as a three-by-three grid read row by row, to the
     * board's left, centre or right x. Any other value gives 0, so the slot offset becomes an
     * absolute position.
     */
    private int anchorX(int anchor) {
        int left;
        switch (anchor) {
            case 1:
            case 4:
            case 7:
                left = boardArea.left;
                break;
            case 2:
            case 5:
            case 8:
                left = boardArea.centerX();
                break;
            case 3:
            case 6:
            case 9:
                left = boardArea.right;
                break;
            default:
                left = 0;
                break;
        }
        return left;
    }

    /**
     * Rows of the same grid: 1 to 3 give the board's top, 4 to 6 its vertical centre and 7 to 9
     * its bottom. Any other value gives 0.
     */
    private int anchorY(int anchor) {
        int top;
        switch (anchor) {
            case 1:
            case 2:
            case 3:
                top = boardArea.top;
                break;
            case 4:
            case 5:
            case 6:
                top = boardArea.centerY();
                break;
            case 7:
            case 8:
            case 9:
                top = boardArea.bottom;
                break;
            default:
                top = 0;
                break;
        }
        return top;
    }

    /**
     * Starts a frame-counted toolbar scroll (animState 11). Mode 1 jumps to minus
     * toolSlots[3].right and slides to offset 0 over 36 frames. Mode 2 starts at 0 and slides
     * toward minus toolSlots[3].right. Mode 0 scrolls from the current offset to target over 16
     * frames. Modifier 1 is set on the session state, and stepAnim clears it when the frames run
     * out.
     */
    private final void scrollToolbar(int target, byte mode) {
        if (hasToolbar) {
            slowScroll = mode != 0;
            switch (mode) {
                case 1:
                    toolbarPage = 0;
                    animOffset = 0;
                    scrollOffset = 0 - toolSlots[3].right;
                    animFrames = 36;
                    break;
                case 2:
                    toolbarPage = 1;
                    animOffset = 0 - toolSlots[3].right;
                    scrollOffset = 0;
                    animFrames = 36;
                    break;
                default:
                    animOffset = target;
                    animFrames = 16;
                    break;
            }
            animState = 11;
            inputController.setModifier((byte) 1, true);
        }
    }

    /**
     * Draws the notice strip straight onto the canvas. While offset is below the toolbar width,
     * the toolbar bitmap is drawn shifted right by offset, and the clip moves to the gap on its
     * left, where the notice text is centred and slides in with it. The text is the cloud string
     * with its counter, or a resource string with count -1 when there is no cloud string.
     */
    private final void drawNotice(Canvas canvas, int offset) {
        KeyLabel bgKey = BoardSkin.skinData.getSlot(layout.layout.getRow(toolbarSlot).width);
        canvas.clipRect(toolbarRect, Region.Op.REPLACE);
        if (flatStyle) {
            BoardSkin.drawPressedBg(canvas, paint, toolbarRect, false, bgKey);
        } else if (bgKey != null) {
            bgKey.drawState(canvas, paint, toolbarRect, false, (byte) 0);
        }
        int left = toolbarRect.left;
        KeyLabel textKey = BoardSkin.skinData.getSlot(layout.layout.sizeY);
        if (textKey != null) {
            short size = textKey.textSize;
            paint.setAntiAlias(textKey.lineCount == 1);
            if (noticeOffset < toolbarRect.width()) {
                int slideX = left + offset;
                cellRect.top = toolbarRect.top + AppState.fontOS;
                cellRect.bottom = toolbarRect.bottom - AppState.fontOS;
                cellRect.left = AppState.fontOS + slideX;
                cellRect.right = toolbarRect.right - AppState.fontOS;
                canvas.clipRect(cellRect, Region.Op.REPLACE);
                canvas.drawBitmap(toolbarBitmap, slideX, toolbarRect.top, null);
                cellRect.left = toolbarRect.left + AppState.fontOS;
                cellRect.right = slideX - AppState.fontOS;
                canvas.clipRect(cellRect, Region.Op.REPLACE);
                left = slideX - toolbarRect.width();
            }
            String value;
            if (AppState.cloudString != null) {
                value = AppState.cloudString.value;
            } else {
                value = null;
            }
            int count;
            if (value == null) {
                value = keyboardState.service.getString(R.string.noti_center);
                count = -1;
            } else {
                count = AppState.counters[0];
            }
            paint.setTextSize(size);
            if (toolActiveColor != 0) {
                // The text must fit the toolbar width less twice the font offset, and less the
                // badge when a count is shown. If it doesn't, it keeps the room divided by one
                // wide character, less one for "...". Example: 200 px of room with 24 px
                // characters keeps 7 characters.
                int maxWidth = toolbarRect.width() - (AppState.fontOS << 1);
                paint.setColor(textColor);
                int badgeWidth;
                if (count > 0) {
                    paint.setAlpha(255);
                    badgeWidth = noticeBadge.getWidth();
                } else {
                    paint.setAlpha(136);
                    badgeWidth = 0;
                }
                int valueWidth = (int) paint.measureText(value);
                int available = maxWidth - badgeWidth;
                if (valueWidth > available) {
                    int chars = available / (int) paint.measureText(String.valueOf('\u7530')) - 1;
                    value = (chars > 0 && chars < value.length() ? value.substring(0, chars) : value) + "...";
                    valueWidth = (int) paint.measureText(value);
                }
                int total = badgeWidth + valueWidth;
                int textX = left + (toolbarRect.width() - total >> 1);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(value, textX, toolbarRect.centerY() + (size >> 1) - AppState.fontOS, paint);
                int endX = textX + valueWidth;
                if (count > 0) {
                    cellRect.left = endX + (noticeBadge.getWidth() >> 1);
                    cellRect.top = toolbarRect.top + AppState.fontOS;
                    cellRect.right = toolbarRect.right;
                    cellRect.bottom = toolbarRect.centerY() - (size >> 1);
                }
            }
            // Non-flat skins draw the slot's icon key last, across the whole strip.
            if (!flatStyle) {
                KeyLabel iconKey = BoardSkin.skinData.getSlot(layout.layout.getRow(toolbarSlot).height);
                if (iconKey != null) {
                    canvas.clipRect(toolbarRect, Region.Op.REPLACE);
                    iconKey.drawState(canvas, paint, toolbarRect, false, (byte) 0);
                }
            }
        }
    }

    /**
     * Decodes two bitmaps on each call, choosing the focused variant from AppState.nineKeyMode,
     * and draws them at fixed scaled offsets from slot 1, different for portrait and landscape. It
     * also records leftHitArea and rightHitArea, padded by 8 scaled pixels and by 12 on the far
     * side in landscape. Example: portrait with sysScale 2 puts the first bitmap 224 px right of
     * and 24 px below slot 1's corner.
     */
    private void drawModeKeys(Canvas canvas) {
        int nineId;
        int largeId;
        if (AppState.nineKeyMode) {
            nineId = R.drawable.key_nine_focus;
            largeId = R.drawable.key_large;
        } else {
            largeId = R.drawable.key_large_focus;
            nineId = R.drawable.key_nine;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(AppState.appContext.getResources(), nineId);
        Paint bitmapPaint = new Paint();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int padRight = (int) (AppState.sysScale * 8.0F);
        int padLeft = (int) (AppState.sysScale * 8.0F);
        int x;
        int y;
        if (AppState.isPortrait) {
            int left = firstSlotRect.left;
            x = (int) (AppState.sysScale * 112.0F) + left;
            y = firstSlotRect.top + (int) (AppState.sysScale * 12.0F);
        } else {
            x = firstSlotRect.left + (int) (AppState.sysScale * 204.0F);
            int top = firstSlotRect.top;
            y = (int) (AppState.sysScale * 7.0F) + top;
            padRight = (int) (AppState.sysScale * 12.0F);
        }
        leftHitArea.set(x - padLeft, y - padLeft, width + x + padRight, height + y + padRight);
        canvas.drawBitmap(bitmap, x, y, bitmapPaint);
        Bitmap largeBitmap = BitmapFactory.decodeResource(AppState.appContext.getResources(), largeId);
        int largeWidth = largeBitmap.getWidth();
        int largeHeight = largeBitmap.getHeight();
        int largeX;
        if (AppState.isPortrait) {
            largeX = firstSlotRect.left + (int) (AppState.sysScale * 217.0F);
        } else {
            largeX = firstSlotRect.left + (int) (AppState.sysScale * 400.0F);
            padRight = (int) (AppState.sysScale * 12.0F);
        }
        rightHitArea.set(largeX - padLeft, y - padLeft, largeWidth + largeX + padRight, padRight + (largeHeight + y));
        canvas.drawBitmap(largeBitmap, largeX, y, bitmapPaint);
    }

    /**
     * Returns the width of symbol 7, the icon drawn after flagged candidates, or 0 when the skin
     * lacks it. The buffer and its clip are widened by this width so the icon can extend past the
     * content edge.
     */
    private final int getAutoIconWidth() {
        Bitmap bitmap = BoardSkin.getSymbolBitmap((byte) 7);
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    /**
     * Copies the selected candidate into AppState.stringTable only when the index is in range,
     * but always marks the content for a redraw.
     */
    private final void syncSelection() {
        if (candidates != null && selectedIndex >= 0 && selectedIndex < candidateCount) {
            AppState.stringTable.copy(candidates[selectedIndex]);
        }
        contentDirty = true;
    }

    /**
     * True while the notice strip covers the toolbar.
     */
    public static final boolean isNoticeShown() {
        return noticeState == 1;
    }

    /**
     * Clears the notice and the animation state. Unlike resetAnim, it leaves animOffset and
     * animFrames alone.
     */
    public static final void resetNotice() {
        noticeState = 0;
        noticeOffset = 0;
        animState = 0;
    }

    /**
     * Repaints toolbarBitmap: it clears it, draws the slot background only while no notice has
     * slid in, then draws each of the seven tool slots shifted by scrollOffset that overlaps the
     * bitmap. Key ids 3841 and 3842 are drawn as labelled buttons. Any other positive id is drawn
     * as a centred icon from IconMap, with 3844 showing the multimedia item's icon while a
     * selection is active. Ids of 0 or less leave the slot empty.
     */
    private final void drawToolbar() {
        toolbarCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        int width = toolbarRect.width();
        cellRect.left = 0;
        cellRect.bottom = toolbarRect.height();
        cellRect.top = 0;
        cellRect.right = width;
        if (noticeOffset == 0) {
            KeyLabel slotBgKey = BoardSkin.skinData.getSlot(layout.layout.getRow(toolbarSlot).width);
            if (flatStyle) {
                BoardSkin.drawPressedBg(toolbarCanvas, paint, cellRect, false, slotBgKey);
            } else if (slotBgKey != null) {
                slotBgKey.drawState(toolbarCanvas, paint, cellRect, false, BoardSkin.themeMode != 0 ? (byte) 1 : (byte) 0);
            }
        }
        KeyLabel bgKey = BoardSkin.skinData.getSlot(layout.layout.offsetX);
        KeyLabel textKey = BoardSkin.skinData.getSlot(layout.layout.offsetY);
        KeyLabel activeBgKey = BoardSkin.skinData.getSlot(layout.layout.sizeX);
        KeyLabel activeTextKey = BoardSkin.skinData.getSlot(layout.layout.sizeY);
        if (textKey != null) {
            paint.setAntiAlias(textKey.lineCount == 1);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        boolean pressed = false;
        int color = 0;
        int offset = scrollOffset;
        // Without PrefConfig.showPress, pressed stays false for every slot.
        for (int i = 0; i < 7; i++) {
            cellRect.set(toolSlots[i]);
            cellRect.offset(offset, 0);
            // Slots lying wholly outside the bitmap after the shift are skipped.
            if (cellRect.left < width && cellRect.right > 0) {
                short button = AppState.keySequence.keyAt(i);
                if (button > 0) {
                    if (PrefConfig.showPress) {
                        pressed = pressedTool == i || focusedTool == i;
                    }
                    switch (button) {
                        case 3841:
                            {
                                String label = KeyMapper.getKeyLabel(0, layout.layout.align);
                                if (KeyMapper.isActiveSlot(1)) {
                                    drawToolButton(1, true, label, activeBgKey, activeTextKey, false, toolActiveColor);
                                    break;
                                }
                                drawToolButton(1, false, label, bgKey, textKey, true, toolColor);
                                break;
                            }
                        case 3842:
                            {
                                String label = KeyMapper.getKeyLabel(1, layout.layout.align);
                                if (KeyMapper.isActiveSlot(2)) {
                                    drawToolButton(2, true, label, activeBgKey, activeTextKey, false, toolActiveColor);
                                    break;
                                }
                                drawToolButton(2, false, label, bgKey, textKey, true, toolColor);
                                break;
                            }
                        default:
                            {
                                // While AppState.noticeMode is set, ids 3844 and 3846 never show
                                // pressed.
                                if (AppState.noticeMode != 0 && (button == 3844 || button == 3846)) {
                                    pressed = false;
                                }
                                if (flatStyle) {
                                    if (pressed) {
                                        BoardSkin.drawPressedBg(toolbarCanvas, paint, cellRect, true, activeBgKey);
                                        color = BoardSkin.skinTheme.bottomInset;
                                    } else {
                                        // Flat style dims unpressed icons by replacing the alpha
                                        // of toolColor with 0x88, a little over half opacity.
                                        color = 0x88000000 | toolColor & 0xffffff;
                                    }
                                } else {
                                    if (activeBgKey != null) {
                                        activeBgKey.drawState(toolbarCanvas, paint, cellRect, pressed,
                                                !pressed && BoardSkin.themeMode != 0 ? (byte) 1 : (byte) 0);
                                    }
                                    if (activeTextKey != null) {
                                        if (pressed) {
                                            color = activeTextKey.pressedColor;
                                        } else {
                                            color = toolColor;
                                        }
                                    }
                                }
                                Bitmap bitmap = null;
                                if (button == 3844 && ImeService_EPD.inputCore.multimediaItem != null
                                        && ImeService_EPD.inputCore.selectionActive) {
                                    byte iconId = editorState.keyCodeFor(
                                            ImeService_EPD.inputCore.multimediaItem.getMultimediaType(), false);
                                    if (iconId != -1) {
                                        bitmap = BoardSkin.getSymbolBitmap(iconId);
                                    }
                                    if (bitmap != null) {
                                        // Drawing the item's icon also sets the core's
                                        // suggestionShown flag.
                                        ImeService_EPD.inputCore.suggestionShown = true;
                                    }
                                } else {
                                    bitmap = BoardSkin.getSymbolBitmap(IconMap.toolIcons[button & 0xff]);
                                }
                                if (bitmap != null) {
                                    paint.setColor(color);
                                    int left = cellRect.left;
                                    int x = (cellRect.width() - bitmap.getWidth()) / 2 + left;
                                    int y = cellRect.top + (cellRect.height() - bitmap.getHeight()) / 2;
                                    toolbarCanvas.drawBitmap(bitmap, x, y, paint);
                                    // The badge goes at the icon's top right corner, raised by
                                    // half its height but not above the top of the bitmap.
                                    if (button == 3846 && AppState.counters[1] > 0 && newBadge != null) {
                                        y -= newBadge.getHeight() >> 1;
                                        if (y < 0) {
                                            y = 0;
                                        }
                                        toolbarCanvas.drawBitmap(newBadge, bitmap.getWidth() + x, y, paint);
                                    }
                                    if (button == 3847 && !AppState.prefs.getFlag(2480) && newBadge != null) {
                                        int badgeY = y - (newBadge.getHeight() >> 1);
                                        if (badgeY < 0) {
                                            badgeY = 0;
                                        }
                                        toolbarCanvas.drawBitmap(newBadge, bitmap.getWidth() + x, badgeY, paint);
                                    }
                                }
                                break;
                            }
                    }
                }
            }
        }
    }

    /**
     * Runs on every labelled button draw and builds a new flipped bitmap each time. Without symbol
     * 4, both fields keep their previous values.
     */
    private void loadArrows() {
        arrowBitmap = BoardSkin.getSymbolBitmap((byte) 4);
        if (arrowBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-180.0F);
            flippedArrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(),
                    arrowBitmap.getHeight(), matrix, false);
            flippedArrowBitmap = flippedArrowBitmap.extractAlpha();
        }
    }

    /**
     * Draws the toolbar slot for the current animation state and advances that state by one frame.
     * States 7 and 8 slide the notice in or out by an eighth of the width; example: a 400 px
     * toolbar moves 50 px per frame and covers it in 8 frames. State 11 moves scrollOffset toward
     * animOffset and redraws the bitmap. Otherwise the notice or the cached bitmap is shown.
     * Reaching the end sets animFrames to 1 so the next stepAnim finishes.
     */
    private void drawToolbarArea(Canvas canvas) {
        if (hasToolbar && slotVisible[toolbarSlot]) {
            cellRect.set(slotRects[toolbarSlot]);
            toolbarRect.set(slotRects[toolbarSlot]);
            switch (animState) {
                case 7:
                    drawNotice(canvas, noticeOffset);
                    noticeOffset += toolbarRect.width() >> 3;
                    if (noticeOffset > toolbarRect.width()) {
                        noticeOffset = toolbarRect.width();
                        animFrames = 1;
                    }
                    break;
                case 8:
                    drawNotice(canvas, noticeOffset);
                    noticeOffset -= toolbarRect.width() >> 3;
                    if (noticeOffset < 0) {
                        noticeOffset = 0;
                        animFrames = 1;
                    }
                    break;
                case 11:
                    if (scrollOffset < animOffset) {
                        if (slowScroll) {
                            scrollOffset += toolbarRect.width() / 36;
                        } else {
                            scrollOffset += toolbarRect.width() / 16;
                        }
                        if (scrollOffset >= animOffset) {
                            scrollOffset = animOffset;
                            animFrames = 1;
                        }
                        // Any rightward scroll step turns on the hint animation, and arriving at
                        // offset 0 restarts its timer.
                        hintAnimating = true;
                        if (scrollOffset == 0) {
                            hintTime = System.currentTimeMillis();
                        }
                    } else if (scrollOffset > animOffset) {
                        if (slowScroll) {
                            scrollOffset -= toolbarRect.width() / 36;
                        } else {
                            scrollOffset -= toolbarRect.width() / 16;
                        }
                        if (scrollOffset <= animOffset) {
                            scrollOffset = animOffset;
                            animFrames = 1;
                        }
                    }
                    drawToolbar();
                    canvas.drawBitmap(toolbarBitmap, toolbarRect.left, toolbarRect.top, null);
                    break;
                default:
                    switch (noticeState) {
                        case 1:
                            drawNotice(canvas, noticeOffset);
                            break;
                        default:
                            if (toolbarDirty) {
                                toolbarDirty = false;
                                drawToolbar();
                            }
                            canvas.drawBitmap(toolbarBitmap, toolbarRect.left, toolbarRect.top, null);
                            break;
                    }
                    break;
            }
            drawScrollHint(canvas);
        }
    }

    /**
     * True once the last drag step exceeded 16 pixels scaled by the app scale, in either
     * direction.
     */
    public static final boolean isDragging() {
        return Math.abs(dragDelta) > 16.0F * AppState.appScale;
    }

    /**
     * Snaps the toolbar to the first slot of the current page and requests a repaint; example:
     * page 1 gives minus toolSlots[4].left. It does nothing to the offset before init has built
     * toolSlots.
     */
    public static final void resetToolbarScroll() {
        toolbarDirty = true;
        if (toolSlots != null) {
            scrollOffset = 0 - toolSlots[toolbarPage << 2].left;
        }
    }

    /**
     * True when the key sequence needs a second page: with a 3848 key it needs at least three
     * keys, without one at least four. Example: four keys and no 3848 gives true; three keys and
     * no 3848 gives false.
     */
    public static boolean hasSecondToolbarPage() {
        boolean result = true;
        short[] buttons = AppState.keySequence.getKeys();
        boolean hasMore = false;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == 3848) {
                hasMore = true;
            }
        }
        return (!hasMore || buttons.length < 3) && (hasMore || buttons.length < 4) ? false : result;
    }

    /**
     * Drops the press the subclass is following, so the release of that touch does nothing.
     */
    public static final void resetTouchState() {
        touchState = 0;
        touchMoved = false;
    }

    /**
     * True once the finger that pressed the bar has moved past the move threshold.
     */
    public static final boolean isTouchSliding() {
        return touchMoved;
    }

    /**
     * Drops the static references to these bitmaps. loadArrows and init load them again when
     * needed.
     */
    public static final void releaseBitmaps() {
        arrowBitmap = null;
        flippedArrowBitmap = null;
        noticeBadge = null;
        noticeIcon = null;
        newBadge = null;
    }

    /**
     * Draws every visible layout slot except the toolbar, from 1 to slotCount, refreshing
     * slotVisible and hasKeyboardSlot along the way. A slot with indices is swapped for the cell
     * its active value names, when that value is between 1 and the header's column count. It also
     * records slot 1's rectangle and decides whether the notice tip shows.
     */
    private final void drawSlots(Canvas canvas) {
        hasKeyboardSlot = false;
        paint.setTextAlign(Paint.Align.CENTER);
        boolean pressed = false;
        for (int i = 1; i <= slotCount; i++) {
            LayoutPart slot = layout.layout.getRow(i);
            if (slot != null) {
                if (slot.flags == 983048) {
                    hasKeyboardSlot = true;
                }
                slotVisible[i] = slot.isVisible();
                if (slot.hasIndices) {
                    short altIndex = slot.getActiveValue();
                    if (altIndex > 0 && altIndex <= layout.layout.getHeader().colCount) {
                        slot = layout.layout.getCell(altIndex);
                    }
                }
                if (slotVisible[i] && i != toolbarSlot) {
                    // The 983049 slot is hidden while the page holds maxItems or more candidates,
                    // unless the input mode is 33 and maxItems is not 0.
                    if (slot.flags == 983049 && candidateCount >= editorState.maxItems
                            && (keyboardState.inputMode.currentMode != 33 || editorState.maxItems == 0)) {
                        slotVisible[i] = false;
                    } else {
                        if (slot.flags != 983071) {
                            pressed = PrefConfig.showPress && (i == touchedSlot || i == focusedSlot);
                        }
                        if (i == 1) {
                            firstSlotRect.set(slotRects[i]);
                        }
                        cellRect.set(slotRects[i]);
                        KeyLabel bgKey = BoardSkin.skinData.getSlot(slot.width);
                        if (bgKey != null) {
                            if (flatStyle) {
                                if (slot.flags != 0) {
                                    BoardSkin.drawKeyBackground(canvas, paint, cellRect, bgKey, pressed);
                                }
                            } else {
                                bgKey.drawState(canvas, paint, cellRect, pressed,
                                        !pressed && BoardSkin.themeMode != 0 ? (byte) 1 : (byte) 0);
                            }
                        }
                        KeyLabel iconKey = BoardSkin.skinData.getSlot(slot.height);
                        if (iconKey != null) {
                            paint.setAlpha(255);
                            if (flatStyle) {
                                if (slot.flags != 0) {
                                    if (pressed) {
                                        paint.setColor(BoardSkin.skinTheme.bottomInset);
                                    } else {
                                        paint.setColor(BoardSkin.skinTheme.rightInset);
                                    }
                                    BoardSkin.drawKeyText(canvas, paint, cellRect, null, slot);
                                    if (i == noticeSlot) {
                                        // In flat style, the notice slot's top moves down by half
                                        // the room left over by the key icon, so the tip rectangle
                                        // below ends at the icon's top.
                                        cellRect.top += cellRect.height() - BoardSkin.getKeyIconHeight() >> 1;
                                    }
                                }
                            } else {
                                SkinImage image;
                                if (pressed) {
                                    image = BoardSkin.skinData.getLayer(iconKey.pressedImageIndex);
                                } else {
                                    image = BoardSkin.skinData.getLayer(iconKey.normalImageIndex);
                                }
                                if (image != null) {
                                    iconSize = image.getSize();
                                } else if (iconKey.text != null) {
                                    if (iconSize == null) {
                                        iconSize = new int[2];
                                    }
                                    iconSize[0] = 1;
                                    iconSize[1] = iconKey.textSize;
                                }
                                // The icon is centred in the slot at its own size. A zero or
                                // negative size draws nothing.
                                if (iconSize != null && iconSize[0] > 0 && iconSize[1] > 0) {
                                    int dx = cellRect.width() - iconSize[0] >> 1;
                                    int dy = cellRect.height() - iconSize[1] >> 1;
                                    cellRect.left = dx + cellRect.left;
                                    cellRect.top = dy + cellRect.top;
                                    cellRect.right = cellRect.left + iconSize[0];
                                    cellRect.bottom = cellRect.top + iconSize[1];
                                    iconKey.drawState(canvas, paint, cellRect, pressed,
                                            BoardSkin.themeMode == 0 ? (byte) 2 : (byte) 3);
                                }
                            }
                            // Config flag 42 turns off the tip and empties hoverArea.
                            if (AppState.configFlags[42]) {
                                showNoticeTip = false;
                                hoverArea.set(0, 0, 0, 0);
                            } else if (i == noticeSlot) {
                                // A positive counter 3 while the notice is hidden clears pref flag
                                // 1712, which brings the tip back. The tip spans from the slot's
                                // centre to the board's right edge, above the slot.
                                if (AppState.counters[3] > 0 && noticeState != 1 && AppState.prefs != null) {
                                    AppState.prefs.setFlag(1712, false);
                                }
                                if (AppState.prefs != null && !AppState.prefs.getFlag(1712)) {
                                    if (noticeTipRect == null) {
                                        noticeTipRect = new Rect();
                                    }
                                    noticeTipRect.left = cellRect.centerX();
                                    noticeTipRect.top = 0;
                                    noticeTipRect.right = AppState.boardW;
                                    noticeTipRect.bottom = cellRect.top;
                                    showNoticeTip = true;
                                } else {
                                    showNoticeTip = false;
                                }
                            } else if (i == moreSlot) {
                                // The more-slot's rectangle becomes hoverArea.
                                hoverArea.set(cellRect);
                            }
                        }
                    }
                }
            }
        }
    }

    // Hints that the toolbar can be scrolled to its second page.
    private void drawScrollHint(Canvas canvas) {
        // Shown only when a second page exists, the toolbar sits at offset 0, pref count 122 is
        // still 0 or less, and pref data 2476 is not -128. settleToolbar sets both of these when
        // it settles from an offset above its target.
        if (hasSecondToolbarPage() && scrollOffset == 0 && AppState.prefs.getCount((short) 122) <= 0
                && AppState.prefs.getData(2476) != -128) {
            Bitmap bitmap = BoardSkin.getSymbolBitmap((byte) 31);
            if (bitmap != null) {
                int y = getToolbarRect().centerY() - (bitmap.getHeight() >> 1);
                int margin = (int) AppState.sysScale * 6;
                // The arrow sits 6 scaled pixels from the toolbar's right edge, pulled left by
                // HINT_OFFSETS[hintStep] scaled pixels.
                int x = getToolbarRect().right - bitmap.getWidth() - margin
                        - HINT_OFFSETS[hintStep] * (int) AppState.sysScale;
                paint.setAlpha(170);
                canvas.drawBitmap(bitmap, x, y, paint);
            }
        }
    }

    /**
     * Lays out one candidate at x in the five-int cell at offset cell and returns the cell's right
     * edge. It returns -2 after squeezing earlier cells, and -1 when the string is unavailable or
     * can't be placed. Width depends on the kind: emoji, multimedia, the CsZhiDa icon, or text
     * with optional pinyin and a trailing icon. candidateCount goes up only when a right edge or
     * -2 is returned.
     */
    protected final int layoutCandidate(int cell, int x, CoreString string, int padding, int unit) {
        layoutCells[cell + 0] = x;
        int right;
        if (string.isAvailable()) {
            int width;
            if (string.isEmoji()) {
                if (string.hasFlag((short) 8) && AppState.emojiManager != null) {
                    switch (AppState.emojiManager.getEmojiType(string.value, string.index)) {
                        case 0:
                            {
                                layoutCells[cell + 3] = 10;
                                String text = AppState.emojiManager.getEmojiText(string.value, string.index);
                                if (text != null) {
                                    width = (int) paint.measureText(text);
                                    if (text.length() > 8) {
                                        width = (int) paint.measureText(text.substring(0, 7)) + ellipsisWidth;
                                    }
                                    break;
                                }
                                return -1;
                            }
                        case 1:
                        case 2:
                            layoutCells[cell + 3] = 9;
                            width = AppState.emojiManager.measureEmojiWidth(string.value, string.index, paint);
                            break;
                        default:
                            return -1;
                    }
                } else {
                    layoutCells[cell + 3] = 6;
                    width = EmojiLoader.getInstance().getWidth();
                }
            } else if (string.isMultimedia()) {
                layoutCells[cell + 3] = 7;
                width = editorState.measureWidth(true, string.getMultimediaType());
            } else if (string.isCsZhiDa()) {
                layoutCells[cell + 3] = 11;
                width = (int) (18.0F * AppState.selfScale);
            } else {
                String value = string.value;
                if (!string.isTopKp() && !string.isTopChChor()) {
                    width = (int) paint.measureText(value);
                    if (string.hasFlag((short) 2)) {
                        // Pinyin adds half the width of '(' times the letter count in pinyin[10];
                        // example: a 10 px '(' and 6 letters add 30 px.
                        width += (int) paint.measureText(String.valueOf('(')) * string.getPinyin()[10] >> 1;
                    }
                } else {
                    width = measureCoreString(string, paint);
                }
                // Trailing icons are reserved only when unit is positive. Flag 1 or index -10
                // reserves symbol 7; -18 reserves symbol 0; a gram-CJ string with gramHint, or a
                // top prediction, reserves symbol 8.
                if (unit > 0) {
                    if (!string.hasFlag((short) 1) && string.index != -10) {
                        if (string.index == -18) {
                            width += BoardSkin.getSymbolBitmap((byte) 0).getWidth();
                        } else if (AppState.gramHint && string.isGramCJ()) {
                            width += BoardSkin.getSymbolBitmap((byte) 8).getWidth();
                        } else if (string.isTopPred()) {
                            width += BoardSkin.getSymbolBitmap((byte) 8).getWidth();
                        }
                    } else {
                        width += BoardSkin.getSymbolBitmap((byte) 7).getWidth();
                    }
                }
                layoutCells[cell + 3] = 0;
                // Text over eight characters that may be limited is cut to seven characters plus
                // "..." and set to draw mode 3.
                if (value.length() > 8 && string.canLimit()) {
                    width = (int) paint.measureText(value.substring(0, 7)) + ellipsisWidth;
                    layoutCells[cell + 3] = 3;
                }
            }
            layoutCells[cell + 2] = width;
            int extra;
            if (width > 0) {
                if (unit > 0) {
                    // Widths round up to the next whole unit, and half the slack becomes the text
                    // padding. Example: width 45 with unit 20 becomes 60, slack 15, padding 7. An
                    // exact multiple still gains a full unit, so 40 becomes 60.
                    width = (width / unit + 1) * unit;
                    extra = width - layoutCells[cell + 2];
                } else {
                    extra = cellGap + padding;
                    width += extra;
                }
            } else {
                extra = 0;
            }
            right = width + x;
            layoutCells[cell + 4] = extra >> 1;
            layoutCells[cell + 1] = right;
            // When the cell runs past the content width, a limitable string that isn't English
            // either gives up in unit mode or squeezes earlier cells. Anything else is cut at the
            // edge. Cutting is allowed only for the first cell, which is then drawn on two lines,
            // or for a -18 entry.
            if (right > contentArea.width()) {
                int margin;
                if (unit > 0) {
                    margin = AppState.fontOS << 1;
                } else {
                    margin = cellGap;
                }
                if (string.canLimit() && !string.isEn()) {
                    if (unit > 0) {
                        return -1;
                    }
                    // squeeze the cells before this one to make room
                    int overflow = right - contentArea.width();
                    // cells is the count of earlier cells, and the overflow is split among them,
                    // rounded up. Example: cell offset 15 gives three cells, and an overflow of 10
                    // gives a shrink of 4. The squeeze must stay below half of cellGap for three
                    // or fewer cells, or cellGap / (cells - 1) for more.
                    int cells = cell / 5;
                    int shrink = overflow / cells;
                    if (overflow % cells > 0) {
                        shrink++;
                    }
                    if (shrink >= (cells > 3 ? cellGap / (cells - 1) : cellGap >> 1)) {
                        return -1;
                    }
                    // Walking back from this cell, each right edge moves left by the running shift
                    // and each left edge by one shrink less. Every cell from the second through
                    // this one loses shrink pixels, and the first cell stays put. Example: three
                    // cells losing 4 each free 12 px for an overflow of 10.
                    int shift = cells * shrink;
                    for (; cell > 0; cell -= 5) {
                        layoutCells[cell + 4] -= shrink >> 1;
                        layoutCells[cell + 1] -= shift;
                        shift -= shrink;
                        layoutCells[cell + 0] -= shift;
                    }
                    // -2 tells the caller that earlier cells moved.
                    right = -2;
                } else {
                    right = contentArea.width();
                    layoutCells[cell + 1] = right;
                    // A -18 entry is simply cut at the edge and keeps its draw mode and width.
                    if (string.index != -18) {
                        if (cell != 0) {
                            return -1;
                        }
                        // The first cell gets the room left less the margin, less symbol 8 when a
                        // gram hint icon follows, and is drawn on two lines.
                        layoutCells[cell + 2] = right - x - margin;
                        if (unit > 0 && AppState.gramHint && string.isGramCJ()) {
                            layoutCells[cell + 2] -= BoardSkin.getSymbolBitmap((byte) 8).getWidth();
                        }
                        layoutCells[cell + 4] = margin >> 1;
                        layoutCells[cell + 3] = 1;
                    }
                }
            }
            candidateCount++;
        } else {
            right = -1;
        }
        return right;
    }

    /**
     * Takes the background key and candidate text size from the layout header and saves the skin's
     * size to pref 28. When pref 26 is 0, the size is shifted by levelStep times (pref 27 minus
     * the default level) times selfScale; example: step 2, two levels up, scale 1.5 adds 6. It
     * then reloads colours and recomputes boardArea with top 0.
     */
    public void setLayout(LayoutNode layout) {
        this.layout = layout;
        short backgroundId = layout.layout.getHeader().fontId;
        backgroundKey = BoardSkin.skinData.getSlot(backgroundId);
        if (layout.layout != null) {
            short textKeyId = layout.layout.getHeader().styleId;
            KeyLabel textKey = BoardSkin.skinData.getSlot(textKeyId);
            if (textKey != null) {
                candTextSize = textKey.textSize;
                AppState.prefs.setShort(28, candTextSize);
            }
            if (AppState.prefs.getData(26) == 0) {
                candTextSize = (short) (int) (candTextSize + GearAdjustmentView.levelStep
                        * (AppState.prefs.getData(27) - GearAdjustmentView.defaultLevel)
                        * AppState.selfScale);
            }
            loadColors();
        }
        updateBounds(0);
    }

    /**
     * keepSelection keeps selectedIndex. keepAction keeps the action code, the touched slot and
     * tool focus. Press and drag state are cleared in either case.
     */
    public void reset(boolean keepSelection, boolean keepAction) {
        if (!keepSelection) {
            selectedIndex = -1;
        }
        if (!keepAction) {
            action = 0;
            touchedSlot = 0;
            clearToolFocus();
        }
        rightAreaPressed = false;
        rightAreaHeld = false;
        touchMoved = false;
        dragDelta = 0;
    }

    /**
     * Returns the offset a drag by delta would give, without storing it in scrollOffset, and picks
     * toolbarPage from the tool slot under the toolbar's centre at that offset. Slots 0 to 3 give
     * page 0; slots 4 to 6, or a centre past every slot, give page 1, but only when a second page
     * exists. Example: a 400 px toolbar at offset -300 has its centre at 500, in slot 5, so page
     * 1.
     */
    protected final int dragToolbar(int delta) {
        int offset = scrollOffset + delta;
        dragDelta = delta;
        int center = (toolbarRect.width() >> 1) - offset;
        int slot;
        if (center > 0) {
            for (slot = 0; slot < 7 && !toolSlots[slot].contains(center, 1); slot++) {}
        } else {
            slot = 0;
        }
        toolbarPage = slot / 4;
        if (toolbarPage >= 0 && hasSecondToolbarPage()) {
            if (toolbarPage > 1) {
                toolbarPage = 1;
            }
        } else {
            toolbarPage = 0;
        }
        return offset;
    }

    /**
     * With candPosType 2, the board spans boardL to boardR from top down by the layout's height.
     * In mini-map modes 1 and 2 both sides are inset by candGap, and candAdj becomes the width
     * fraction left; example: boardW 1000 and gap 50 give 0.9. Any other type copies
     * layout.bounds. Returns true only for type 2.
     */
    public boolean updateBounds(int top) {
        boolean floating = true;
        layout.applyPosType();
        if (AppState.candPosType == 2) {
            boardArea.left = AppState.boardL;
            boardArea.top = top;
            boardArea.right = AppState.boardR;
            boardArea.bottom = layout.bounds.height() + top;
            if (AppState.miniMapMode != 1 && AppState.miniMapMode != 2) {
                AppState.candGap = 0;
            } else {
                AppState.candAdj = 1.0F - AppState.candGap * 2.0F / AppState.boardW;
                boardArea.left += AppState.candGap;
                boardArea.right -= AppState.candGap;
                AppState.candL = (short) boardArea.left;
                AppState.candR = (short) boardArea.right;
            }
        } else {
            AppState.candGap = 0;
            boardArea.set(layout.bounds);
            floating = false;
        }
        return floating;
    }

    public abstract byte onKey(int keyCode);

    /**
     * State 0 stops the timed slide and clears modifier 1. Other states start a slide lasting 340
     * ms plus 60 times selfScale, back-dated so it continues from animOffset. Example: width 600,
     * duration 400, state 1 at offset 150 moves the start 100 ms earlier, so progress begins at
     * 150.
     */
    public final void startAnim(int state) {
        animState = state;
        if (state == 0) {
            timedAnim = 0;
            inputController.setModifier((byte) 1, false);
        } else {
            timestamps[2] = System.currentTimeMillis();
            timestamps[3] = (int) (AppState.selfScale * 60.0F) + 340;
            switch (state) {
                case -2:
                    timestamps[2] -= (contentArea.width() - animOffset) * timestamps[3] / contentArea.width();
                    break;
                case -1:
                    timestamps[2] -= (0 - animOffset) * timestamps[3] / contentArea.width();
                    break;
                case 1:
                    timestamps[2] -= animOffset * timestamps[3] / contentArea.width();
                    break;
                case 2:
                    timestamps[2] -= (contentArea.width() + animOffset) * timestamps[3] / contentArea.width();
                    break;
                default:
                    break;
            }
            timedAnim = 1;
            inputController.setModifier((byte) 1, true);
            AppState.prefs.addCount((short) 170);
        }
    }

    // Handles the D-pad key codes 19 to 23.
    protected final byte handleDpad(int keyCode) {
        // Returns 4 when the key is handled here. It returns 0 to let the caller act, when a page
        // exists in that direction or for any other key. When up, down, left or right runs past
        // the edge with no page there, it moves the selection to the first cell and returns 8, 9,
        // 2 or 3.
        int result = 4;
        switch (keyCode) {
            case 19:
                if (hasPrevPage) {
                    result = 0;
                    break;
                }
                selectedIndex = 0;
                syncSelection();
                result = 8;
                break;
            case 20:
                if (hasNextPage) {
                    result = 0;
                    break;
                }
                selectedIndex = 0;
                syncSelection();
                result = 9;
                break;
            case 21:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    syncSelection();
                    break;
                }
                if (hasPrevPage) {
                    result = 0;
                    break;
                }
                selectedIndex = 0;
                syncSelection();
                result = 2;
                break;
            case 22:
                if (selectedIndex + 1 < candidateCount) {
                    selectedIndex++;
                    syncSelection();
                    break;
                }
                if (hasNextPage) {
                    result = 0;
                    break;
                }
                selectedIndex = 0;
                syncSelection();
                result = 3;
                break;
            case 23:
                if (selectedIndex >= 0 && selectedIndex < candidateCount) {
                    confirmed = true;
                }
                break;
            default:
                result = 0;
                break;
        }
        return (byte) result;
    }

    /**
     * Selects the cell whose stored span strictly contains x, measured from the content area's
     * left edge. x on a cell boundary or beyond every cell leaves no selection. The content is
     * marked dirty only when a cell is chosen, and the method returns false in every case.
     */
    public boolean selectAt(int x) {
        this.selectedIndex = -1;
        touchedSlot = 0;
        int localX = x - contentArea.left;
        short previous = this.selectedIndex;
        int cell = 0;
        for (short i = 0; i < candidateCount; i++) {
            if (layoutCells[cell + 0] < localX && localX < layoutCells[cell + 1]) {
                this.selectedIndex = i;
                break;
            }
            cell += 5;
        }
        if (previous != this.selectedIndex) {
            contentDirty = true;
        }
        return false;
    }

    /**
     * Publishes the on-screen rectangle of a tool slot in AppState.keyboardRect. pageLeft
     * subtracts one toolbar width per page; example: slot 5 of a 400 px toolbar, left edge 500,
     * lands 100 px from the toolbar's left. A slot on the page not showing gets an empty
     * horizontal span, and with no toolbar the rectangle is empty.
     */
    public final void focusToolButton(int slot) {
        if (AppState.keyboardRect == null) {
            AppState.keyboardRect = new Rect();
        }
        if (toolbarRect == null) {
            AppState.keyboardRect.setEmpty();
        } else {
            AppState.keyboardRect.top = toolbarRect.top;
            AppState.keyboardRect.bottom = toolbarRect.bottom;
            int pageLeft = toolbarRect.left - slot / 4 * toolbarRect.width();
            if (slot / 4 == toolbarPage) {
                AppState.keyboardRect.left = toolSlots[slot].left + pageLeft;
                AppState.keyboardRect.right = pageLeft + toolSlots[slot].right;
            } else {
                AppState.keyboardRect.left = 0;
                AppState.keyboardRect.right = 0;
            }
        }
        AppState.focusChanged = true;
    }

    /**
     * Records in pressedTool the tool slot under x on the toolbar's centre line, undoing
     * scrollOffset. An x outside the toolbar or between slots leaves pressedTool as it was. While
     * the notice shows, pressedTool becomes -2.
     */
    protected final void hitToolbar(int x) {
        focusedTool = -1;
        switch (noticeState) {
            case 0:
                {
                    int centerY = toolbarRect.centerY();
                    if (toolbarRect.contains(x, centerY)) {
                        int localX = x - toolbarRect.left - scrollOffset;
                        int localY = centerY - toolbarRect.top;
                        for (int i = 0; i < 7; i++) {
                            if (toolSlots[i].contains(localX, localY)) {
                                pressedTool = i;
                                break;
                            }
                        }
                    }
                    break;
                }
            case 1:
                pressedTool = -2;
                break;
            default:
                break;
        }
    }

    /**
     * Decides how a swipe ends when the finger lifts. In state 5 the slide runs back through
     * startAnim(-2) when swipeDirection is 1, or when it covered under a third of the width and
     * timestamps[1] is over 271 ms old; otherwise startAnim(1) carries it on. State 6 mirrors this
     * with 2 and -1. Example: width 600, offset 150, after 300 ms gives -2. Returns 4 when a slide
     * starts.
     */
    protected final byte endSwipe(int x) {
        int result = 4;
        switch (animState) {
            case 5:
                if (swipeDirection == 1) {
                    startAnim(-2);
                    break;
                }
                if (animOffset < contentArea.width() / 3) {
                    if (System.currentTimeMillis() - timestamps[1] > 271L) {
                        startAnim(-2);
                        break;
                    }
                    startAnim(1);
                    break;
                }
                startAnim(1);
                break;
            case 6:
                if (swipeDirection == 2) {
                    startAnim(2);
                    break;
                }
                if (0 - animOffset < contentArea.width() / 3) {
                    if (System.currentTimeMillis() - timestamps[1] > 271L) {
                        startAnim(2);
                        break;
                    }
                    startAnim(-1);
                    break;
                }
                startAnim(-1);
                break;
            default:
                result = 0;
                break;
        }
        return (byte) result;
    }

    /**
     * Feeds a horizontal drag into the swipe. In states 5 and 6 it moves animOffset and flips the
     * state when the offset crosses zero, returning 8, 9, 12 or 13 depending on swipeDirection.
     * Outside a swipe, a move beyond moveAdjustSize starts one at that offset, clears the
     * selection, renders the page into the buffer and returns 10 for left or 11 for right. Smaller
     * moves return 4 and change nothing.
     */
    protected final byte swipeBy(int dx) {
        int result = 4;
        switch (animState) {
            case 5:
                animOffset += dx;
                if (animOffset < 0) {
                    animState = 6;
                    result = swipeDirection == 1 ? 9 : 13;
                }
                break;
            case 6:
                animOffset += dx;
                if (animOffset > 0) {
                    animState = 5;
                    result = swipeDirection == 2 ? 8 : 12;
                }
                break;
            default:
                if (dx < 0 - AppState.moveAdjustSize) {
                    animOffset = 0 - AppState.moveAdjustSize;
                } else {
                    if (dx <= AppState.moveAdjustSize) {
                        break;
                    }
                    animOffset = AppState.moveAdjustSize;
                }
                selectedIndex = -1;
                bufferBitmap.eraseColor(0);
                drawCandidates(bufferCanvas, 0, 0, 255);
                if (dx < 0) {
                    animState = 6;
                    result = 10;
                    break;
                }
                animState = 5;
                result = 11;
                break;
        }
        return (byte) result;
    }

    public abstract boolean onTouch(int p0, int p1, int p2);

    /**
     * Draws the whole bar. Below candPosType 2 it first clips to the board and paints the themed
     * board bitmap (raised by rawLength in state 2) or the background key, then the key's pressed
     * layer. The subclass background follows, then slots, toolbar and mode keys when drawEnabled
     * holds, with mode keys only while not composing. Candidates draw only while composing, when
     * there is at least one or AppState.forceCands is set.
     */
    public final void draw(Canvas canvas) {
        if (AppState.candPosType < 2) {
            canvas.clipRect(boardArea, Region.Op.REPLACE);
            if (BoardSkin.themeMode > 0) {
                int y = inputController.state == 2 ? 0 - inputController.rawLength : 0;
                canvas.drawBitmap(BoardSkin.boardBitmap, 0.0F, y, null);
            } else if (backgroundKey != null) {
                backgroundKey.drawState(canvas, paint, boardArea, false, (byte) 0);
            }
            if (backgroundKey != null) {
                backgroundKey.drawState(canvas, paint, boardArea, true, (byte) 0);
            }
        }
        drawBackground(canvas);
        if (drawEnabled) {
            drawSlots(canvas);
            drawToolbarArea(canvas);
            if (!AppState.composing) {
                drawModeKeys(canvas);
            }
        }
        if (AppState.composing) {
            if (candidateCount > 0 || AppState.forceCands) {
                switch (animState) {
                    case -2:
                    case -1:
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        {
                            canvas.clipRect(contentArea, Region.Op.REPLACE);
                            int progress = 0;
                            if (animState != 5 && animState != 6) {
                                // progress maps elapsed time onto pixels as elapsed times width
                                // divided by duration. State -2 moves the offset from width to 0,
                                // -1 from 0 to minus width, 1 from 0 to width, and 2 from minus
                                // width to 0; progress out of range snaps to the end value. Swipe
                                // states 5 and 6 take animOffset from the finger instead.
                                progress = (int) ((System.currentTimeMillis() - timestamps[2]) * contentArea.width()
                                        / timestamps[3]);
                            }
                            // The duration shrinks by 12 ms on every frame drawn, so the slide
                            // speeds up as it goes.
                            timestamps[3] -= 12L;
                            switch (animState) {
                                case -2:
                                    if (progress >= 0 && progress <= contentArea.width()) {
                                        animOffset = contentArea.width() - progress;
                                        break;
                                    }
                                    animOffset = 0;
                                    break;
                                case -1:
                                    if (progress >= 0 && progress <= contentArea.width()) {
                                        animOffset = 0 - progress;
                                        break;
                                    }
                                    animOffset = 0 - contentArea.width();
                                    break;
                                case 1:
                                    if (progress >= 0 && progress <= contentArea.width()) {
                                        animOffset = progress;
                                        break;
                                    }
                                    animOffset = contentArea.width();
                                    break;
                                case 2:
                                    if (progress >= 0 && progress <= contentArea.width()) {
                                        animOffset = progress - contentArea.width();
                                        break;
                                    }
                                    animOffset = 0;
                                    break;
                                default:
                                    break;
                            }
                            int x = contentArea.left + animOffset;
                            canvas.drawBitmap(bufferBitmap, x, contentArea.top, null);
                            switch (animState) {
                                case -2:
                                case 1:
                                case 5:
                                    if (swipeDirection != 1) {
                                        drawCandidates(canvas, x - contentArea.width(), contentArea.top, 255);
                                    }
                                    break;
                                case -1:
                                case 2:
                                case 6:
                                    if (swipeDirection != 2) {
                                        drawCandidates(canvas, x + contentArea.width(), contentArea.top, 255);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The clip is reset to the full screen so later drawing is not
                            // confined to the content area.
                            canvas.clipRect(0.0F, 0.0F, AppState.screenW, AppState.screenH, Region.Op.REPLACE);
                            break;
                        }
                    default:
                        {
                            // The clip is widened by the trailing icon width to match the buffer's
                            // size.
                            canvas.clipRect(contentArea.left, contentArea.top, contentArea.right + getAutoIconWidth(),
                                    contentArea.bottom, Region.Op.REPLACE);
                            if (contentDirty) {
                                contentDirty = false;
                                bufferBitmap.eraseColor(0);
                                drawCandidates(bufferCanvas, 0, 0, 255);
                            }
                            canvas.drawBitmap(bufferBitmap, contentArea.left, contentArea.top, null);
                            // With hintState 1 and the pulse enabled, the pulse index steps every
                            // 95 ms, and pulseFlag asks stepAnim for one more frame.
                            if (hintState == 1 && AppState.pulseEnabled != 0) {
                                if (pulseIndex >= PULSE_STEPS.length) {
                                    pulseIndex = 0;
                                }
                                byte step = PULSE_STEPS[pulseIndex];
                                long currentTimeMillis = System.currentTimeMillis();
                                if (currentTimeMillis - timestamps[0] > 95L) {
                                    timestamps[0] = currentTimeMillis;
                                    pulseIndex++;
                                }
                                pulseFlag = 1;
                            }
                            break;
                        }
                }
            }
            if (hintState == 3 && hoverArea.width() > 0) {}
        } else if (showNoticeTip && noticeTipRect != null) {}
    }

    /**
     * Picks the candidate colours. Theme modes above 1 with theme flag 1 take them from the skin
     * theme, using the highlight colour for the first cell, and convert them for night mode when
     * PrefConfig.feature32Enabled is set. Otherwise they come from the layout's style, background,
     * shadow and colour keys: missing text keys give 0, first-cell colours fall back to the text
     * colours, and the pressed cell falls back to the pressed background.
     */
    protected final void loadColors() {
        flatStyle = BoardSkin.themeMode > 1 && BoardSkin.skinTheme.hasFlag(3145728);
        if (BoardSkin.themeMode > 1 && BoardSkin.skinTheme.hasFlag(1)) {
            pressedTextColor = BoardSkin.skinTheme.pressColor;
            textColor = BoardSkin.skinTheme.fgColor;
            pressedBgColor = BoardSkin.skinTheme.bgColor;
            firstPressedTextColor = pressedTextColor;
            firstTextColor = BoardSkin.skinTheme.highlightColor;
            pressedCellColor = pressedBgColor;
            if (PrefConfig.feature32Enabled) {
                pressedTextColor = GraphicsLibrary.changeToNightMode(pressedTextColor);
                textColor = GraphicsLibrary.changeToNightMode(textColor);
                pressedBgColor = GraphicsLibrary.changeToNightMode(pressedBgColor);
                firstPressedTextColor = GraphicsLibrary.changeToNightMode(firstPressedTextColor);
                firstTextColor = GraphicsLibrary.changeToNightMode(firstTextColor);
                pressedCellColor = GraphicsLibrary.changeToNightMode(pressedCellColor);
            }
        } else {
            short textKeyId = layout.layout.getHeader().styleId;
            KeyLabel textKey = BoardSkin.skinData.getSlot(textKeyId);
            if (textKey == null) {
                pressedTextColor = 0;
                textColor = 0;
            } else {
                pressedTextColor = textKey.pressedColor;
                textColor = textKey.normalColor;
            }
            short backgroundId = layout.layout.getHeader().fontId;
            KeyLabel bgKey = BoardSkin.skinData.getSlot(backgroundId);
            if (bgKey == null) {
                pressedBgColor = 0;
            } else {
                pressedBgColor = bgKey.pressedColor;
            }
            short firstTextKeyId = layout.layout.getHeader().shadowId;
            KeyLabel firstTextKey = BoardSkin.skinData.getSlot(firstTextKeyId);
            if (firstTextKey == null) {
                firstPressedTextColor = pressedTextColor;
                firstTextColor = textColor;
            } else {
                firstPressedTextColor = firstTextKey.pressedColor;
                firstTextColor = firstTextKey.normalColor;
            }
            short pressedCellId = layout.layout.getHeader().colorId;
            KeyLabel pressedCellKey = BoardSkin.skinData.getSlot(pressedCellId);
            if (pressedCellKey == null) {
                pressedCellColor = pressedBgColor;
            } else {
                pressedCellColor = pressedCellKey.pressedColor;
            }
        }
        cellGap = layout.layout.getHeader().spacing;
        cellKey = BoardSkin.skinData.getSlot(layout.layout.getHeader().flags);
    }

    protected abstract void fillCandidates();

    /**
     * Example: a board from 0 to 720 with margins of 10 and a lineHeight of 60 gives content from
     * 10 to 650 and a hoverArea from 650 to 710.
     */
    protected void layoutAreas() {
        int[] padding = layout.layout.getHeader().margins;
        contentArea.set(boardArea.left + padding[0], boardArea.top + padding[1], boardArea.right - padding[2],
                boardArea.bottom - padding[3]);
        hasRightArea = layout.layout.getHeader().lineHeight > 0;
        if (hasRightArea) {
            hoverArea.set(contentArea);
            hoverArea.left = hoverArea.right - layout.layout.getHeader().lineHeight;
            contentArea.right = hoverArea.left;
        }
    }

    /**
     * Shows or hides the slots, toolbar and mode keys (the candidates stay); init() shows them
     * again.
     */
    public final void setShowing(boolean showing) {
        drawEnabled = showing;
        contentDirty = true;
    }

    /** Hides the slots, toolbar and mode keys when they show, and shows them when hidden. */
    public final void toggle() {
        setShowing(!drawEnabled);
    }

    public final void clearToolFocus() {
        pressedTool = -1;
        focusedTool = -1;
    }

    /**
     * Stops every animation at once and also drops the notice state and notice offset.
     */
    public final void resetAnim() {
        noticeOffset = 0;
        animFrames = 0;
        animState = 0;
        animOffset = 0;
        noticeState = 0;
    }

    /**
     * Advances animations one step, and the caller keeps redrawing while it returns true. In
     * order: counted frames, where state 11 commits scrollOffset at the end; the timed slide,
     * where -2 ends with action 9 and 2 with action 8 unless swipeDirection blocks it, after which
     * the keyboard controller updates and false is returned; one pulse frame; a pending toolbar
     * scroll; the scroll hint stepping every 100 ms. With none of these pending it returns false.
     */
    public final boolean stepAnim() {
        boolean running = true;
        if (animFrames > 0) {
            animFrames--;
            if (animFrames <= 0) {
                animFrames = 0;
                if (11 == animState) {
                    scrollOffset = animOffset;
                }
                animState = 0;
                animOffset = 0;
                inputController.setModifier((byte) 1, false);
            }
        } else if (timedAnim > 0) {
            if (System.currentTimeMillis() - timestamps[2] > timestamps[3]) {
                timedAnim = 0;
            }
            if (timedAnim == 0) {
                switch (animState) {
                    case -2:
                        if (swipeDirection != 1) {
                            action = 9;
                        }
                        break;
                    case 2:
                        if (swipeDirection != 2) {
                            action = 8;
                        }
                        break;
                    default:
                        action = 0;
                        break;
                }
                animState = 0;
                animOffset = 0;
                contentDirty = true;
                if (action != 0) {
                    inputController.setModifier((byte) 1, false);
                    keyboardState.update();
                    running = false;
                }
            }
        } else if (pulseFlag != 0) {
            pulseFlag = 0;
        } else if (pendingScroll != 0) {
            if (AppState.isKeepCand) {
                scrollToolbar(0, pendingScroll);
            }
            pendingScroll = 0;
        } else if (hintAnimating && hintStep < HINT_OFFSETS.length - 1) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - hintTime > 100L) {
                hintStep++;
                hintTime = currentTimeMillis;
            }
        } else {
            running = false;
        }
        return running;
    }

    /**
     * Resets per-page state and asks the subclass to fill the candidates, returning how many cells
     * were placed. It returns 0 and changes nothing when there is no candidate array or the board
     * has no width. The text size is set first because layoutCandidate measures with the shared
     * paint.
     */
    public final int refresh() {
        int count = 0;
        if (candidates != null && candidates.length != 0 && boardArea.width() > 0) {
            timestamps[0] = 0L;
            pulseIndex = 0;
            candidateCount = 0;
            activeSlot = -1;
            pickedIndex = -1;
            paint.setTextSize(candTextSize);
            hasPrevPage = false;
            hasNextPage = false;
            hintState = 0;
            fillCandidates();
            contentDirty = true;
            count = candidateCount;
        }
        return count;
    }

    /**
     * With a selection, records it as picked and reports 15; without one, reports 18.
     */
    protected final void pickSelected() {
        if (selectedIndex < 0) {
            pickedIndex = -1;
            action = 18;
        } else {
            pickedIndex = selectedIndex;
            action = 15;
        }
    }

    /**
     * A press on a slot reports 17 and remembers the slot; a press on no slot reports 18. A press
     * on the toolbar also passes pressedTool to KeyMapper.
     */
    public final void pressSlot() {
        if (touchedSlot <= 0) {
            activeSlot = 0;
            action = 18;
        } else {
            activeSlot = touchedSlot;
            action = 17;
            if (toolbarSlot == touchedSlot) {
                KeyMapper.handleStateChange(pressedTool);
            }
        }
    }

    /**
     * Releasing on the pressed slot clears the action. Releasing elsewhere after a press reports
     * 18 and forgets the press. A release on the toolbar passes pressedTool to KeyMapper, just as
     * the press did.
     */
    protected final void releaseSlot() {
        if (touchedSlot == activeSlot) {
            action = 0;
        } else if (activeSlot > 0) {
            activeSlot = 0;
            action = 18;
        } else {
            action = 0;
        }
        if (toolbarSlot == touchedSlot) {
            KeyMapper.handleStateChange(pressedTool);
        }
    }

    public final LayoutPart getPressedSlot() {
        return touchedSlot < 0 ? null : layout.layout.getRow(touchedSlot);
    }

    /**
     * Returns pressedTool, not focusedTool, and -1 without a toolbar.
     */
    public final int getFocusedTool() {
        return hasToolbar ? pressedTool : -1;
    }

    /**
     * Returns null without a toolbar or while its slot is hidden.
     */
    public final Rect getToolbarRect() {
        return hasToolbar && slotVisible[toolbarSlot] ? toolbarRect : null;
    }

    /**
     * Publishes the pressed slot's rectangle as the focus rectangle, but only when the index is
     * within slotRects.
     */
    protected final void focusPressedSlot() {
        if (slotRects != null && touchedSlot >= 0 && touchedSlot < slotRects.length) {
            if (AppState.keyboardRect == null) {
                AppState.keyboardRect = new Rect();
            }
            AppState.keyboardRect.set(slotRects[touchedSlot]);
            AppState.focusChanged = true;
        }
    }

    public final Rect getKeyboardSlotRect() {
        return hasKeyboardSlot && slotRects[keyboardSlot] != null ? slotRects[keyboardSlot] : null;
    }

    /**
     * Settles the toolbar after a drag. A flick within 271 ms of timestamps[1] pushes half a
     * toolbar width further in the drag's direction, which can change toolbarPage. The toolbar
     * then scrolls to the first slot of that page. Example: a 400 px toolbar whose pushed offset
     * puts the centre in slot 4 settles on page 1 at -400. Returns 21 when a scroll starts and 0
     * when it is already there.
     */
    protected final byte settleToolbar() {
        int result = 0;
        if (System.currentTimeMillis() - timestamps[1] <= 271L) {
            if (dragDelta < 0) {
                dragToolbar(0 - toolbarRect.width() >> 1);
            } else if (dragDelta > 0) {
                dragToolbar(toolbarRect.width() >> 1);
            }
        }
        int first = toolbarPage * 4;
        int target = 0 - toolSlots[first].left;
        if (scrollOffset < target) {
            AppState.prefs.addCount((short) 120);
        } else if (scrollOffset > target) {
            AppState.prefs.addCount((short) 122);
            AppState.prefs.setData(2476, -128);
        }
        if (scrollOffset != target) {
            scrollToolbar(target, (byte) 0);
            result = 21;
        }
        return (byte) result;
    }

    /**
     * Sets the tool colours from the theme or the toolbar keys. On themed boards the toolbar's
     * average background colour, opaque black if averaging throws, is compared with the active
     * colour's darkness level. If the text level is 0 to 84 above the background, the colour
     * becomes a grey at text plus 127; if it is 1 to 84 below, a grey at text minus 127. Example:
     * text 50 over background 40 gives grey 177. Multiplying by 65793 copies the level into red,
     * green and blue.
     */
    public final void updateToolColors() {
        if (hasToolbar) {
            if (flatStyle) {
                toolActiveColor = BoardSkin.skinTheme.rightInset;
            } else {
                KeyLabel activeTextKey = BoardSkin.skinData.getSlot(layout.layout.sizeY);
                if (activeTextKey != null) {
                    toolActiveColor = activeTextKey.normalColor;
                }
                KeyLabel textKey = BoardSkin.skinData.getSlot(layout.layout.offsetY);
                if (textKey != null) {
                    if (BoardSkin.themeMode != 0 && textKey.altColor != 0) {
                        toolColor = textKey.altColor;
                    } else {
                        toolColor = textKey.normalColor;
                    }
                }
            }
            if (BoardSkin.themeMode > 0) {
                int background = -16777216;
                try {
                    background = GraphicsLibrary.getAvgClr(BoardSkin.boardBitmap, slotRects[toolbarSlot]);
                } catch (Exception e) {}
                // keep enough contrast between the toolbar text and its background
                int backgroundLevel = GraphicsLibrary.isDarkClr(background);
                int textLevel = GraphicsLibrary.isDarkClr(toolActiveColor);
                if (backgroundLevel <= textLevel && backgroundLevel + 85 > textLevel) {
                    toolActiveColor = (textLevel + 127 & 0xff) * 65793 | 0xff000000;
                } else if (backgroundLevel > textLevel && textLevel + 85 > backgroundLevel) {
                    toolActiveColor = (textLevel - 127 & 0xff) * 65793 | 0xff000000;
                }
                if (flatStyle) {
                    toolColor = toolActiveColor;
                }
            }
        }
    }

    /**
     * Checks whether the pending candidate's text fits after the first cell's right edge. Half the
     * header padding plus cellGap is added when posType is not 0. An unavailable pending candidate
     * always fits.
     */
    public final boolean canAppendPending() {
        boolean fits;
        if (AppState.pendingCand.isAvailable()) {
            paint.setTextSize(candTextSize);
            int width = (int) paint.measureText(AppState.pendingCand.value);
            fits = (layout.posType != 0 ? width + (layout.layout.getHeader().padding >> 1) + cellGap : width)
                    + layoutCells[1] <= contentArea.width();
        } else {
            fits = true;
        }
        return fits;
    }

    /**
     * Returns the first candidate that is not an emoji, not multimedia and not index -10, or null
     * when there is none.
     */
    public final CoreString getFirstText() {
        CoreString string;
        for (int i = 0; i < candidateCount && candidateCount <= candidates.length; i++) {
            string = candidates[i];
            if (string != null && !string.isEmoji() && !string.isMultimedia() && string.index != -10) {
                return string;
            }
        }
        string = null;
        return string;
    }

    /**
     * True when the current page shows a candidate at index.
     */
    public final boolean hasCandidate(int index) {
        return index >= 0 && index < candidateCount;
    }

    /**
     * True while a page slide, toolbar scroll or notice animation is running.
     */
    public final boolean isAnimating() {
        return animState != 0;
    }

    public final boolean isToolbarScrolling() {
        return animState == 11;
    }

    public void disableFlatStyle() {
        flatStyle = false;
    }

    // Draws the next-page arrow as a triangle, one line per row.
    protected final void drawMoreArrow(Canvas canvas) {
        // Drawn only on the last page while it has candidates. Each of textSize / 4 rows, going up
        // from the centre, is one pixel higher and one pixel wider on each side, so the triangle
        // points downward with its tip just below centre.
        if (!hasNextPage && candidateCount != 0) {
            paint.setAntiAlias(false);
            if (cellKey != null) {
                cellKey.drawState(canvas, paint, hoverArea, rightAreaPressed && PrefConfig.showPress, (byte) 0);
            }
            short textKeyId = layout.layout.getHeader().styleId;
            KeyLabel textKey = BoardSkin.skinData.getSlot(textKeyId);
            if (textKey != null) {
                if (rightAreaPressed && PrefConfig.showPress) {
                    paint.setColor(textKey.pressedColor);
                } else {
                    paint.setColor(textKey.normalColor);
                }
                int size = textKey.textSize >> 1;
                int startX = hoverArea.centerX();
                int y = (size >> 1) + hoverArea.centerY();
                byte row = 0;
                int endX = startX + 1;
                while (row < size) {
                    canvas.drawLine(startX, y, endX, y, paint);
                    row++;
                    endX++;
                    y--;
                    startX--;
                }
            }
        }
    }

    /**
     * Rebuilds the geometry after setLayout: the content areas, slot rectangles placed from each
     * slot's anchor and offsets, the toolbar's seven tool slots and bitmap, the badges, the
     * candidate buffer and the zhida drawable. Slot flags decide which slot is the toolbar, the
     * notice, the keyboard and the more slot. Press and selection state are cleared as well.
     */
    public final void init() {
        drawEnabled = true;
        int bufferHeight = 0;
        layoutAreas();
        resetNotice();
        clearSelection(true);
        short textKeyId = layout.layout.getHeader().styleId;
        KeyLabel textKey = BoardSkin.skinData.getSlot(textKeyId);
        paint.setTextSize(textKey.textSize);
        paint.setColor(textKey.normalColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        ellipsisWidth = (byte) (int) paint.measureText("...");
        touchedSlot = 0;
        clearToolFocus();
        timedAnim = 0;
        // Both page flags start true until refresh clears them.
        hasPrevPage = true;
        hasNextPage = true;
        arrowWidth = 0;
        slotCount = 0;
        if (layout != null && layout.layout != null && layout.layout.getHeader() != null) {
            slotCount = layout.layout.getHeader().rowCount;
            arrowWidth = (short) layout.layout.getHeader().padding;
        }
        toolbarSlot = 0;
        hasToolbar = false;
        noticeSlot = 0;
        if (slotCount > 0) {
            slotRects = new Rect[slotCount + 1];
            slotVisible = new boolean[slotCount + 1];
            for (int i = 1; i <= slotCount; i++) {
                LayoutPart slot = layout.layout.getRow(i);
                if (slot != null) {
                    if (slot.flags == 983054) {
                        toolbarSlot = (short) i;
                        hasToolbar = true;
                    } else if (slot.flags == 983071) {
                        noticeSlot = i;
                    } else if (slot.flags == 983048) {
                        keyboardSlot = i;
                    } else if (slot.flags == 983049) {
                        moreSlot = i;
                    }
                    int anchor = slot.count;
                    int baseX = anchorX(anchor);
                    int baseY = anchorY(anchor);
                    // Horizontal offsets and widths are scaled by candAdj, which updateBounds
                    // lowers when side gaps apply; vertical ones are used unscaled.
                    int left = baseX + (int) (slot.offsets[0] * AppState.candAdj);
                    int top = baseY + slot.offsets[1];
                    slotRects[i] = new Rect(left, top, Math.round(slot.dimensions[0] * AppState.candAdj) + left,
                            slot.dimensions[1] + top);
                    slotVisible[i] = slot.isVisible();
                }
            }
        }
        if (hasToolbar) {
            if (toolbarRect == null) {
                toolbarRect = new Rect();
                toolSlots = new Rect[7];
            }
            toolbarRect.set(slotRects[toolbarSlot]);
            // Each tool slot is a quarter of the toolbar wide, and the edges between the first
            // four are then shifted by a tenth of a slot. Example: a 400 px toolbar gives 100 px
            // slots and a 10 px shift.
            int slotWidth = toolbarRect.width() >> 2;
            int height = toolbarRect.height();
            for (int i = 0; i < 7; i++) {
                toolSlots[i] = new Rect(i * slotWidth, 0, 0, height);
                toolSlots[i].right = toolSlots[i].left + slotWidth;
            }
            int adjust = slotWidth / 10;
            toolSlots[0].right -= adjust;
            toolSlots[1].left -= adjust;
            toolSlots[2].right += adjust;
            Rect rect = toolSlots[3];
            rect.left = adjust + rect.left;
            // When the session keeps the toolbar, the previous page's offset comes back only if
            // AppState.restoreToolbar asks for it; otherwise the toolbar returns to page 0.
            if (inputController.keepToolbar) {
                int first = toolbarPage * 4;
                if (AppState.restoreToolbar && first < 7) {
                    scrollOffset = -toolSlots[first].left;
                } else {
                    toolbarPage = 0;
                    scrollOffset = 0;
                }
            }
            AppState.restoreToolbar = false;
            int bitmapHeight;
            int bitmapWidth;
            if (toolbarBitmap == null) {
                bitmapHeight = 0;
                bitmapWidth = 0;
            } else {
                bitmapWidth = toolbarBitmap.getWidth();
                bitmapHeight = toolbarBitmap.getHeight();
            }
            // The bitmap is recreated only when its size changed and the new size is positive, and
            // the old one is recycled first. The candidate buffer below follows the same rule,
            // with its width capped at the screen width.
            if (bitmapWidth != toolbarRect.width() || bitmapHeight != toolbarRect.height()) {
                int width = toolbarRect.width();
                int toolbarHeight = toolbarRect.height();
                if (width > 0 && toolbarHeight > 0) {
                    if (toolbarBitmap != null) {
                        toolbarBitmap.recycle();
                        toolbarBitmap = null;
                    }
                    toolbarBitmap = Bitmap.createBitmap(width, toolbarHeight, Bitmap.Config.ARGB_8888);
                    toolbarCanvas = new Canvas(toolbarBitmap);
                }
            }
            toolbarDirty = true;
        }
        if (noticeBadge == null) {
            noticeBadge = BoardSkin.loadAssetBitmap((byte) 65);
            noticeIcon = BoardSkin.loadAssetBitmap((byte) 64);
        }
        if (AppState.counters[1] <= 0 && AppState.prefs.getFlag(2480)) {
            newBadge = null;
        } else if (newBadge == null) {
            newBadge = BoardSkin.loadAssetBitmap((byte) 76);
        }
        int bufferWidth;
        if (bufferBitmap == null) {
            bufferWidth = 0;
        } else {
            bufferWidth = bufferBitmap.getWidth();
            bufferHeight = bufferBitmap.getHeight();
        }
        if (bufferWidth != contentArea.width() + getAutoIconWidth() || bufferHeight != contentArea.height()) {
            int width = Math.min(AppState.screenW, contentArea.width() + getAutoIconWidth());
            int height = contentArea.height();
            if (width > 0 && height > 0) {
                if (bufferBitmap != null) {
                    bufferBitmap.recycle();
                    bufferBitmap = null;
                }
                bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(bufferBitmap);
            }
        }
        if (AppState.appContext != null) {
            zhidaIcon = new BitmapDrawable(AppState.appContext.getResources(),
                    BitmapFactory.decodeResource(AppState.appContext.getResources(), R.drawable.cand_zhida));
        }
    }

    protected abstract void drawBackground(Canvas p0);

    public abstract boolean onPointerDown(int p0, int p1);

    public abstract boolean onPointerUp(int p0, int p1);

    /**
     * clearCount also empties the page count. Either way the selection, touched slot,
     * confirmation, focused slot and scroll hint are cleared.
     */
    public final void clearSelection(boolean clearCount) {
        selectedIndex = -1;
        touchedSlot = 0;
        confirmed = false;
        if (clearCount) {
            candidateCount = 0;
        }
        focusedSlot = 0;
        hintStep = 0;
        hintAnimating = false;
    }

    public boolean hitLeftKey(int x, int y) {
        return leftHitArea.contains(x, y);
    }

    public boolean hitRightKey(int x, int y) {
        return rightHitArea.contains(x, y);
    }

    /**
     * Finds the first visible slot that contains the point and whose row flags are not 0, and
     * stores it in touchedSlot. When none is found it stores 0 and returns false.
     */
    protected final boolean hitSlot(int x, int y) {
        boolean hit = true;
        for (short i = 1; i <= slotCount; i++) {
            if (slotRects[i] != null && slotVisible[i] && slotRects[i].contains(x, y)
                    && layout.layout.getRow(i).flags != 0) {
                touchedSlot = i;
                return hit;
            }
        }
        touchedSlot = 0;
        hit = false;
        return hit;
    }

    /**
     * Shifts the board, content, hover and slot rectangles vertically by offset. toolbarRect
     * follows on the next draw, because drawToolbarArea copies it from slotRects, and drawModeKeys
     * recomputes the hit areas.
     */
    public final void setOffset(int offset) {
        if (contentArea != null) {
            contentArea.top += offset;
            contentArea.bottom += offset;
        }
        if (boardArea != null) {
            boardArea.top += offset;
            boardArea.bottom += offset;
        }
        if (hoverArea != null) {
            hoverArea.top += offset;
            hoverArea.bottom += offset;
        }
        if (slotCount > 0) {
            for (int i = 1; i <= slotCount; i++) {
                if (slotRects[i] != null) {
                    slotRects[i].top += offset;
                    slotRects[i].bottom += offset;
                }
            }
        }
    }
}
