/*
 * Renders a scrollable grid of prediction candidates inside a key's bounds, holds them two pages
 * at a time, and turns taps into candidate selections. Each page is fetched from the predictor by
 * its start offset. It is then measured into a width table that decides how many cells each item
 * spans, and laid out as rects relative to the list's top-left corner. scrollBy moves a
 * non-positive scrollY and swaps curPage and nextPage when a page boundary is crossed, refilling
 * the freed buffer; drawOverlay paints both pages shifted by pageOffset plus a scroll thumb.
 * loadStyles must run before initLayout, since it sets bounds, the grid size and the page buffers.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;

import java.util.ArrayList;

public abstract class CandidateListView
    extends BoardTouchPanel
{
    protected short textSize;
    private int normalColor;
    private int selectedColor;

    protected Rect bounds;
    private KeyLabel itemStyle;
    private KeyLabel vBorderStyle;
    private KeyLabel hBorderStyle;

    /**
     * Start item index of each page: entry k is the first result shown on page k, appended by
     * loadPage one page ahead, so its size tells how far the list has been paged.
     */
    private ArrayList pageStarts = new ArrayList();
    protected int pageCapacity;

    /**
     * measuredUpTo is the highest item index already encoded into widthCache, so revisiting a page
     * never encodes twice; currentPage is -scrollY divided by the list height.
     */
    private int measuredUpTo, currentPage;
    private PartitionTable widthCache;
    /**
     * Pre-rendered background of an unselected standard-size cell, shared by every instance
     * because these fields are static; cacheValid gates its use.
     */
    private static Bitmap cacheBitmap = null;
    private static Canvas cacheCanvas = null;
    private static boolean cacheValid = false;

    protected int itemWidth, itemHeight;
    /**
     * Last touch in list-relative coordinates, or -1,-1 when cleared.
     */
    private int[] touchPoint = new int[2];

    /**
     * selectedIndex is the highlighted rect index; selectedPart is 0 for curPage, 1 for nextPage
     * and -1 for none.
     */
    private int selectedIndex, selectedPart;
    /**
     * Two reusable page buffers; scrollBy swaps them instead of allocating.
     */
    private CandidatePage curPage = new CandidatePage();
    private CandidatePage nextPage = new CandidatePage();
    /**
     * Zero at the top and increasingly negative as content scrolls forward; pageOffset is the part
     * inside the current page, from 0 up to list height minus one, and maxScrollY is -1 while the
     * end is unknown.
     */
    private int scrollY;
    private int pageOffset;
    private int maxScrollY;
    protected boolean flipOrder;

    protected Paint paint = new Paint();
    private Paint borderPaint = new Paint();
    private Rect borderRect = new Rect();
    protected int listIndex;
    private int prevScrollY;
    protected byte mode;
    private boolean dirty = false;
    private Rect thumbRect = new Rect();
    private int rowCount;
    private float thumbLength;
    private float thumbBase;
    private float thumbTop;
    private float thumbBottom;
    private float prevThumbBottom;
    private float prevThumbTop;
    /**
     * Hook run at the end of onInitExtra; empty here.
     */
    protected void onPostLayout()
    {
    }

    /**
     * Receives the per-column spans of one row from widthCache.
     */
    private byte[] widthsBuf = new byte[8];
    public static NinePatch scrollThumb;
    private static byte thumbWidth;

    /**
     * Reads skin slots chosen by keyMap.height, anchorX, anchorY and weight, and finds the list
     * key among keys 1 to layoutInfo.alignment. It then sizes the grid, allocates the page buffers
     * and rebuilds the shared cell bitmap if needed.
     */
    protected void loadStyles()
    {
        itemStyle = BoardSkin.skinData.getSlot(keyMap.height);
        hBorderStyle = BoardSkin.skinData.getSlot(keyMap.anchorX);
        vBorderStyle = BoardSkin.skinData.getSlot(keyMap.anchorY);

        KeyLabel buff = BoardSkin.skinData.getSlot(keyMap.weight);
        if (buff != null)
        {
            textSize = buff.textSize;
            normalColor = buff.normalColor;
            selectedColor = buff.pressedColor;
        }
        else
        {
            // Without a text slot the size is zero and the colors keep their earlier values.
            textSize = 0;
        }
        // With themeMode above 1 and theme flag 0x2000000, the theme's colors replace the slot's
        // text colors.
        if (BoardSkin.themeMode > 1 && BoardSkin.skinTheme.hasFlag(0x2000000))
        {
            normalColor = BoardSkin.skinTheme.shadowRight;
            selectedColor = BoardSkin.skinTheme.shadowBottom;
        }

        paint.setTextSize(textSize);
        paint.setTextAlign(Align.CENTER);
        paint.setAntiAlias(true);

        for (byte i = 1; i <= layoutInfo.alignment; i++)
        {
            if (keys[i] == null)
            {
                continue;
            }
            switch (keys[i].defaultValue)
            {
                case 983044:
                    listIndex = i;
                    break;
                case 983095:
                    // bounds is the key's own Rect, so trimming it below also changes
                    // keys[i].bounds; edges are cut to whole cells, e.g. width 365 with 4 columns
                    // gives itemWidth 91 and a width of 364.
                    bounds = keys[i].bounds;
                    computeGrid();
                    bounds.right = bounds.left + itemWidth * columns;
                    bounds.bottom = bounds.top + itemHeight * rows;
                    break;
            }
        }
        swipeEnabled = true;
        // items has one slot more than the page shows, so loadPage can inspect the item after the
        // last laid-out one to decide whether the page ended.
        curPage.rects = new Rect[pageCapacity];
        curPage.items = new CoreString[pageCapacity + 1];
        nextPage.rects = new Rect[pageCapacity];
        nextPage.items = new CoreString[pageCapacity + 1];

        int bmpW = 0, bmpH = 0;
        if (cacheBitmap != null)
        {
            bmpW = cacheBitmap.getWidth();
            bmpH = cacheBitmap.getHeight();
        }
        // The bitmap is recreated only when the cell size changed and is positive; a zero size
        // keeps the old bitmap.
        if ((bmpW != itemWidth || bmpH != itemHeight) && itemWidth > 0 && itemHeight > 0)
        {
            cacheBitmap = Bitmap.createBitmap(itemWidth, itemHeight, Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            cacheBitmap.eraseColor(0);
            cacheValid = false;
        }
        // Repaints the cached background after a resize or invalidateCache.
        if (!cacheValid && cacheCanvas != null)
        {
            cacheBitmap.eraseColor(0);
            drawCell(cacheCanvas, new Rect(0, 0, itemWidth, itemHeight), false);
            cacheValid = true;
        }
    }

    protected int columns = 1;
    protected int rows = 2;
    /**
     * Cell sizes use integer division of the current bounds, so remainder pixels are dropped: 365
     * / 4 gives 91.
     */
    protected void computeGrid()
    {
        rows = keyMap.coords[0];
        columns = keyMap.coords[1];
        pageCapacity = (byte) (rows * columns);
        itemWidth = bounds.width() / columns;
        itemHeight = bounds.height() / rows;
    }

    /**
     * loadPage passes the page buffer, AppState.lookupSource and the page's start index;
     * subclasses may override how buffers are filled.
     */
    protected void commitText(CoreString[] resList, byte pos, int n)
    {
        predictor.fillCandidates(resList, pos, n);
    }

    /**
     * measureItems stops at the first slot that is null or for which isOccupted returns false.
     */
    protected final boolean isEmptySlot(CoreString st)
    {
        return st == null || !st.isOccupted();
    }

    /**
     * Encodes the width of each new item into widthCache, then reads back per-row spans to build
     * the page's cell rects.
     */
    protected void measureItems(CandidatePage page, int pageIndex, int itemStart)
    {
        // Measurement only happens when this page's start is the last recorded entry, i.e. the
        // page has not been loaded before; revisited pages reuse the encoded widths.
        if (pageStarts.size() == pageIndex + 1)
        {
            int w;

            paint.setTextSize(textSize);

            for (int i = 0; i < pageCapacity; i++)
            {
                if (isEmptySlot(page.items[i]))
                {
                    break;
                }
                else if (page.items[i].isEmoji())
                {
                    w = EmojiLoader.getInstance().getWidth();
                }
                else if (page.items[i].isMultimedia())
                {
                    w = predictor.measureWidth(false, page.items[i].getMultimediaType());
                }
                else if (!page.items[i].isAvailable())
                {
                    // Unavailable items take a nominal width of 1.
                    w = 1;
                }
                else
                {
                    String s = page.items[i].value;
                    w = (int) paint.measureText(s);
                    // Items shown with an icon get twice the icon's width added, room on both
                    // sides of the text.
                    if (
                        page.items[i].hasFlag((short) 1) ||
                        page.items[i].index == -10)
                    {
                        w += BoardSkin.getSymbolBitmap((byte) 7).getWidth() << 1;
                    }
                    else if (page.items[i].index == -18) {
                        w += BoardSkin.getSymbolBitmap((byte) 0).getWidth() << 1;
                    }
                    else if (
                        i == 0 &&
                        AppState.gramMode &&
                        page.items[i].isGramCJ())
                    {
                        w += BoardSkin.getSymbolBitmap((byte) 8).getWidth() << 1;
                    }
                    else if (page.items[i].isTopPred())
                    {
                        w += BoardSkin.getSymbolBitmap((byte) 8).getWidth() << 1;
                    }
                }
                // Only item indexes past measuredUpTo are encoded, so reloading an overlapping
                // range never appends the same width again.
                if (measuredUpTo < itemStart + i)
                {
                    measuredUpTo = itemStart + i;
                    widthCache.encode(w);
                }
                // Stops once the table size reaches (pageIndex + 1) * rows + 1, e.g. 7 for page 1
                // with 3 rows.
                if (widthCache.getSize() == (pageIndex + 1) * rows + 1)
                {
                    break;
                }
            }
        }
        // Each row's spans come from entry pageIndex * rows + row; with 2 rows, page 3 reads
        // entries 6 and 7.
        for (int i = 0; i < keyMap.coords[0]; i++)
        {
            int colCount = widthCache.getSizes(pageIndex * keyMap.coords[0] + i, widthsBuf);
            // Spans beyond the column count are dropped.
            if (colCount > keyMap.coords[1])
            {
                colCount = keyMap.coords[1];
            }
            int left = 0;
            for (int j = 0; j < colCount; j++)
            {
                Rect rc = new Rect();
                rc.left = left;
                rc.top = i * itemHeight;
                // Each span is a whole number of cells: with itemWidth 90 and spans 1 and 2, the
                // rects cover 0 to 90 and 90 to 270.
                left = rc.left + itemWidth * widthsBuf[j];
                rc.right = left;
                rc.bottom = rc.top + itemHeight;
                // Rects past pageCapacity are discarded, so count never exceeds the buffer.
                if (page.count < page.rects.length)
                {
                    page.rects[page.count++] = rc;
                }
            }
        }
    }

    /**
     * Stores the point relative to bounds for findTouchedItem; bounds must already be set.
     */
    public final void setTouchPoint(int x, int y)
    {
        touchPoint[0] = x - bounds.left;
        touchPoint[1] = y - bounds.top;

    }

    // Reports which candidate slot was picked
    private final void sendItemHint(CoreString token, int itemStart, int i)
    {
    	// The key is the page start found by using itemStart as an index into pageStarts, plus
    	// slot i; index -18 logs 0x21. Start 12 and slot 3 give 16, start 14 and slot 5 give 20,
    	// capped to 17, and with index -13, start 10 and slot 2 give 61.
    	int key = -1;
    	
    	if(token.index == -18) {
    		key = 0x21;
        } else {
        	key = ((Integer) pageStarts.get(itemStart)).intValue() + i;
        	if(token.index == -13) {
            	key += 49;
            	if(key > 64) key = 64;
        	} else {
        		key += 1;
        		if(key > 16) key = 17;
        	}
        }
    	
        AppState.logByte((byte) 0x0A, (byte) 1, (byte) key);
    }

    /**
     * Unselected cells of exactly one cell size reuse the cached bitmap, while selected or wider
     * cells are drawn directly; while the cache is invalid, standard unselected cells get no
     * background.
     */
    private final void drawCellBackground(Canvas canvas, Rect rect, boolean selected)
    {
        if (selected || rect.width() != itemWidth || rect.height() != itemHeight)
        {
            drawCell(canvas, rect, selected);
        }
        else
        {
            if (cacheValid)
            {
                canvas.drawBitmap(cacheBitmap, null, rect, null);
            }
        }
    }

    /**
     * Draws a flat fill when selected, or a 1.5-pixel outline otherwise, under themeMode above 1
     * with flag 0x1000000. Otherwise the item slot draws the state, with 1-pixel border lines on
     * each edge. The shared paint's style and color change, so callers set the text color
     * afterwards.
     */
    private final void drawCell(Canvas canvas, Rect rect, boolean selected)
    {
        if (BoardSkin.themeMode > 1 && BoardSkin.skinTheme.hasFlag(0x1000000))
        {
            if (selected)
            {
                paint.setStyle(Style.FILL);
                paint.setColor(BoardSkin.skinTheme.shadowLeft);
                paint.setAlpha(255);
            }
            else
            {
                paint.setStyle(Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(0x3 / 2.0f);
                paint.setColor(BoardSkin.skinTheme.shadowTop);
            }
            canvas.drawRect(rect, paint);
            // Restores fill so later text is not drawn as an outline.
            paint.setStyle(Style.FILL);
        }
        else
        {
            if (itemStyle != null)
            {
                // The last argument is 0 when selected or in themeMode 0, otherwise 1.
                itemStyle.drawState(canvas, paint, rect, selected, selected || BoardSkin.themeMode == 0 ? (byte)0 : (byte)1);
            }
            if (vBorderStyle != null)
            {
                borderPaint.setColor(vBorderStyle.normalColor);
                borderRect.set(rect.left, rect.top, rect.left + 1, rect.bottom);
                canvas.drawRect(borderRect, borderPaint);
                borderRect.set(rect.right - 1, rect.top, rect.right, rect.bottom);
                canvas.drawRect(borderRect, borderPaint);
            }
            if (hBorderStyle != null)
            {
                borderPaint.setColor(hBorderStyle.normalColor);
                borderRect.set(rect.left, rect.top, rect.right, rect.top + 1);
                canvas.drawRect(borderRect, borderPaint);
                borderRect.set(rect.left, rect.bottom - 1, rect.right, rect.bottom);
                canvas.drawRect(borderRect, borderPaint);
            }
        }
    }

    /**
     * While pageOffset is positive, both pages are visible: curPage is shifted up by pageOffset
     * and nextPage starts one list height lower. At offset zero only curPage is drawn, in place.
     * After the last page's items, nextRect fills the rest of the grid with empty cell
     * backgrounds.
     */
    private final void drawItems(Canvas canvas)
    {
        if (pageOffset > 0)
        {
            Rect tmpRect = new Rect();
            for (int i = 0, childCount = curPage.count; i < childCount; i++)
            {
                tmpRect.set(curPage.rects[i]);
                tmpRect.offset(bounds.left, bounds.top - pageOffset);
                // Skips cells scrolled fully above the list.
                if (tmpRect.bottom <= bounds.top)
                {
                    continue;
                }
                boolean selected = PrefConfig.showPress && i == selectedIndex &&
                    selectedPart == 0;
                drawCellBackground(canvas, tmpRect, selected);
                // Color is set after the background because drawCell overwrites the shared paint
                // color.
                paint.setColor(selected ? selectedColor : normalColor);
                drawItem(canvas, tmpRect, curPage.items[i]);
            }

            for (int i = 0, childCount = nextPage.count; i < childCount; i++)
            {
                tmpRect.set(nextPage.rects[i]);
                tmpRect.offset(bounds.left, bounds.top + bounds.height() - pageOffset);
                // Rects are in row order, so the first cell below the list ends the loop.
                if (tmpRect.top >= bounds.bottom)
                {
                    break;
                }
                boolean selected = PrefConfig.showPress && i == selectedIndex &&
                    selectedPart == 1;
                drawCellBackground(canvas, tmpRect, selected);
                paint.setColor(selected ? selectedColor : normalColor);
                drawItem(canvas, tmpRect, nextPage.items[i]);
            }

            if (nextPage.ended)
            {
                Rect placeHolder;
                if (nextPage.count > 0)
                {
                    placeHolder = nextRect(nextPage.rects[nextPage.count - 1]);
                }
                else
                {
                    placeHolder = new Rect(0, 0, itemWidth, itemHeight);
                }
                for (; placeHolder != null; placeHolder = nextRect(placeHolder))
                {
                    tmpRect.set(placeHolder);
                    tmpRect.offset(bounds.left, bounds.top + bounds.height() - pageOffset);
                    if (tmpRect.top >= bounds.bottom)
                    {
                        break;
                    }
                    drawCellBackground(canvas, tmpRect, false);
                }
            }
        }
        else
        {
            Rect tmpRect = new Rect();
            for (int i = 0, childCount = curPage.count; i < childCount; i++)
            {
                tmpRect.set(curPage.rects[i]);
                tmpRect.offset(bounds.left, bounds.top);
                boolean selected = (PrefConfig.showPress && i == selectedIndex &&
                                    selectedPart == 0);
                drawCellBackground(canvas, tmpRect, selected);

                paint.setColor(selected ? selectedColor : normalColor);
                drawItem(canvas, tmpRect, curPage.items[i]);
            }

            if (curPage.ended)
            {
                Rect placeHolder;
                if (curPage.count > 0)
                {
                    placeHolder = nextRect(curPage.rects[curPage.count - 1]);
                }
                else
                {
                    placeHolder = new Rect(0, 0, itemWidth, itemHeight);
                }
                for (; placeHolder != null; placeHolder = nextRect(placeHolder))
                {
                    tmpRect.set(placeHolder);
                    tmpRect.offset(bounds.left, bounds.top);
                    drawCellBackground(canvas, tmpRect, false);
                }
            }
        }
    }

    /**
     * On a hit it publishes key code 0xe0000 | (0x41 + slot), so slot 2 gives 0xe0043, copies the
     * item into AppState.stringTable and logs the slot. Taps outside bounds return before the
     * selection is cleared.
     */
    @Override
    protected final void onSwipe(int x, int y)
    {
        if (!bounds.contains(x, y))
        {
            return;
        }
        selectedIndex = -1;
        selectedPart = -1;

        int px = x - bounds.left;
        int py;
        if (pageOffset == 0)
        {
            py = y - bounds.top;
            int i = 0;
            for (; i < curPage.count; i++)
            {
                if (
                    curPage.rects[i] != null &&
                    curPage.rects[i].contains(px, py))
                {
                    break;
                }
            }
            if (i >= curPage.count)
            {
                i = -1;
            }
            if (i != -1)
            {
                keyEventOut.keyState = 0xe0000 | (0x41 + i);
                AppState.stringTable.copy(curPage.items[i]);
                keyEventOut.hasSelection = (flipOrder == false);
                sendItemHint(curPage.items[i], curPage.pageIndex, i);
            }
            return;
        }

        // With an offset, page coordinates add pageOffset: for top 100, height 200, offset 50 and
        // y 260, curPage is tested at 210, then nextPage at 260 - 300 + 50 = 10.
        py = y - bounds.top;
        int pageY = py + pageOffset;
        int i = 0;
        for (; i < curPage.count; i++)
        {
            if (
                curPage.rects[i] != null &&
                curPage.rects[i].contains(px, pageY))
            {
                break;
            }
        }
        if (i >= curPage.count)
        {
            i = -1;
        }
        if (i != -1)
        {
            keyEventOut.keyState = 0xe0000 | (0x41 + i);
            AppState.stringTable.copy(curPage.items[i]);
            keyEventOut.hasSelection = (flipOrder == false);
            sendItemHint(curPage.items[i], curPage.pageIndex, i);
            return;
        }

        py = y - bounds.bottom;
        pageY = py + pageOffset;
        i = 0;
        for (; i < nextPage.count; i++)
        {
            if (
                nextPage.rects[i] != null &&
                nextPage.rects[i].contains(px, pageY))
            {
                break;
            }
        }
        if (i >= nextPage.count)
        {
            i = -1;
        }
        if (i != -1)
        {
            keyEventOut.keyState = 0xe0000 | (0x41 + i);
            AppState.stringTable.copy(nextPage.items[i]);
            keyEventOut.hasSelection = (flipOrder == false);
            sendItemHint(nextPage.items[i], nextPage.pageIndex, i);
        }
    }

    /**
     * Clamping dy to one list height lets the page index change by at most one per call, which the
     * single swap below relies on.
     */
    public final void scrollBy(int dy)
    {
        if (dy > 0 && dy > bounds.height())
        {
            dy = bounds.height();
        }
        else if (dy < 0 && -dy > bounds.height())
        {
            dy = -bounds.height();
        }
        dirty = true;
        prevScrollY = scrollY;

        scrollY += dy;
        // Clamps to the known end and raises flag 8; flag 7 below tracks being at the top.
        if (-scrollY >= maxScrollY && maxScrollY != -1)
        {
            scrollY = -maxScrollY;
            AppState.configFlags[8] = true;
        }
        if (scrollY > 0)
        {
            scrollY = 0;
        }
        if (scrollY == 0)
        {
            AppState.configFlags[7] = true;
        }
        if (scrollY < 0)
        {
            AppState.configFlags[7] = false;
        }
        // Flag 8 is cleared whenever the end is unknown or not reached.
        if (maxScrollY == -1 || (maxScrollY != -1 && -scrollY <
                                 maxScrollY))
        {
            AppState.configFlags[8] = false;
        }
        // Example: height 200 and scrollY -450 give currentPage 2 and pageOffset 50.
        int pageIndex = -scrollY / bounds.height();
        int prevPage = currentPage;
        currentPage = pageIndex;
        pageOffset = -scrollY % bounds.height();

        if (prevPage != currentPage)
        {
            // Moving forward, the old nextPage becomes curPage and the freed buffer loads the page
            // after it; moving back, the old curPage becomes nextPage and the freed buffer loads
            // the new current page.
            if (prevPage < currentPage)
            {
                CandidatePage page = curPage;
                curPage = nextPage;
                nextPage = page;
                pageIndex = currentPage + 1;
                loadPage(nextPage, pageIndex);
            }
            else if (prevPage > currentPage)
            {
                CandidatePage page = nextPage;
                nextPage = curPage;
                curPage = page;
                pageIndex = currentPage;
                loadPage(curPage, pageIndex);
            }
            updateMaxScroll();
        }
    }

    /**
     * A last curPage stops scrolling at its top. A last, non-empty nextPage aligns its last row
     * with the list bottom: page 2, height 200 and last bottom 120 give 3 * 200 - 80 = 520.
     * Otherwise the limit is -1.
     */
    private final void updateMaxScroll()
    {
        if (curPage.ended)
        {
            maxScrollY = curPage.pageIndex * bounds.height();
        }
        else if (!curPage.ended && nextPage.ended && nextPage.count > 0)
        {
            maxScrollY = ( (curPage.pageIndex + 1)) * bounds.height() -
                         (bounds.height() - nextPage.rects[nextPage.count - 1].bottom);

        }
        else
        {
            maxScrollY = -1;
        }
    }

    /**
     * With a known limit, the thumb length is the list height times visible rows over total rows,
     * at least twice thumbWidth: height 200, 2 rows, itemHeight 100 and maxScrollY 600 give 8 rows
     * and length 50. Otherwise the total height is estimated from predictor.resultCount minus the
     * items paged and loaded, keeping the length from resetThumb.
     */
    private final void updateThumb()
    {
    	int mSY;
        if (maxScrollY != -1)
        {
        	mSY = maxScrollY + bounds.height();
            float h = 1.0f * (int)(bounds.height() * rows) / ( (int)(mSY / itemHeight));
            if (h < thumbWidth * 2)
            {
                h = thumbWidth * 2;
            }
            thumbLength = h;
        }
        else
        {
            int nextCount = nextPage == null ? 0 : nextPage.count;
            rowCount = (predictor.resultCount - ( (Integer) pageStarts.get(currentPage)).intValue() -
                        curPage.count - nextCount) / columns;
            mSY = (rowCount * itemHeight + ( (currentPage + 1)) * bounds.height());
        }
        // Position is proportional: scrollY -400 over 800 with height 200 gives 100.
        float dy = 1.0f * -scrollY / mSY * bounds.height();
        prevThumbTop = thumbTop;
        prevThumbBottom = thumbBottom;
        thumbTop = thumbBase + dy;
        thumbBottom = dy + thumbLength;
        // At the bottom the thumb is pinned to the list edge; while scrolling forward it never
        // moves back up, so a changing estimate does not pull it backward.
        if (thumbBottom >= bounds.height())
        {
            thumbBottom = bounds.height();
            thumbTop = thumbBottom - (thumbLength - thumbBase);
        }
        else if (prevScrollY > scrollY)
        {
            if (thumbTop < prevThumbTop)
            {
                thumbTop = prevThumbTop;
                thumbBottom = prevThumbBottom;
            }
        }
    }

    /**
     * Drawn on the right edge, thumbWidth wide, at the offsets from updateThumb.
     */
    private final void drawScrollThumb(Canvas canvas)
    {
        thumbRect.set(bounds.right - thumbWidth, bounds.top + (int)thumbTop,
                      bounds.right, bounds.top + (int)thumbBottom);
        scrollThumb.draw(canvas, thumbRect);
    }

    /**
     * Fills a buffer only if the page's start item is already in pageStarts, with page 0 seeding
     * entry 0; a page whose start is unknown stays cleared with count zero. After filling, the
     * page's end index is appended as the next page's start.
     */
    private final void loadPage(CandidatePage page, int pageIndex)
    {
        if (pageIndex < 0)
        {
            return;
        }
        page.clear();
        page.pageIndex = pageIndex;
        int pos = 0;
        if (pageIndex == 0)
        {
            if (pageStarts.size() == 0)
            {
                pageStarts.add( (Integer) (pos));
            }
        }
        else if (pageStarts.size() <= pageIndex)
        {
            return;
        }
        else
        {
            pos = ( (Integer) pageStarts.get(pageIndex)).intValue();
        }
        commitText(page.items, (byte) AppState.lookupSource, pos);
        measureItems(page, pageIndex, pos);
        // The lookahead slot right after the laid-out items decides whether more candidates
        // follow; a missing or unavailable item marks the last page.
        if (page.items[page.count] != null && page.items[page.count].isAvailable())
        {
            page.ended = false;
        }
        else
        {
            page.ended = true;
        }
        if (pageStarts.size() == pageIndex + 1)
        {
            pageStarts.add( (Integer) (((Integer) pageStarts.get(pageIndex)).intValue() + page.count));
        }
        // The rects changed, so any highlight no longer applies.
        selectedIndex = -1;
        selectedPart = -1;
    }

    /**
     * Makes the next loadStyles on any instance repaint the shared cell bitmap.
     */
    public static final void invalidateCache()
    {
        cacheValid = false;
    }

    /**
     * widthCache and measuredUpTo are not reset here; initLayout recreates them before calling
     * this.
     */
    private final void clearPages()
    {
        pageStarts.clear();
        scrollY = 0;
        pageOffset = 0;
        maxScrollY = -1;
        currentPage = 0;
    }

    /**
     * The scroll thumb is drawn only while dirty; scrollBy sets it.
     */
    public final void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public void onVisibilityChanged(boolean show)
    {
    }

    @Override
    public final boolean isSlideStart(int x, int y)
    {
        // False until loadStyles has assigned bounds.
        return bounds == null ? false : bounds.contains(x, y);
    }

    @Override
    protected final void onDragKey(int startX, int startY, int stopX, int stopY)
    {
        // Dragging up gives a negative distance and scrolls forward.
        scrollBy(stopY - startY);
    }

    @Override
    protected final void drawOverlay(Canvas canvas, int layer)
    {
        canvas.clipRect(bounds);
        drawItems(canvas);
        // The thumb appears only when there is more than a single page, and updateThumb runs on
        // each such frame.
        if (dirty && (curPage.ended == false || curPage.pageIndex != 0))
        {
            updateThumb();
            drawScrollThumb(canvas);
        }
    }

    protected final Rect nextRect(Rect rect)
    {
        // Steps one cell right, wraps to the first column of the next row, or returns null past
        // the last row. With width 360, itemWidth 90 and 4 columns, a rect ending at 270 gives 270
        // to 360. One ending at 360 wraps, since 364 is not below 360.
        return rect.right + columns < bounds.width() ? new Rect(rect.right,
            rect.top, rect.right +
            itemWidth, rect.bottom) :
            rect.bottom + rows < bounds.height() ? new Rect(0, rect.bottom,
            itemWidth, rect.bottom +
            itemHeight) : null;
    }

    public final void setMode(byte mode)
    {
        this.mode = mode;
    }

    @Override
    protected final void onInitExtra()
    {
        // loadStyles runs first so bounds and page buffers exist.
        loadStyles();
        setListItems(predictor.choices);
        clearTouch();
        onPostLayout();
        // The thumb patch and width are static and created once, colored with the normal text
        // color at that moment.
        if (scrollThumb == null)
        {
            scrollThumb = BoardSkin.createScrollPatch(normalColor);
            thumbWidth = BoardSkin.getSkinSizeLevel();
        }
    }

    /**
     * Emoji with flag 8 go through the emoji manager, others through EmojiLoader. Text is centered
     * with the CENTER alignment from loadStyles, its baseline half the text size below the cell
     * center, less AppState.fontOS.
     */
    protected void drawItem(Canvas canvas, Rect rc, CoreString st)
    {
        if (st == null || !st.isAvailable())
        {
            return;
        }
        else if (st.isEmoji())
        {
            if (st.hasFlag((short) 8))
            {
                AppState.emojiManager.drawEmoji(st.value, st.index, canvas, paint, rc, true);
            }
            else
            {
                EmojiLoader.getInstance().draw(st.index, canvas, paint, rc);
            }
            return;
        }
        // Resets the size, since the -16 marker below leaves the paint smaller.
        paint.setTextSize(textSize);
        canvas.drawText(st.value, rc.centerX(), rc.centerY() + (textSize >> 1) -
                        AppState.fontOS, paint);
        // Index -16 adds a small translucent marker character, 10 scaled pixels, in the top-right
        // corner; drawItems restores the alpha with its next setColor.
        if (st.index == -16)
        {
            paint.setAlpha(102);
            int h = (int) (10 * AppState.selfScale);
            paint.setTextSize(h);
            String text = String.valueOf('\u82f1');
            int padding = (int) (5 * AppState.selfScale);
            canvas.drawText(text, rc.right - padding - (h >> 1), rc.top + h + padding - AppState.fontOS, paint);
        }
    }

    /**
     * Sizes the thumb from the total result count: height 200, 2 rows and 40 results in 4 columns
     * give 400 / 10 = 40. Shorter lengths are raised to twice thumbWidth, and the thumb is placed
     * at the top.
     */
    public final void resetThumb()
    {
        rowCount = predictor.resultCount / columns;
        thumbTop = thumbBase = 0;
        float h = 1.0f * (int)(bounds.height() * rows) /
            (int)(predictor.resultCount / columns);
        if (h < (thumbWidth << 1))
        {
            h = thumbWidth << 1;
        }
        thumbLength = thumbBottom = h;
    }

    public final boolean  isEnded()
    {
        return curPage.ended;
    }

    public final boolean isAtEdge()
    {
        // True when the thumb touches the top or bottom of the list.
        return (thumbTop == 0) || (thumbBottom == bounds.height());
    }

    public final int getListHeight()
    {
        return bounds == null ? 0 : bounds.height();
    }

    public int getMaxScrollY()
    {
        return maxScrollY;
    }

    public int getScrollY()
    {
        return scrollY;
    }

    public int getItemHeight()
    {
        return itemHeight;
    }

    public final void clearTouch()
    {
        // -1 marks no touch and no highlight.
        touchPoint[1] = touchPoint[0] = -1;
        selectedIndex = selectedPart = -1;
    }

    /**
     * Returns the curPage item covering the middle of the first-column cell at the top of the
     * view, or null when that point falls outside curPage.
     */
    public final CoreString getCenterItem()
    {
    	int x = itemWidth / 2;
        int y = itemHeight / 2 + pageOffset;
    	for(int i = 0; i < curPage.count; i++) {
            if (curPage.rects[i] != null && curPage.rects[i].contains(x, y)) {
            	return curPage.items[i];
            }
    	}
        return null;
    }
    
    /**
     * Hit-tests the point from setTouchPoint like onSwipe and records the hit in selectedIndex and
     * selectedPart so drawItems highlights it; returns null when nothing is hit.
     */
    public final CoreString findTouchedItem()
    {
        if (pageOffset == 0)
        {
            for (int i = 0, childCount = curPage.count; i < childCount; i++)
            {
                if (
                    curPage.rects[i] != null &&
                    curPage.rects[i].contains(touchPoint[0], touchPoint[1]))
                {
                    selectedIndex = i;
                    selectedPart = 0;
                    return curPage.items[i];
                }
            }
        }
        else
        {
            int py = touchPoint[1];
            int pageY = py + pageOffset;
            for (int i = 0, childCount = curPage.count; i < childCount; i++)
            {
                if (
                    curPage.rects[i] != null &&
                    curPage.rects[i].contains(touchPoint[0], pageY))
                {
                    selectedIndex = i;
                    selectedPart = 0;
                    return curPage.items[i];
                }
            }

            py = touchPoint[1] - bounds.height();
            pageY = py + pageOffset;
            for (int i = 0, childCount = nextPage.count; i < childCount; i++)
            {
                if (
                    nextPage.rects[i] != null &&
                    nextPage.rects[i].contains(touchPoint[0], pageY))
                {
                    selectedIndex = i;
                    selectedPart = 1;
                    return nextPage.items[i];
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds paging from scratch with a width table created from the column count and itemWidth,
     * and measuredUpTo of -100 lets item 0 be encoded. Pages 0 and 1 are loaded, flag 7 marks the
     * top, and flag 8 is set when the first page is already the last. Does nothing without keyMap.
     */
    protected void initLayout()
    {
        if (keyMap != null)
        {
            widthCache = PartitionTable.create((byte)keyMap.coords[1], itemWidth, (byte)0);
            measuredUpTo = -100;
            clearPages();
            loadPage(curPage, currentPage);
            loadPage(nextPage, currentPage + 1);
            updateMaxScroll();
            AppState.configFlags[7] = true;
            if (curPage.ended)
            {
                AppState.configFlags[8] = true;
            }
            else
            {
                AppState.configFlags[8] = false;
            }
            resetThumb();
        }
    }
}
