/*
 * Shows a two-tab popup menu with a paged grid of icons: a "recommend" list of fixed entries plus
 * installed and synced plugins, and a "configuration" list of setting toggles. measureHeight picks
 * the rows per page and the items per row, loads the lists and computes the page count. initBounds
 * then fills cellBounds with the item cells followed by two footer tab cells. onDraw and the touch
 * handlers both read cellBounds, so initBounds must run after measureHeight. A swipe, or the
 * once-a-day page hint scheduled through run(), turns pages with a timed slide. The slide is
 * driven by slideDirection, touchTime and slideDuration and redrawn each frame.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;
import com.baidu.util.GraphicsLibrary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class RecommendTabView
  extends BasePopupPanel implements Runnable {
  /**
   * Which list is shown; its ordinal is the tab index in tabList and is persisted under pref 1726.
   */
  private RecommendMode menuMode = RecommendMode.RECOMMAND_MODE;
  /**
   * Rows per page (1 or 2, set by measureHeight); multiplied by extraOffset, the items per row, to
   * give pageSize.
   */
  private int columnCount;
  /**
   * Unscaled pixel height of the tab line image; drawTabs multiplies it by iconScale.
   */
  private byte tabLineHeight;
  // five values per cell: left, top, right, bottom, icon area height
  private int[] cellBounds;
  /**
   * Scaled sizes from loadConfig: pageGap is extra top space used only when there are several
   * pages, footerHeight is the tab row, cellWidth serves as the row pitch, and cellHeight is the
   * icon area of a cell.
   */
  private int pageGap, footerHeight,
      lineWidth, cellWidth, cellHeight;
  /**
   * Swipe and tap threshold in pixels (46 at scale 1), compared per axis.
   */
  private int touchSlop;
  private int horizontalGap = 0;
  private int textGap;
  /**
   * Length in ms of the current slide; it starts at 560 and each animated frame shortens it by 15.
   */
  private int slideDuration;
  private int pageOffset = 0;
  private boolean menuTouched;
  /**
   * Slide state: 0 is at rest, -1 means the next page enters from the right, 1 means the previous
   * page enters from the left.
   */
  private byte slideDirection;
  /**
   * Bottom-centre of the CK item's icon, recorded in drawItems so the counter badge can be drawn
   * beside it.
   */
  private int checkX, checkY;
  private Paint textPaint = new Paint(), bitmapPaint = new Paint();
  /**
   * Entry under the pressed cell, or CLICK_INDEX_NONE; CLICK_INDEX_TURNPAGE marks a swipe in
   * onTouchUp.
   */
  private ClickIndex clickedItem;

  /**
   * Icon sheets whose chunks are indexed from 1; chunk 0 is never used as an item icon here.
   */
  private NinePatchLoader pluginIcons,
      popMenuIcons;
  /**
   * currentList always aliases configList or recommendList, so replacements made by switchItemMode
   * persist in the cached list.
   */
  private List currentList, recommendList, configList, tabList;
  private int selectedTabColor, unselectedTabColor;
  /**
   * Item cells per page; cellBounds holds pageSize + 2 cells of five ints.
   */
  private int downX, downY, pageSize;
  private NinePatch tabLineNinePatch;
  private Bitmap tabTriangleBitmap, arrowBitmap3;
  private float iconScale;
  private Rect menuRect, arrowSrcRect, arrowDstRect;
  /**
   * Time of the last touch-down, or the start time of the running slide.
   */
  private long touchTime;
  private Rect highlightRect, tabRect, tabLineRect,
      triangleDstRect, triangleSrcRect;
  private int verticalGap;
  protected Bitmap newBadgeBitmap;
  /**
   * Negative two means the page hint should slide back; onTouchDown otherwise stores the clicked
   * entry's ordinal here.
   */
  private int runState;
  private String[] logoMenuTexts, popMenuIconNames;
  /**
   * Set while run() keeps rescheduling itself; onTouchMove ignores moves while it is true.
   */
  private boolean animating;
  private boolean hasNewTip;
  /**
   * Chunk of pluginIcons drawn when an entry has no usable bitmap.
   */
  private static byte defaultIconIndex = 1;
  private Bitmap toolBadgeBitmap;
  private int itemTotalHeight;
  /**
   * True from initBounds until onDraw schedules the slide-back hint.
   */
  private boolean pageHintPending;
  /**
   * Static, so the once-a-day page hint is shared by all instances; it starts at 0, so the first
   * layout in a process qualifies.
   */
  public static long lastDayCheckTime;

  /**
   * Candidate entries for the configuration tab in display order; isItemVisible filters them.
   */
  private static final ClickIndex[] configItems = {
      ClickIndex.CLICK_INDEX_SETTING, ClickIndex.CLICK_INDEX_IM,
      ClickIndex.CLICK_INDEX_ADJUSTHEIGHT, ClickIndex.CLICK_INDEX_SINGLE,
      ClickIndex.CLICK_INDEX_TRADITIONAL,
      ClickIndex.CLICK_INDEX_NIGHTMODE, ClickIndex.CLICK_INDEX_HANDWRITE_MODE,
      ClickIndex.CLICK_INDEX_KEYWRITE, ClickIndex.CLICK_INDEX_FONTSIZE,
      ClickIndex.CLICK_INDEX_SOUND,
      ClickIndex.CLICK_INDEX_VIBRATE
   };

  /**
   * Footer tabs; their order must match the RecommendMode ordinals, because drawTabs compares the
   * tab index with menuMode.ordinal().
   */
  private static final ClickIndex[] tabItems = {ClickIndex.CLICK_INDEX_TAB_RECOMMAND,
                                                ClickIndex.CLICK_INDEX_TAB_CONFIGURATION};

  public RecommendTabView(EditorPopup editorPopup) {
    super(editorPopup);
    arrowOffset = 4;
  }

  /**
   * Hit-tests a point against cellBounds and sets pressedIndex to the matching cell's array offset
   * (a multiple of 5), or -1. It then maps that cell to an entry: cells at or past pageSize are
   * the two tabs, and earlier cells are offset by the current page. Example: pageSize 8,
   * selectedIndex 1, a hit on cell 3 gives pressedIndex 15 and entry 3 + 8 = 11 of currentList.
   */
  private final void updateClickedItem(int dx, int dy) {
    pressedIndex = -1;
    clickedItem = ClickIndex.CLICK_INDEX_NONE;
    // Cell bounds are relative to the content top, so the touch y is shifted into the same space.
    dy -= contentRect.top;
    int index = 0;
    for (int i = 0; i < pageSize + 2; i++) {
      if (cellBounds[index + 4] <= 0) {
        continue;
      }
      if (cellBounds[index + 0] <= dx
          && dx <= cellBounds[index + 2]
          && cellBounds[index + 1] <= dy
          && dy <= cellBounds[index + 3]) {
        pressedIndex = index;
        break;
      }
      index += 5;
    }
    if (pressedIndex >= 0) {
      index = pressedIndex / 5;
      // The last page may be short, so an empty cell yields no entry and clickedItem stays NONE.
      if (index >= pageSize) {
        if (index - pageSize < tabItems.length) {
          clickedItem = ((MenuEntry)tabList.get(index - pageSize)).getClickIndex();
        }
      } else {
        index += selectedIndex * pageSize;
        if (index < currentList.size()) {
          clickedItem = ((MenuEntry)currentList.get(index)).getClickIndex();
        }
      }
    }
  }

  /**
   * Blocks touch handling while a slide runs; a touch inside boundsRect dismisses the popup
   * instead of being handled.
   */
  private final boolean shouldHandleTouch(int dx, int dy) {
    if (slideDirection != 0) {
      return false;
    }
    if (boundsRect != null && boundsRect.contains(dx, dy)) {
      AppState.editor.dismiss();
      return false;
    }
    return true;
  }

  /**
   * True once the finger has left the touchSlop box around the down point on either axis, which
   * cancels a tap.
   */
  private final boolean isMoved(int dx, int dy) {
    return Math.abs(downX - dx) > touchSlop || Math.abs(downY - dy) > touchSlop;
  }

  /**
   * Draws pageSize cells starting at cell offset cellStart, taking entries from list beginning at
   * listStart. The page is shifted by dx (nonzero only during a slide) and dy (the panel top).
   * Each cell gets a title under its icon, the icon scaled into the cell's icon area, and any
   * badges. After the loop a counter badge is drawn at the CK item when counters[2] is nonzero.
   */
  private final void drawItems(Canvas canvas, int dx, int dy, int cellStart, int pageSize,
                               List list, int listStart) {
    bitmapPaint.setColor(0xFFFFFFFF);
    // In night mode icons are drawn at 204 of 255 alpha.
    if (PrefConfig.feature32Enabled) {
      bitmapPaint.setAlpha(204);
    } else {
      bitmapPaint.setAlpha(255);
    }
    boolean showKey = false;
    Rect src = new Rect();
    Rect dst = new Rect();
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setFilterBitmap(true);
    textPaint.setColor(getTextColor());
    for (int i = 0, index = cellStart; i < pageSize; ++i, index += 5) {
      // Cells past the end of a short last page are left empty.
      if (listStart + i >= currentList.size()
          || listStart + i >= list.size()) {
        continue;
      }
      if (highlightRect == null) {
        highlightRect = new Rect();
      }
      highlightRect.set(dx + cellBounds[index + 0],
                        dy + cellBounds[index + 1],
                        dx + cellBounds[index + 2],
                        dy + cellBounds[index + 3]);
      // Widen the highlight by half the gaps on each side, so neighbouring highlights meet midway.
      highlightRect.top -= verticalGap >> 1;
      highlightRect.bottom += verticalGap >> 1;
      highlightRect.left -= horizontalGap >> 1;
      highlightRect.right += horizontalGap >> 1;
      // The pressed highlight is shown only at rest, never on a sliding page.
      if (dx == 0 && index == pressedIndex) {
        pressedPatch.draw(canvas, highlightRect);
      }
      int icoX = dx + (cellBounds[index + 0] + cellBounds[index + 2] >> 1);
      // While sliding, a cell whose centre is outside the content area is skipped; its title and
      // icon are not drawn.
      if (dx != 0 && (icoX > contentRect.right || icoX < contentRect.left)) {
        continue;
      }
      String title = ((MenuEntry)list.get(listStart + i)).getDisplayName();
      if (title.length() > 0) {
        // The text baseline sits below the icon area: cell top + icon height + textGap + text
        // size, corrected by fontOS.
        int icoY = dy + cellBounds[index + 1] + cellBounds[index + 4] + textGap + extraSpace
            - AppState.fontOS;
        // Titles are cut to six characters unless the locale name equals the string at
        // AppStrings.values[73].
        title = title.length() >= 6
            && !AppStrings.values[73].equals(AppState.localeName) ? title.substring(0, 6) : title;
        textPaint.setAlpha(((MenuEntry)list.get(listStart + i)).isCheckable() ? 125 : 255);
        textPaint.setTextSize(extraSpace);
        canvas.drawText(title, icoX, icoY, textPaint);
      }
      Bitmap bitmap = ((MenuEntry)list.get(listStart + i)).getBitmap2();
      boolean isDefaultIcon = false;
      if (bitmap == null || bitmap.isRecycled()) {
        bitmap = pluginIcons.chunks[defaultIconIndex].bitmap;
        isDefaultIcon = true;
      }
      if (bitmap != null && !bitmap.isRecycled()) {
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        IconScaleType type = ((MenuEntry)list.get(listStart + i)).getScaleType();
        float fitScale = iconScale;
        if (!isDefaultIcon && type == IconScaleType.SCALE_TYPE_SDCARD) {
          int scaleDimen = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
          // Plugin icons decoded from files are fitted so their longer side is 23 scaled pixels:
          // at selfScale 2 a 92 px icon gets 46 / 92 = 0.5, so 46 px. At selfScale 2.25 they are
          // drawn unscaled.
          fitScale = AppState.selfScale == 2.25 ? 1 : 23 * AppState.selfScale / scaleDimen;
        }
        int width = (int)(src.width() * fitScale);
        int height = (int)(src.height() * fitScale);
        int icoTop = dy + cellBounds[index + 1];
        // Centre the icon vertically inside the cell's icon area, whose height is the fifth value
        // of the cell.
        icoTop += (cellBounds[index + 4] - height >> 1);
        if (((MenuEntry)list.get(listStart + i)).getClickIndex() == ClickIndex.CLICK_INDEX_CK) {
          checkX = icoX;
          checkY = icoTop + height;
          showKey = true;
        }
        icoX -= (width >> 1);
        dst.set(icoX, icoTop, icoX + width, icoTop + height);
        // A selected entry with a BitmapDrawable tag draws the tag instead of its bitmap, faded to
        // 40 percent when the entry is checkable.
        if (((MenuEntry)list.get(listStart + i)).isSelected()
            && ((MenuEntry)list.get(listStart + i)).getTag() instanceof BitmapDrawable) {
          BitmapDrawable bitmapDrawable = (BitmapDrawable) ((MenuEntry)list.get(listStart + i)).getTag();
          bitmapDrawable.setBounds(dst);
          if (((MenuEntry)list.get(listStart + i)).isCheckable()) {
            bitmapDrawable.setAlpha((int)(bitmapPaint.getAlpha() * 0.4));
          } else {
            bitmapDrawable.setAlpha(bitmapPaint.getAlpha());
          }
          bitmapDrawable.setAntiAlias(true);
          bitmapDrawable.setDither(true);
          bitmapDrawable.draw(canvas);
        } else {
          canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
        }

        // The badge from asset 66 is shown on TOOL while flag 1713 is clear, and on SINGLE or
        // DOUBLE while flag 2514 is clear.
        if ((AppState.prefs != null && !AppState.prefs.getFlag(1713)
            && ((MenuEntry)list.get(listStart + i)).getClickIndex() == ClickIndex.CLICK_INDEX_TOOL)
            || (AppState.prefs != null && !AppState.prefs.getFlag(2514)
            && (((MenuEntry)list.get(listStart + i)).getClickIndex() == ClickIndex.CLICK_INDEX_SINGLE
            || ((MenuEntry)list.get(listStart + i)).getClickIndex() == ClickIndex.CLICK_INDEX_DOUBLE))
       ) {
          if (toolBadgeBitmap == null || toolBadgeBitmap.isRecycled()) {
            toolBadgeBitmap = BoardSkin.loadAssetBitmap((byte) 66);
          }
          Bitmap newCard = toolBadgeBitmap;
          src.set(0, 0, newCard.getWidth(), newCard.getHeight());
          int newIconW = (int)(src.width() * iconScale);
          int newIconH = (int)(src.height() * iconScale);
          // The badge is centred on the icon's top-right corner.
          int newIconX = dst.right - (newIconW >> 1);
          int newIconY = dst.top - (newIconH >> 1);
          dst.set(newIconX, newIconY, newIconX + newIconW,
                  newIconY + newIconH);
          canvas.drawBitmap(newCard, src, dst, bitmapPaint);
        }
        // Checkable entries get newBadgeBitmap near the top-right of the cell highlight, inset by
        // 2 scaled pixels.
        if (((MenuEntry)list.get(listStart + i)).isCheckable()) {
          Bitmap newBadge = newBadgeBitmap;
          src.set(0, 0, newBadge.getWidth(), newBadge.getHeight());
          int newIconW = (int)(src.width() * iconScale);
          int newIconH = (int)(src.height() * iconScale);
          int newIconX = dst.right - newIconW + (int)(2 * AppState.selfScale);
          int newIconY = highlightRect.top + (int)(2 * AppState.selfScale);
          dst.set(newIconX, newIconY, newIconX + newIconW,
                  newIconY + newIconH);
          canvas.drawBitmap(newBadgeBitmap, src, dst, bitmapPaint);
        }
      }
    }
    if (showKey && AppState.counters[2] != 0) {
      Bitmap tip = CandidateView.noticeBadge;
      if (tip != null) {
        // Raise the badge so it overlaps the CK icon's lower edge by 5 px. The digit then uses a
        // text size 12 px smaller than the badge, centred horizontally.
        checkY -= tip.getHeight() - 5;
        canvas.drawBitmap(tip, checkX, checkY, bitmapPaint);
        bitmapPaint.setColor(0xffffffff);
        int tipTextSize = tip.getHeight() - 12;
        bitmapPaint.setTextSize(tipTextSize);
        checkX += tip.getWidth() >> 1;
        checkY += tipTextSize + 4 - (tipTextSize / 6);
        canvas.drawText(String.valueOf('1'), checkX, checkY, bitmapPaint);
      }
    }
  }

  /**
   * Draws the two footer tabs from the last two cells of cellBounds. Each tab gets a nine-patch
   * line across its top edge. On the selected tab the line is split around a centred triangle
   * bitmap. The label is drawn in the selected or unselected colour.
   */
  private void drawTabs(Canvas canvas, int dx, int dy) {
    textPaint.setTextSize(14 * AppState.selfScale);
    if (tabRect == null) {
      tabRect = new Rect();
    }
    if (tabLineRect == null) {
      tabLineRect = new Rect();
    }
    if (triangleDstRect == null || triangleSrcRect == null) {
      triangleSrcRect = new Rect();
      triangleSrcRect.set(0, 0, tabTriangleBitmap.getWidth(), tabTriangleBitmap.getHeight());
      triangleDstRect = new Rect();
    }
    if (PrefConfig.feature32Enabled) {
    }
    bitmapPaint.setAlpha(0xff);
    tabLineNinePatch.setPaint(bitmapPaint);
    for (int i = 0; i < tabList.size(); ++i) {
      tabRect.set(dx + cellBounds[(pageSize + i) * 5 + 0],
                  dy + cellBounds[(pageSize + i) * 5 + 1],
                  dx + cellBounds[(pageSize + i) * 5 + 2],
                  dy + cellBounds[(pageSize + i) * 5 + 3]);
      if (i != menuMode.ordinal()) {
        tabLineRect.set(tabRect.left, tabRect.top, tabRect.right
                        , (int) (tabRect.top + tabLineHeight * iconScale));
        tabLineNinePatch.draw(canvas, tabLineRect);
      } else {
        tabLineRect.set(tabRect.left, tabRect.top, tabRect.centerX()
                        - (tabTriangleBitmap.getWidth() >> 1)
                        , (int) (tabRect.top + tabLineHeight * iconScale));
        tabLineNinePatch.draw(canvas, tabLineRect);
        // The triangle is centred with its unscaled width, and the right line segment starts at
        // its scaled right edge.
        int lineX = tabRect.centerX() - (tabTriangleBitmap.getWidth() >> 1);
        int lineR = (int) (lineX + tabTriangleBitmap.getWidth() * iconScale);
        triangleDstRect.set(lineX, tabRect.top, lineR
                            , (int) (tabRect.top + tabTriangleBitmap.getHeight() * iconScale));
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        canvas.drawBitmap(tabTriangleBitmap, triangleSrcRect, triangleDstRect, bitmapPaint);
        tabLineRect.set(lineR, tabRect.top, tabRect.right
                        , (int) (tabRect.top + tabLineHeight * iconScale));
        tabLineNinePatch.draw(canvas, tabLineRect);

      }
      textPaint.setColor(i == menuMode.ordinal() ? selectedTabColor : unselectedTabColor);
      if (logoMenuTexts != null && i < logoMenuTexts.length) {
        canvas.drawText(logoMenuTexts[i],
                        tabRect.centerX(),
                        tabRect.centerY()
                            + ((int)textPaint.getTextSize() >> 1)
                            - AppState.fontOS
                            - 2 * AppState.selfScale,
                        textPaint);
      }
    }
  }

  /**
   * Draws asset 78 at the bottom-right of the panel, just above the footer, to hint that more
   * pages follow; the bitmap is loaded on first use.
   */
  private void drawArrow(Canvas canvas, Rect rect) {
    if (arrowBitmap3 == null) {
      arrowBitmap3 = BoardSkin.loadAssetBitmap((byte) 78);
    }
    if (arrowBitmap3 != null) {
      if (arrowSrcRect == null) {
        arrowSrcRect = new Rect();
      }
      arrowSrcRect.set(0, 0, arrowBitmap3.getWidth(), arrowBitmap3.getHeight());
      if (arrowDstRect == null) {
        arrowDstRect = new Rect();
      }
      int w = (int) (arrowBitmap3.getWidth() * iconScale);
      int h = (int) (arrowBitmap3.getHeight() * iconScale);
      int top = (int) (rect.bottom - footerHeight - h - 4 * AppState.selfScale);
      int l = (int) (rect.right - w - 2 * AppState.selfScale);
      arrowDstRect.set(l, top, l + w, top + h);
      canvas.drawBitmap(arrowBitmap3, arrowSrcRect, arrowDstRect, bitmapPaint);
    }
  }

  /**
   * SINGLE and DOUBLE entries appear only in portrait. Since configList is cached, the orientation
   * at first build decides.
   */
  private boolean isItemVisible(ClickIndex item) {
    if (item == ClickIndex.CLICK_INDEX_SINGLE
        || item == ClickIndex.CLICK_INDEX_DOUBLE) {
      return AppState.isPortrait;
    }
    return true;
  }

  /**
   * Builds an entry whose name comes from popMenuIconNames[ordinal] and whose icon comes from
   * popMenuIcons chunk ordinal + 1. When either index is out of range, the name and icon are both
   * null.
   */
  private ClickActionItem createItem(ClickIndex type) {
    return type.ordinal() < popMenuIconNames.length
           && type.ordinal() + 1 < popMenuIcons.chunks.length ?
        new ClickActionItem(type, popMenuIconNames[type.ordinal()], popMenuIcons.chunks[type.ordinal() + 1].bitmap) :
        new ClickActionItem(type, null, null);
  }

  /**
   * Replaces every entry of the given kind in currentList with its counterpart: TRADITIONAL
   * becomes SIMPLIFIED, NIGHTMODE becomes DAYMODE, KEYWRITE becomes NO_KEYWRITE and SINGLE becomes
   * DOUBLE. The replacement has a different kind, so a second call finds nothing to change. Any
   * other kind is a no-op.
   */
  private final void switchItemMode(ClickIndex item) {
    for (int i = 0; i < currentList.size(); i++) {
      switch (item) {
        case CLICK_INDEX_TRADITIONAL:
          if (i < currentList.size()
              && ((MenuEntry)currentList.get(i)).getClickIndex() == ClickIndex.CLICK_INDEX_TRADITIONAL) {
            currentList.set(i, createItem(ClickIndex.CLICK_INDEX_SIMPLIFIED));
          }
          break;
        case CLICK_INDEX_NIGHTMODE:
          if (i < currentList.size()
              && ((MenuEntry)currentList.get(i)).getClickIndex() == ClickIndex.CLICK_INDEX_NIGHTMODE) {
            currentList.set(i, createItem(ClickIndex.CLICK_INDEX_DAYMODE));
          }
          break;
        case CLICK_INDEX_KEYWRITE:
          if (i < currentList.size()
              && ((MenuEntry)currentList.get(i)).getClickIndex() == ClickIndex.CLICK_INDEX_KEYWRITE) {
            currentList.set(i, createItem(ClickIndex.CLICK_INDEX_NO_KEYWRITE));
          }
          break;
        case CLICK_INDEX_SINGLE:
          if (i < currentList.size()
              && ((MenuEntry)currentList.get(i)).getClickIndex() == ClickIndex.CLICK_INDEX_SINGLE) {
            currentList.set(i, createItem(ClickIndex.CLICK_INDEX_DOUBLE));
          }
          break;
      }
    }
  }

  /**
   * Recycles each entry's getBitmap2 bitmap; called on release for the recommend list, whose icons
   * are decoded from files.
   */
  private void recycleBitmaps(List items) {
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        if (((MenuEntry)items.get(i)).getBitmap2() != null && !((MenuEntry)items.get(i)).getBitmap2().isRecycled()) {
          ((MenuEntry)items.get(i)).getBitmap2().recycle();
        }
      }
    }
  }

  /**
   * Acts on the pair set by updateClickedItem: a tab switches lists, and any other cell executes
   * the entry on the current page.
   */
  private final void onItemClicked() {
    if (pressedIndex < 0 || clickedItem == ClickIndex.CLICK_INDEX_NONE) {
      return;
    }
    hasNewTip = false;
    switch (clickedItem) {
      case CLICK_INDEX_TAB_RECOMMAND:
      case CLICK_INDEX_TAB_CONFIGURATION:
        switchTab();
        break;
      default:
        // pressedIndex is an array offset, so dividing by 5 gives the cell, and the page offset
        // gives the list index.
        int index = pressedIndex / 5 + selectedIndex * pageSize;
        if (index < currentList.size()) {
          ((MenuEntry)currentList.get(index)).execute();
        }
        break;
    }
  }

  private void loadTabBitmaps() {
    tabTriangleBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                                                     R.drawable.logo_tab_triangle);
    Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                                                 R.drawable.logo_tab_line);
    // The line is a nine-patch so it stretches to any tab width without distorting its ends.
    tabLineNinePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
    tabLineHeight = (byte) bitmap.getHeight();
  }

  /**
   * Restores the tab from prefs 1718 (timestamp) and 1726 (mode ordinal). The timestamp is
   * rewritten only on reset, so it records the first opening of the day. A zero or other-day stamp
   * resets to the recommend tab; a same-day stamp restores the stored tab.
   */
  private void loadTabMode() {
    long time = AppState.prefs.toLong((short) 1718);
    Calendar lastDate = Calendar.getInstance();
    lastDate.setTimeInMillis(time);
    Calendar curDate = Calendar.getInstance();
    // the chosen tab is kept for the rest of the day only
    if (time == 0 || curDate.get(Calendar.DAY_OF_YEAR) != lastDate.get(Calendar.DAY_OF_YEAR)
        || curDate.get(Calendar.YEAR) != lastDate.get(Calendar.YEAR)) {
      menuMode = RecommendMode.RECOMMAND_MODE;
      Long date = System.currentTimeMillis();
      AppState.prefs.toBytes((short) 1718, date);
      AppState.prefs.setData(1726, menuMode.ordinal());
    } else {
      menuMode = AppState.prefs.getData(1726) == 0 ?
                 RecommendMode.RECOMMAND_MODE : RecommendMode.CONFIGURATION_MODE;
    }
  }

  /**
   * Swaps toggle entries to match the current state: day mode in night mode, DOUBLE when flag 70
   * is set and miniMapMode is positive, and SIMPLIFIED under big5. NO_KEYWRITE is used when there
   * is no core file or the input mode index is neither 3 nor 4. Only currentList is touched.
   */
  private void applyItemModes() {
    if (PrefConfig.feature32Enabled) {
      switchItemMode(ClickIndex.CLICK_INDEX_NIGHTMODE);
    }
    if (AppState.prefs.getFlag(70) && AppState.miniMapMode > 0) {
      switchItemMode(ClickIndex.CLICK_INDEX_SINGLE);
    }
    if (PrefConfig.big5) {
      switchItemMode(ClickIndex.CLICK_INDEX_TRADITIONAL);
    }
    // Without input settings the keywrite swap is skipped.
    if (settings == null || settings.inputMode == null) {
      return;
    }
    if (!AppState.hasCoreFile()
        || (settings.inputMode.modeIndex != 3 && settings.inputMode.modeIndex != 4)) {
      switchItemMode(ClickIndex.CLICK_INDEX_KEYWRITE);
    }
  }

  /**
   * Sets the page count to the ceiling of list size over pageSize: 13 entries at pageSize 8 give 1
   * + 1 = 2 pages. It also resets to the first page; an empty list gives 0 pages.
   */
  private void computePaging() {
    pageSize = columnCount * extraOffset;
    itemCount = currentList.size() / pageSize;
    selectedIndex = 0;
    if (currentList.size() % pageSize > 0) {
      itemCount++;
    }
  }

  /**
   * Builds an entry for each non-null installed plugin and returns null when there are none. Icons
   * decoded from logoPath are marked SCALE_TYPE_SDCARD so drawItems fits them; a failed decode
   * falls back to pluginIcons chunk 1 with SCALE_TYPE_RES.
   */
  private List getInstalledPluginList() {
    List items = null;
    System.currentTimeMillis();
    PluginManager manager = PluginManager.getInstance();
    if (manager != null) {
      ExtendedPluginInfo[] all = manager.getAllPlugins();
      if (all != null) {
        for (int i = 0; i < all.length; i++) {
          if (all[i] == null) {
            continue;
          }
          Bitmap icon = null;
          boolean sdcard = false;
          icon = BitmapFactory.decodeFile(all[i].logoPath);
          if (icon == null) {
            icon = pluginIcons.chunks[1].bitmap;
          } else if (PrefConfig.feature32Enabled) {
            // When night mode returns a new bitmap, the original is recycled and replaced.
            Bitmap bitmap = com.baidu.PluginManager.getInstance().applyNightMode(icon);
            if (bitmap == null || bitmap == icon) {
              sdcard = icon != null;
            } else {
              icon.recycle();
              icon = bitmap;
              sdcard = icon != null;
            }
          } else {
            sdcard = icon != null;
          }
          if (items == null) {
            items = new ArrayList();
          }
          // Thumbnails are passed only when at least two exist; otherwise both are null.
          items.add(new PluginEntry(all[i].packageName,
                                    all[i].name,
                                    new BitmapDrawable(
                                        AppState.imeService.getResources(),
                                        icon),
                                    all[i].storeIconPath,
                                    all[i].thumbnails == null || all[i].thumbnails.length <= 1 ? null : all[i]
                                        .thumbnails[0],
                                    all[i].thumbnails == null || all[i].thumbnails.length <= 1 ? null : all[i]
                                        .thumbnails[1],
                                    sdcard ? IconScaleType.SCALE_TYPE_SDCARD :
                                        IconScaleType.SCALE_TYPE_RES, all[i].hasEntrance,
                                    all[i].detail, all[i].versionName, all[i].minInputVersion));
        }
      }
    }
    return items;
  }

  /**
   * Built once and cached. Order: introduction (only while flag 2484 is clear), theme, CK,
   * installed plugins, synced plugins, then tool.
   */
  private void initRecommendList() {
    if (recommendList == null) {
      recommendList = new ArrayList();
      if (AppState.prefs != null && !AppState.prefs.getFlag(2484)) {
        recommendList.add(createItem(ClickIndex.CLICK_INDEX_INTRODUCTION));
      }
      recommendList.add(createItem(ClickIndex.CLICK_INDEX_THEME));
      recommendList.add(createItem(ClickIndex.CLICK_INDEX_CK));
      addPluginItems();
      addExtraItems();
      recommendList.add(createItem(ClickIndex.CLICK_INDEX_TOOL));
      selectedIndex = 0;
    }
  }

  /**
   * Any failure while listing plugins is swallowed so the fixed entries still show.
   */
  private void addPluginItems() {
    try {
      List pList = getInstalledPluginList();
      if (pList != null) {
        recommendList.addAll(pList);
      }
    } catch (Throwable t) {
    }
  }

  /**
   * Appends entries from PluginSyncQueue, decoding each store icon. Each entry is appended even
   * when no icon could be set. When the file is missing or fails to decode, the pluginIcons chunk
   * at the entry's sort index + 1 is used. Failures are swallowed.
   */
  private void addExtraItems() {
    try {
      PluginEntry[] entries = PluginSyncQueue.getInstance().getDisplayPlugins();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          if (entries[i] == null) {
            continue;
          }
          String path = entries[i].getStoreIconPath();
          Bitmap bitmap = null;
          boolean sdcard = false;
          if (path != null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
              if (PrefConfig.feature32Enabled) {
                Bitmap bitmap2 = com.baidu.PluginManager.getInstance().applyNightMode(bitmap);
                if (bitmap2 == null || bitmap2 == bitmap) {
                  sdcard = bitmap != null;
                } else {
                  bitmap.recycle();
                  bitmap = bitmap2;
                  sdcard = bitmap != null;
                }
              } else {
                sdcard = bitmap != null;
              }
            }
          }
          if (bitmap == null) {
            int index = entries[i].getSortIndex();
            // The sort index must stay within the chunks array, since it is used as a direct
            // index.
            bitmap = pluginIcons.chunks[index + 1].bitmap;
          }
          if (bitmap != null) {
            entries[i].setIcon(new BitmapDrawable(
                AppState.imeService.getResources(), bitmap));
            if (sdcard) {
              entries[i].setScaleType(IconScaleType.SCALE_TYPE_SDCARD);
            }
          }
          recommendList.add(entries[i]);
        }
      }
    } catch (Throwable t) {
    }
  }

  /**
   * Built once from configItems, keeping only visible entries.
   */
  private void initConfigList() {
    if (configList == null) {
      configList = new ArrayList();
      for (int i = 0; i < configItems.length; ++i) {
        if (isItemVisible(configItems[i])) {
          configList.add(createItem(configItems[i]));
        }
      }
    }
  }

  /**
   * White text, converted for night mode when that is on.
   */
  private int getTextColor() {
    int color = 0xffffffff;
    if (PrefConfig.feature32Enabled) {
      color = GraphicsLibrary.changeToNightMode(color);
    }
    return color;
  }

  /**
   * Reacts only when the tapped tab differs from the shown one. It then persists the mode,
   * rebuilds the shown list and recomputes paging, which resets to the first page. It also
   * increments counter 372.
   */
  private void switchTab() {
    if ((clickedItem == ClickIndex.CLICK_INDEX_TAB_CONFIGURATION && menuMode == RecommendMode.RECOMMAND_MODE)
        || (clickedItem == ClickIndex.CLICK_INDEX_TAB_RECOMMAND
        && menuMode == RecommendMode.CONFIGURATION_MODE)) {
      menuMode = clickedItem == ClickIndex.CLICK_INDEX_TAB_CONFIGURATION ? RecommendMode.CONFIGURATION_MODE : RecommendMode.RECOMMAND_MODE;
      AppState.prefs.setData(1726, menuMode.ordinal());
      refreshItems(false);
      applyItemModes();
      computePaging();
      if (AppState.prefs != null) {
        AppState.prefs.addCount((short) 372);
      }
    }
  }

  /**
   * Sets currentList for menuMode, building the needed list and the tab entries on first use.
   * Passing true first re-reads the daily tab choice.
   */
  private void refreshItems(boolean isNewModeTime) {
    if (isNewModeTime) {
      loadTabMode();
    }
    if (menuMode == RecommendMode.CONFIGURATION_MODE) {
      initConfigList();
    } else {
      initRecommendList();
    }
    if (tabList == null) {
      tabList = new ArrayList();
      for (int i = 0; i < tabItems.length; i++) {
        tabList.add(createItem(tabItems[i]));
      }
    }
    currentList = menuMode == RecommendMode.CONFIGURATION_MODE ?
                  configList : recommendList;
  }

  /**
   * Picks the layout from the space above the panel, top, and returns the panel height. In
   * portrait there are 4 items per row. Two rows are used if the full height fits, one row with
   * the arrow up if the compact height fits, and otherwise two rows with the arrow down. At scale
   * 1 the full height is 43 + 8 + 136 + 1 = 188 and the compact height is 127, with a 6 px edge.
   */
  @Override
  public final int measureHeight(int top) {
    if (AppState.isPortrait && AppState.miniMapMode > 0
        && AppState.prefs.getFlag(70)
        && (AppState.imeService.imeSettings.currentMode != 37
        && AppState.imeService.imeSettings.currentMode != 36)) {
      // With the mini map shown, its height is taken from the available space.
      top -= MiniMapLayout.getBottom();
    }
    int edge = (int) (6 * AppState.selfScale);
    int totalHeight = footerHeight + pageGap + cellWidth * 2 + lineWidth,
        compactHeight = footerHeight + pageGap + cellWidth + lineWidth
            + (cellWidth - itemTotalHeight) / 3;
    if (AppState.isPortrait) {
      extraOffset = 4;
      if (top > (totalHeight + edge)) {
        columnCount = 2;
        arrowUp = true;
      } else if (top > (compactHeight + edge)) {
        columnCount = 1;
        arrowUp = true;
        totalHeight = compactHeight;
      } else {
        arrowUp = false;
        columnCount = 2;
      }
    } else {
      // Landscape uses one row, with 6 items per row if at least six cells fit across the screen,
      // else 4. At scale 1 an 800 px screen gives 796 / 68 = 11, so 6. The arrow points up only
      // when the compact height fits.
      extraOffset = (AppState.screenW
          - 4 * AppState.selfScale) / cellWidth
          >= 6 ? 6 : 4;
      columnCount = 1;
      if (extraOffset == 4) {
        if (top > compactHeight) {
          arrowUp = true;
          totalHeight = compactHeight;
        } else {
          arrowUp = false;
          totalHeight = compactHeight;
        }
      } else {
        columnCount = 1;
        if (top > compactHeight) {
          arrowUp = true;
          totalHeight = compactHeight;
        } else {
          arrowUp = false;
          totalHeight = compactHeight;
        }
      }
    }
    // The lists and paging must be current before the height is final, because a single page drops
    // pageGap.
    refreshItems(true);
    applyItemModes();
    computePaging();
    if (itemCount <= 1) {
      totalHeight -= pageGap;
    }
    return totalHeight;
  }

  /**
   * Always allows showing. When sliding, it dispatches action 111 if the completer is enabled and
   * ready and a new tip is pending, otherwise action 110.
   */
  @Override
  public final boolean canShow() {
    boolean isSliding = CandidateView.isTouchSliding();
    if (settings.completer != null && hasNewTip
        && settings.completer.isEnabled()) {
      boolean isZoomUp = settings.completer.isReady();
      if (isSliding && isZoomUp) {
        imeService.inputController.dispatchAction(111);
        return true;
      }
    }
    if (isSliding) {
      imeService.inputController.dispatchAction(110);
    }
    return true;
  }

  @Override
  public final void loadConfig() {
    // Sizes scale with selfScale. At scale 1 a cell is 30 + 4 + 11 = 45 px tall, and the content
    // is inset 14 px from the candidate bar edges.
    extraSpace = (int) (11.5 * AppState.selfScale);
    touchSlop = (int) (46 * AppState.selfScale);
    margin = (int) (15 * AppState.selfScale);
    int top = (int) (14 * AppState.selfScale);
    contentRect.left = AppState.candL + top;
    contentRect.right = AppState.candR - top;
    cellWidth = (int) (68 * AppState.selfScale);
    footerHeight = (int) (43 * AppState.selfScale);
    lineWidth = (int) (1 * AppState.selfScale);
    pageGap = (int) (8 * AppState.selfScale);
    textGap = (int) (4 * AppState.selfScale);
    cellHeight = (int) (30 * AppState.selfScale);
    itemTotalHeight = cellHeight + textGap + extraSpace;
    textPaint.setTextSize(extraSpace);
    textPaint.setColor(getTextColor());
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    bitmapPaint.setTextAlign(Paint.Align.CENTER);
    slideDirection = 0;
    menuRect = new Rect();
    clickedItem = ClickIndex.CLICK_INDEX_NONE;
    selectedTabColor = 0xff4DAAFF;
    if (PrefConfig.feature32Enabled) {
      selectedTabColor = GraphicsLibrary.changeToNightMode(selectedTabColor);
    }
    unselectedTabColor = 0xffAAAAAA;
    if (PrefConfig.feature32Enabled) {
      unselectedTabColor = GraphicsLibrary.changeToNightMode(unselectedTabColor);
    }
  }

  /**
   * Loads the entry names, the two icon sheets, the page indicator image (itemHeight is half its
   * height), the badge and iconScale. A missing indicator leaves itemsBitmap null.
   */
  @Override
  public final void loadResources() {
    popMenuIconNames = SysFileManager.read(imeService, "pop_menu_icons");
    logoMenuTexts = SysFileManager.read(imeService, "logo_menu");
    popMenuIcons = new NinePatchLoader();
    popMenuIcons.loadFromFile("pop_menu_icons");
    pluginIcons = new NinePatchLoader();
    pluginIcons.loadFromFile("plugin_recommend");

    try {
      itemsBitmap = BitmapFactory.decodeStream(
          imeService.getAssets().open(
              SysFileManager.getScaledResPath()
                  + "pop_menu_indicator.png"));
      itemWidth = itemsBitmap.getWidth();
      itemHeight = itemsBitmap.getHeight() >> 1;
    } catch (IOException ex) {
      itemsBitmap = null;
    }
    newBadgeBitmap = BoardSkin.loadAssetBitmap((byte) 77);
    if (PrefConfig.feature32Enabled) {
      Bitmap bitmap = com.baidu.PluginManager.getInstance().applyNightMode(newBadgeBitmap);
      if (bitmap != null && bitmap != newBadgeBitmap) {
        newBadgeBitmap.recycle();
        newBadgeBitmap = bitmap;
      }
    }
    iconScale = SysFileManager.getScale();
    loadTabBitmaps();
  }

  /**
   * Lays out the grid using pageSize, itemCount and extraOffset from measureHeight. Gaps are
   * equal, edges included: a 292 px width with 4 cells of 45 gives (292 - 180) / 5 = 22 px. Each
   * row advances by cellWidth minus verticalGap, and the first row drops by pageGap when there are
   * several pages.
   */
  @Override
  public final void initBounds() {
    horizontalGap = (contentRect.width() - extraOffset * itemTotalHeight)
        / (extraOffset + 1);
    verticalGap = (cellWidth - itemTotalHeight) / 3;
    int bottom, top, left, right;
    cellBounds = new int[5 * (pageSize + 2)];
    int index = 0;
    top = itemCount > 1 ? pageGap + verticalGap * 2 : verticalGap * 2;
    bottom = top + itemTotalHeight;
    left = contentRect.left + horizontalGap;
    int i;
    for (i = 0; i < pageSize; ++i) {
      right = left + itemTotalHeight;
      cellBounds[index + 0] = left;
      cellBounds[index + 1] = top;
      cellBounds[index + 2] = right;
      cellBounds[index + 3] = bottom;
      cellBounds[index + 4] = cellHeight;
      // After every extraOffset cells, wrap to the start of the next row.
      if ((i + 1) % extraOffset == 0) {
        top += cellWidth - verticalGap;
        bottom = top + itemTotalHeight;
        left = contentRect.left + horizontalGap;
      } else {
        left += horizontalGap + itemTotalHeight;
      }
      index += 5;
    }

    // the two tabs share the footer row
    left = contentRect.left;
    // The tab cells use content-relative tops, like the item cells, and split the footer into two
    // halves.
    top = contentRect.height() - footerHeight;
    right = contentRect.left + (contentRect.width() >> 1);
    bottom = contentRect.height();
    cellBounds[index + 0] = left;
    cellBounds[index + 1] = top;
    cellBounds[index + 2] = right;
    cellBounds[index + 3] = bottom;
    cellBounds[index + 4] = footerHeight;

    index += 5;
    left = right;
    right = contentRect.right;
    cellBounds[index + 0] = left;
    cellBounds[index + 1] = top;
    cellBounds[index + 2] = right;
    cellBounds[index + 3] = bottom;
    cellBounds[index + 4] = footerHeight;

    pageHintPending = false;
    // at most once a day, open on the second page and slide back as a hint
    if (itemCount > 1 && selectedIndex == 0) {
      long now = System.currentTimeMillis();
      // The hint is used at most once per 24 hours: open on page 2, and let onDraw schedule the
      // slide back.
      if ((lastDayCheckTime + 24 * 3600 * 1000) < now) {
        pageHintPending = true;
        lastDayCheckTime = now;
        selectedIndex++;
      }
    }
  }

  /**
   * Frees the bitmaps and lists and cancels any pending run().
   */
  @Override
  public final void releaseResources() {
    if (popMenuIcons != null) {
      popMenuIcons.clean();
      popMenuIcons = null;
    }
    if (pluginIcons != null) {
      pluginIcons.clean();
      pluginIcons = null;
    }
    recycleBitmaps(recommendList);
    recommendList = null;
    configList = null;
    tabList = null;
    cellBounds = null;
    bitmapPaint = null;
    textPaint = null;
    menuRect = null;
    itemsBitmap = null;
    if (newBadgeBitmap != null && !newBadgeBitmap.isRecycled()) {
      newBadgeBitmap.recycle();
      newBadgeBitmap = null;
    }
    tabLineNinePatch = null;
    if (arrowBitmap3 != null && !arrowBitmap3.isRecycled()) {
      arrowBitmap3.recycle();
      arrowBitmap3 = null;
    }
    // Pending callbacks must be removed, or run() could fire on a released view.
    editor.removeCallbacks(this);
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    Rect bounds = drawBackground(canvas);
    // The three-argument drawItems is the base panel's own drawing, positioned between the panel
    // top and the first item row.
    int x = bounds.centerX(), y = bounds.top + (cellBounds[1] - itemHeight >> 1);
    drawItems(canvas, x, y);
    int left = contentRect.left + paddings[0] - 1,
        right = bounds.top + cellWidth - 1;
    if (itemCount > 1) {
      right += pageGap;
    }
    if (columnCount > 1) {
      right += cellWidth;
    }
    drawTabs(canvas, 0, bounds.top);
    int start = selectedIndex * pageSize;
    // At rest the current page is drawn. In recommend mode the more-pages arrow is added while
    // later pages exist and flag 1713 is clear.
    if (slideDirection == 0) {
      drawItems(canvas, 0, bounds.top, 0, pageSize, currentList, start);
      if (menuMode == RecommendMode.RECOMMAND_MODE
          && selectedIndex < itemCount - 1 && currentList.size() > pageSize + pageOffset) {
        if (AppState.prefs != null && !AppState.prefs.getFlag(1713)) {
          drawArrow(canvas, bounds);
        }
      }
      updateBounds();
      if (AppState.adjustView != null && AppState.adjustPanel != null) {
        if (!CandidateView.isTouchSliding()) {
          imeService.inputController.dispatchAction(110);
        }
        if (imeService.keyboardView.candidateBar != null) {
          Rect scrollR = imeService.keyboardView.candidateBar.getToolbarRect();
          if (scrollR == null) {
            menuRect.setEmpty();
          } else {
            // Shifts the toolbar rect down to the keyboard's top, so onTouchDown can test raw
            // touches against it.
            int lastKeypadY = AppState.screenH - AppState.lastSoftH - offsetY
                - AppState.candViewH;
            menuRect.set(scrollR);
            menuRect.offset(0, lastKeypadY);
          }
        }
      }
      // The hint slide starts 207 ms after the first frame that shows page 2.
      if (itemCount > 1 && pageHintPending && selectedIndex == 1) {
        pageHintPending = false;
        runState = -2;
        editor.postDelayed(this, 207L);
      }
    } else {
      // Sliding: progress is elapsed time over slideDuration times the width. Example: 280 ms of
      // 560 on a 292 px page gives 146 px. The entering page (selectedIndex was already changed)
      // is drawn at tx, and the leaving page a full width beside it.
      long diffTime = System.currentTimeMillis() - touchTime;
      int tx = 0, tsx;
      if (diffTime <= slideDuration
          && diffTime >= 0) {
        Rect tRect = new Rect(contentRect);
        tRect.offset(0, -offsetY);
        canvas.clipRect(tRect, Region.Op.REPLACE);
        int icoW = (int) (diffTime * contentRect.width() / slideDuration);
        slideDuration -= 15;
        if (slideDirection < 0) {
          // For -1 the new page enters from the right edge; for 1 it enters from the left.
          tx = contentRect.right - icoW - contentRect.left;
        } else {
          tx = 0 - contentRect.width() + icoW;
        }
        drawItems(canvas, tx, bounds.top, 0, pageSize, currentList, start);
        if (slideDirection < 0) {
          tsx = tx - contentRect.width();
          start -= pageSize;
        } else {
          tsx = tx + contentRect.width();
          start += pageSize;
        }
      } else {
        // When the time is up or the clock went backwards, the slide ends and the current page is
        // drawn at rest.
        slideDirection = 0;
        tsx = 0;
      }
      drawItems(canvas, tsx, bounds.top, 0, pageSize, currentList, start);
      // Keeps frames coming until the slide ends; the frame after that takes the at-rest path.
      editor.postInvalidate();
    }
  }

  /**
   * For state -2 with page 2 still shown, it starts the slide back to page 1 and stops. In every
   * other case it reposts itself every 200 ms with animating set, until a touch or release removes
   * the callback.
   */
  @Override
  public final void run() {
    if (settings == null) {
      return;
    }
    animating = true;
    switch (runState) {
      case -2:
        animating = false;
        if (itemCount > 1 && selectedIndex == 1) {
          touchTime = System.currentTimeMillis();
          slideDuration = 560;
          selectedIndex--;
          slideDirection = 1;
          editor.postInvalidate();
          return;
        }
        break;
      default:
        break;
    }

    editor.postDelayed(this, 200);
  }

  /**
   * Records the down point in panel coordinates (dy plus offsetY) and the down time for swipe
   * detection. It cancels any pending run() and marks the cell under the finger as pressed. A
   * touch on the toolbar rect sets menuTouched instead.
   */
  @Override
  protected final void onTouchDown(int dx, int dy) {
    if (!shouldHandleTouch(dx, dy)) {
      return;
    }
    dy += offsetY;
    animating = false;
    editor.removeCallbacks(this);
    downX = dx;
    downY = dy;
    touchTime = System.currentTimeMillis();
    if (menuRect != null && menuRect.contains(dx, dy - offsetY)) {
      menuTouched = true;
    } else {
      if (contentRect.contains(dx, dy)) {
        updateClickedItem(dx, dy);
        if (clickedItem.ordinal() >= 0) {
          runState = clickedItem.ordinal();
        }
      }
      editor.invalidate();
    }
  }

  @Override
  protected final void onTouchMove(int dx, int dy) {
    if (!shouldHandleTouch(dx, dy)) {
      return;
    }
    dy += offsetY;
    if ((Math.abs(dx - downX)
        > AppState.moveAdjustSize || Math.abs(dy - downY)
        > AppState.moveAdjustSize)
        && !animating) {
      editor.removeCallbacks(this);
      if (contentRect.contains(dx, dy)) {
        if (!isMoved(dx, dy)) {
          updateClickedItem(dx, dy);
        }
      }
      editor.invalidate();
    }
  }

  @Override
  protected final void onTouchUp(int dx, int dy) {
    if (!shouldHandleTouch(dx, dy)) {
      return;
    }
    dy += offsetY;
    int buffer = (int) (20 * AppState.selfScale);
    if (dy < contentRect.top || dy > contentRect.bottom + buffer) {
      AppState.editor.dismiss();
      return;
    }

    editor.removeCallbacks(this);
    if (dy >= contentRect.top
        && dy <= contentRect.bottom) {
      // a quick horizontal swipe turns the page
      if (System.currentTimeMillis() - touchTime < 271) {
        if (dx - downX > touchSlop) {
          if (selectedIndex > 0) {
            selectedIndex--;
            slideDirection = 1;
          }
          clickedItem = ClickIndex.CLICK_INDEX_TURNPAGE;
        } else if (downX - dx > touchSlop) {
          if (selectedIndex + 1 < itemCount) {
            selectedIndex++;
            slideDirection = -1;
          }
          clickedItem = ClickIndex.CLICK_INDEX_TURNPAGE;
        }
      }
      if (clickedItem == ClickIndex.CLICK_INDEX_TURNPAGE) {
        // Restart the animation clock at the release so the slide begins now.
        touchTime = System.currentTimeMillis();
        slideDuration = 560;
      } else {
        // A release beside the content horizontally dismisses the popup.
        if (dx > contentRect.right
            || dx < contentRect.left) {
          AppState.editor.dismiss();
          return;
        }
        if (!isMoved(dx, dy)) {
          updateClickedItem(dx, dy);
          onItemClicked();
        }
      }

    }
    // Clear the press state so the next frame draws no highlight.
    pressedIndex = -1;
    clickedItem = ClickIndex.CLICK_INDEX_NONE;
    editor.invalidate();
  }
}
