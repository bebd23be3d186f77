/*
 * Draws and drives a paged emoji keyboard. layoutRects stacks a strip of page dots, a grid of
 * items, a submit label, and a bottom bar that holds the group list, a drag handle and a back
 * button. Choosing a group in onCandidateSelected picks the item type, loads that type's
 * drawables, sizes the grid and fills two ItemBuffer pages: the current one and the one after it.
 * Dragging moves scrollX and swaps or reloads those buffers; releasing snaps to a page edge
 * through eight precomputed positions, which drawPageGrid plays one per frame. A swipe on a
 * selected item commits text, a file code or a candidate, or runs a fixed action. A Handler
 * re-posts this Runnable so that a long press on delete repeats.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps layout, scroll, page-buffer and touch state between calls from the board framework: the
 * init and draw callbacks build and paint the panel, while the drag, release and swipe callbacks
 * change scroll and selection.
 */
public final class EmojiPanel extends BoardTouchPanel implements Runnable {
    private Resources resources;
    private BitmapDrawable bgDrawable;

    /**
     * Layout strips from top to bottom: hintRect for page dots, gridRect for items, labelRect for
     * the submit text and barRect for the group list. handleRect takes the right end of barRect,
     * and backRect fills the rest of the row up to candRight.
     */
    private Rect hintRect;
    private Rect gridRect;
    private Rect labelRect;
    private Rect barRect;
    private Rect handleRect;
    private Rect backRect;

    /**
     * Page-dot images, tinted with the accent or dim colour unless plainStyle is set.
     */
    private Drawable selectedHint;
    private Drawable unselectedHint;

    /**
     * 以下两个变量控制页条起始位置
     */
    private int candLeft;
    private int candRight;
    /**
     * 以下两个变量分别为页条圆点的边长和圆点间距
     */
    private int hintWidth;
    private int hintGap;

    private Paint paint;
    /**
     * 表情区背景色
     */
    private int bgColor;
    /**
     * 强调色(页条选中点的颜色)
     */
    private int accentColor;
    /**
     * The accent colour with its alpha byte masked, also used as the text colour in themed mode.
     */
    private int dimColor;
    private int textColor;
    /**
     * True for art mode with theme mode 0; the dots then keep their own colours and the candidate
     * mask is darker.
     */
    private boolean plainStyle;
    /**
     * Whether the shared board bitmap is painted behind the panel; loadResources turns this off
     * again when no bitmap is available.
     */
    private boolean useBitmapBg;
    /**
     * Static, so one decoded patch is shared by every panel until clean sets it to null and the
     * next loadResources decodes it again.
     */
    static NinePatch selectedPatch;
    private static NinePatch bottomBtnPatch;

    /**
     * Item kind of the selected group, and that group's position in the emoji key list.
     */
    private EmojiType type;
    private int groupIndex;

    /**
     * Page shown at rest, equal to scrollX divided by the grid width in updatePage.
     */
    private int pageIndex;
    /**
     * Two page buffers. Each buffer's count field holds the page number it was loaded with, or -1
     * after release. Moving forward swaps the pair instead of reloading the current page.
     */
    private ItemBuffer curPage;
    private ItemBuffer nextPage;

    /**
     * rowCount*colCount
     */
    private int pageSize;
    /**
     * 横向滚动的位置，右侧为增长方向
     */
    private int scrollX;
    /**
     * scrollX before the latest drag step; onRelease compares the two values to pick the snap
     * direction.
     */
    private int lastScrollX;

    /**
     * Set by each drag step. It is cleared when the snap frames run out or when a release had no
     * movement. While it is set, getCurrentPage rounds to the nearest page.
     */
    private boolean animating;
    private boolean hasScrolled;
    /**
     * Snap goal in pixels. A group change sets it to -1, so targetScroll / pageWidth gives page 0
     * in drawPage.
     */
    private int targetScroll;
    /**
     * Next frame to play from scrollSteps, from 0 to 8.
     */
    private int animStep;

    /**
     * Grid shape and one page's pixel size; cells are the grid divided by rows and columns, less
     * the padding on both sides.
     */
    private int rowCount;
    private int colCount;
    private int pageWidth;
    private int pageHeight;
    private int cellWidth;
    private int cellHeight;
    /**
     * Gap on each side of a cell. The pad comes from computePadding, and the margin is non-zero
     * only for EMOJI_TOTAL; drawItemBackground widens the backgrounds by the margin.
     */
    private int padX;
    private int padY;
    private int marginX;
    private int marginY;

    /**
     * Absolute scroll positions for the eight snap frames, or null when no snap is running.
     */
    private double[] scrollSteps;

    /**
     * Normal and pressed item backgrounds for the current type; either may be null.
     */
    private NinePatch bgPatch;
    private NinePatch focusPatch;

    /**
     * DIY package files, as Pairs whose first element is a File.
     */
    ArrayList diyFiles;
    /**
     * Text items read from a string table for the three text types.
     */
    private String[] charItems;

    /**
     * Items in the group, plus two for DIY (camera and settings); pageCount is this divided per
     * page and rounded up.
     */
    private int itemCount;
    private int pageCount;
    /**
     * Index field of the slot under the finger: an item offset or one of the fixed action codes,
     * and -1 when nothing is hit.
     */
    private int selectedIndex;
    /**
     * Last touch point inside the grid, in screen pixels; -1 after resetTouch.
     */
    private int touchX2;
    private int touchY2;

    /**
     * Text for the label strip, or null to hide it.
     */
    private String submitText;

    private int candWidth;

    private BitmapDrawable delDrawable;
    private BitmapDrawable settingDrawable;
    private BitmapDrawable cameraDrawable;
    private BitmapDrawable addBkgDrawable;
    private BitmapDrawable guideCameraDrawable;
    private BitmapDrawable guideArrowDrawable;

    private String backText;

    private float textSizeBase;

    /**
     * Set once the repeat callback has fired, so the swipe that ends a long press on delete does
     * not delete once more.
     */
    private boolean helpPending;
    /**
     * Non-null only while a repeat is armed; cancelHelp drops it, which makes scheduleTick do
     * nothing.
     */
    private Handler handler;

    /**
     * True from the frame that draws the DIY guide until the next draw. While it is true, drag and
     * swipe are ignored and no pressed background is shown.
     */
    private boolean guideShown;
    private String diyHint;

    /**
     * Pairs for EMOJI_TOTAL, whose second element is a bitmap file path.
     */
    Pair[] pairItems;

    public int pendingIndex = 0;


    /**
     * Light constructor that only sets the key type; init later builds the rects and the label
     * bar.
     */
    public EmojiPanel() {
        keyType = 18;
    }


    /**
     * Full constructor: checks the required configuration first, then builds the rects and a label
     * bar.
     */
    public EmojiPanel(byte b) {
        super(b);
        checkPaintsReady();
        layoutRects();
    }


    /**
     * When the touch ends on the back button, sets the home flag, dispatches action 4 and returns
     * true. It does nothing while the label bar or a slide owns the gesture.
     */
    private boolean handleBackTap() {
        if (!candidateTouching && !sliding
            && backRect != null && backRect.contains(touchX, touchY)) {
            AppState.homeClicked = true;
            imeContext.dispatchAction(4);
            return true;
        }
        return false;
    }


    /**
     * Splits the distance to targetScroll into eight shrinking steps. Each step is 1.8 times
     * smaller than the one before, so the snap starts fast and eases in. Example: from 0 to 400,
     * the positions run about 179.9, 280.1, 336.0 and so on, and the last frames are held at 400.
     */
    private void startScrollAnimation() {
        double scrollDiff = 0.;
        double fixed_val = 0.;
        double total;

        scrollSteps = new double[8];
        scrollDiff = targetScroll - scrollX;
        // Sum of 1.8^0 through 1.8^7, about 136.5, so the weights 1.8^7 down to 1.8^0 divided by
        // it add up to one.
        fixed_val = (Math.pow(1.8f, 8) - 1) / (1.8f - 1);
        total = scrollX;
        if (fixed_val > 0) {
            for (int i = 0;i < 8;i++) {
                double unit = Math.pow(1.8f, 8 - i - 1) * scrollDiff / fixed_val;

                // The half pixel pushes each step away from zero before drawPageGrid truncates to
                // int. The clamp stops the running total from passing the target in either
                // direction.
                if (unit > 0) {
                    total += unit + 0.5;
                    if (total > targetScroll) total = targetScroll;
                } else if (unit < 0) {
                    total += unit - 0.5;
                    if (total < targetScroll) total = targetScroll;
                } else {
                    scrollSteps[i] = targetScroll;
                    continue;
                }
                scrollSteps[i] = total;
            }
        }
    }


    /**
     * Without an SD card, shows a toast. Otherwise opens a confirm dialog whose three listeners
     * receive the label bar, so they can act on its dragged item.
     */
    private void showDeleteDialog() {
        DeviceInfo.initStorageDirs(imeContext.service);
        if (!AppState.hasSDcard) {
            Toast.makeText(imeContext.service,
                           R.string.insert_sdcard,
                           Toast.LENGTH_LONG)
                .show();
        } else {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(imeContext.service);
            builder.setTitle(R.string.str_emoji_del_title)
                .setMessage(R.string.str_emoji_del_message)
                .setOnCancelListener(new CancelDismissListener(this, (EmojiLabelBar) candidateList2))
                .setPositiveButton(R.string.bt_confirm,
                                   new ConfirmClickListener(this, (EmojiLabelBar) candidateList2))
                .setNegativeButton(R.string.bt_cancel,
                                   new NegativeClickListener(this, (EmojiLabelBar) candidateList2));

            AlertDialog alertDialog = builder.create();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Raised from an input method service, which has no activity window, so the dialog
            // borrows the keyboard view's window token. The window manager rejects a dialog from a
            // service context that has no token.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            lp.token = imeContext.service.keyboardView.getWindowToken();
            window.setAttributes(lp);
            alertDialog.show();
            AppState.alertDialog = alertDialog;
        }
    }


    // Timer engine, tick every 63ms
    private void scheduleTick() {
        if (handler != null) {
            // run calls this after each fire, so the chain repeats every 63 ms until cancelHelp
            // sets handler to null.
            handler.postDelayed(this, 63);
        }
    }


    /**
     * Arms the long-press repeat: run first fires after 500 ms, then keeps going through
     * scheduleTick. helpPending is cleared so the new press counts as not repeated yet.
     */
    private void scheduleHelp() {
        if (handler == null) {
            handler = new Handler();
        }
        helpPending = false;
        handler.postDelayed(this, 500);
    }


    /**
     * Removes any pending run and drops the Handler. It is called on release, on group change and
     * from clean.
     */
    private void cancelHelp() {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        handler = null;
        helpPending = false;
    }


    /**
     * Clears the key tables a normal board uses, since this panel draws no keys. It throws if
     * either configuration object is null, before any layout uses them.
     */
    private void checkPaintsReady() {
        boardSkin = null;
        boardData = null;
        keys = null;
        subKeys = null;
        if (extraConfig == null) {
            throw new RuntimeException("pmCand = null!");
        }
        if (layoutInfo == null) {
            throw new RuntimeException("pmPanel = null!");
        }
        keyCount = 0;
    }


    /**
     * Builds a new label bar inside barRect, so it must run after barRect is set, and takes the
     * bar's layout as the candidate info.
     */
    private void createCandidate() {
        candidateList2 = new EmojiLabelBar(barRect);
        candidateInfo = ((EmojiLabelBar) candidateList2).getLayout();
    }


    /**
     * Only stops a snap that still has frames left; after the eighth frame, drawPageGrid has
     * already reset this state.
     */
    private void cancelScrollAnimation() {
        if (animating && animStep < 8) {
            animating = false;
            animStep = 0;
            scrollSteps = null;
        }
    }


    /**
     * While the grid is animating, turns off the label bar's center-touch state on every overlay
     * draw.
     */
    private void releaseCenterTouch() {
        if (animating) {
            candidateList2.setCenterTouch(false);
        }
    }


    /**
     * Handles only id 1. It returns the shared board bitmap when a bitmap background is in use and
     * the bitmap has not been recycled, and null otherwise.
     */
    public final Bitmap getBackgroundBitmap(byte id) {
        switch (id) {
        case 1:
            if (useBitmapBg && BoardSkin.boardBitmap != null
                && !BoardSkin.boardBitmap.isRecycled()) {
                return BoardSkin.boardBitmap;
            }
            break;
        default:
            break;
        }
        return null;
    }


    /**
     * Types 4 and 5 give a normal and a pressed colour. With theme mode above 1 and flag 33554432
     * set, they come from the theme's inset fields; otherwise they come from the skin slot chosen
     * by keyMap.weight. Any other type, or a missing slot, gives 0.
     */
    public final int getThemeColor(byte type) {
        if (BoardSkin.themeMode > 1
            && BoardSkin.skinTheme.hasFlag(33554432)) {
            switch (type) {
            case 4:
                return BoardSkin.skinTheme.rightInset;
            case 5:
                return BoardSkin.skinTheme.bottomInset;
            default:
                return 0;
            }
        } else {
            KeyLabel label = BoardSkin.skinData.getSlot(
                                                            keyMap.weight);
            if (label != null) {
                switch (type) {
                case 4:
                    return label.normalColor;
                case 5:
                    return label.pressedColor;
                }
            }
        }
        return 0;
    }


    /**
     * Splits the board height into strips from the top: 8% for dots, 70% for the grid, 6.5% for
     * the label, and the rest for the bar. It then divides the bar row into the label bar, the
     * handle and the back button.
     */
    private void layoutRects() {
        candLeft = AppState.candL;
        candRight = AppState.candR;
        candWidth = candRight - candLeft;

        int x = candLeft;
        int currentY = 0;
        int boardEnd = AppState.boardH;
        if (AppState.isPortrait && AppState.miniMapMode > 0) {
            boardEnd -= MiniMapLayout.getBottom();
        }
        // Uses fontOS when the mini map takes all the height, so the strips are not computed from
        // a non-positive value.
        if (boardEnd <= 0) {
            boardEnd = AppState.fontOS;
        }
        // Example with boardEnd 1000: dots 0-80, grid 80-780, label 780-845, bar 845-1000.
        int hHeight = (int) (boardEnd * 0.08f);
        hintRect = new Rect(x, currentY, x + candWidth, currentY + hHeight);

        currentY += hHeight;
        hHeight = (int) (boardEnd* 0.70f);
        gridRect = new Rect(x, currentY, x + candWidth, currentY + hHeight);
        pageWidth = gridRect.width();
        pageHeight = gridRect.height();

        currentY += hHeight;
        hHeight = (int) (boardEnd* 0.065f);
        labelRect = new Rect(x, currentY, x + candWidth, currentY + hHeight);

        currentY += hHeight;
        // Example with candWidth 600 and appScale 1: subw is 100 and the handle is 19 px. The bar
        // ends 519 px from candLeft, the handle spans 500-519, and the back button takes the last
        // 81 px.
        int subw = candWidth / 6;
        int handler_width = (int) (19f / AppState.appScale);

        barRect = new Rect(x, currentY, x + candWidth - subw + handler_width, boardEnd);
        handleRect = new Rect(
                              barRect.right - handler_width,
                              currentY + 1,
                              barRect.right,
                              boardEnd);

        backRect = new Rect(handleRect.right, currentY, candRight, boardEnd);
        // Must come last because the new label bar is sized from barRect.
        createCandidate();
    }


    /**
     * Sets colours, background mode, dot sizes and shared images for the current skin. Values that
     * already exist (resources, paint, dot images, sizes, patches) are kept, so a skin change
     * after the first call does not retint them.
     */
    private void loadResources() {
        if (resources == null) {
            resources = imeContext.service.getResources();
        }
        if (paint == null) {
            paint = new Paint();
        }
        accentColor = 0xFFFFFFFF;
        dimColor = 0xFFFFFFFF;
        if (AppState.artMode && BoardSkin.themeMode == 0) {
            bgColor = 0xFFF9FCFF;
            textColor = 0xFF808080;
        } else {
            accentColor = getThemeColor((byte) 4);
            // Masks the alpha byte with 0x72, so an opaque accent becomes alpha 0x72 with the same
            // RGB.
            dimColor = accentColor & 0x72FFFFFF;
            textColor = dimColor;
            bgColor = 0x72F9FCFF;
        }
        // A bitmap background is wanted when the skin resolves a mode above 0 or art mode is off.
        // It is dropped below if no board bitmap exists.
        useBitmapBg = BoardSkin.resolveMode(keyIndex)
            > 0
            || !AppState.artMode;
        plainStyle = AppState.artMode && BoardSkin.themeMode == 0;

        if (useBitmapBg) {
            BoardSkin.skins[keyIndex].setBoardHeight(
                                                     (byte) 2,
                                                     AppState.boardH);
            Bitmap bitmap = getBackgroundBitmap((byte) 1);
            if (bitmap != null) {
                bgDrawable = new BitmapDrawable(resources, bitmap);
            } else {
                useBitmapBg = false;
            }
        }
        if (unselectedHint == null) {
            unselectedHint = resources.getDrawable(R.drawable.emoji_hint_unselected);
            if (!plainStyle) {
                unselectedHint.setColorFilter(dimColor, PorterDuff.Mode.SRC);
            }
        }
        if (selectedHint == null) {
            selectedHint = resources.getDrawable(R.drawable.emoji_hint_selected);
            if (!plainStyle) {
                selectedHint.setColorFilter(
                                            accentColor, PorterDuff.Mode.SRC);
            }
        }

        // Computed once. hintWidth is capped at the dot strip height so a dot never overflows it.
        if (hintWidth <= 0 || hintGap <= 0) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            hintWidth = (int) TypedValue.applyDimension(
                                                        TypedValue.COMPLEX_UNIT_PX,
                                                        6f * AppState.selfScale,
                                                        metrics);
            // Example: 6 * selfScale of 2 is 12 px, and a 10 px strip cuts that to 10.
            hintWidth=(hintWidth>hintRect.height())?hintRect.height():hintWidth;
            hintGap = (int) TypedValue.applyDimension(
                                                      TypedValue.COMPLEX_UNIT_PX,
                                                      10f * AppState.selfScale,
                                                      metrics);
        }
        if (bottomBtnPatch == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.mm_bottom_btn);
            byte[] chunk = bitmap.getNinePatchChunk();
            bottomBtnPatch = new NinePatch(bitmap, chunk, null);
        }
        if (selectedPatch == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.emoji_panel_selected);
            byte[] chunk = bitmap.getNinePatchChunk();
            selectedPatch = new NinePatch(bitmap, chunk, null);
        }
        if (addBkgDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.emoji_add_bkg);
            addBkgDrawable = new BitmapDrawable(resources, bitmap);
        }
        backText = resources.getString(R.string.bt_back);
        // Base size for item text and the back label, for example 34 px at sysScale 2.
        textSizeBase = 17 * AppState.sysScale;
    }


    /**
     * At rest, or at scroll 0, returns pageIndex. While animating, rounds to the nearest page:
     * width 400 and scrollX 250 give (250 + 200) / 400 = 1.
     */
    private int getCurrentPage() {
        if (scrollX <= 0 || !animating) {
            return pageIndex;
        } else {
            int width = gridRect.width();
            //The target page
            return (scrollX + (width >> 1)) / width;
        }
    }


    /**
     * Resets and reloads the images for the current type: a normal background patch, a pressed
     * patch and fixed icons. EMOJI_PIC and EMOJI_TOTAL get only the pressed patch, so their items
     * have no resting background. This must run before loadPage, which places delDrawable and
     * cameraDrawable into fixed slots.
     */
    private void loadDrawables() {
        delDrawable = null;
        cameraDrawable = null;
        settingDrawable = null;
        bgPatch = null;
        focusPatch = null;

        Bitmap bgMp = null;
        Bitmap bgMp2 = null;
        switch (type) {
        case EMOJI_PIC:
            bgMp2 = BitmapFactory.decodeResource(
                                                 resources, R.drawable.emoji_diy_bg_focus);
            Bitmap delBmp = BitmapFactory.decodeResource(
                                                         resources, R.drawable.emoji_del);
            delDrawable = new BitmapDrawable(resources, delBmp);
            break;
        case EMOJI_DIY:
            bgMp = BitmapFactory.decodeResource(
                                                resources, R.drawable.emoji_diy_bg);
            bgMp2 = BitmapFactory.decodeResource(
                                                 resources, R.drawable.emoji_diy_bg_focus);
            Bitmap gearBmp = BitmapFactory.decodeResource(
                                                          resources,
                                                          R.drawable.emoji_diy_camera);
            cameraDrawable = new BitmapDrawable(resources, gearBmp);

            gearBmp = BitmapFactory.decodeResource(
                                                   resources,
                                                   R.drawable.emoji_diy_setting);
            settingDrawable = new BitmapDrawable(resources, gearBmp);

            gearBmp = BitmapFactory.decodeResource(
                                                   resources,
                                                   R.drawable.emoji_diy_user_guide_camera);
            guideCameraDrawable = new BitmapDrawable(resources, gearBmp);

            gearBmp = BitmapFactory.decodeResource(
                                                   resources,
                                                   R.drawable.emoji_diy_user_guide_arrow);
            guideArrowDrawable = new BitmapDrawable(resources, gearBmp);

            diyHint = resources.getString(R.string.emoji_diy_indicate);
            break;
        case EMOJI_CHAR:
        case EMOJI_GROUPCHAR:
            bgMp2 = BitmapFactory.decodeResource(
                                                 resources, R.drawable.emoji_clip_bkg_focus);
            bgMp = BitmapFactory.decodeResource(
                                                resources, R.drawable.emoji_clip_bkg);
            break;
        case EMOJI_WHALE:
            bgMp2 = BitmapFactory.decodeResource(
                                                 resources, R.drawable.emoji_clip_whalebkg_focus);
            bgMp = BitmapFactory.decodeResource(
                                                resources, R.drawable.emoji_clip_whalebkg);
            break;

        case EMOJI_TOTAL:
            bgMp2 = BitmapFactory.decodeResource(resources, R.drawable.emoji_diy_bg_focus);
            break;
        }
        // Each decoded background becomes a NinePatch built from its own chunk; a null bitmap
        // leaves that patch null.
        if (bgMp != null) {
            if (useBitmapBg) {
                bgMp.extractAlpha();
            }
            byte[] chunk = bgMp.getNinePatchChunk();
            bgPatch = new NinePatch(bgMp, chunk, null);
        }
        if (bgMp2 != null) {
            if (useBitmapBg) {
                bgMp2.extractAlpha();
            }
            byte[] chunk = bgMp2.getNinePatchChunk();
            focusPatch = new NinePatch(bgMp2, chunk, null);
        }
    }


    /**
     * Clears the grid touch and selection, so swipes and pressed backgrounds see nothing selected.
     */
    private void resetTouch() {
        touchX2 = -1;
        touchY2 = -1;
        selectedIndex = -1;
    }


    /**
     * Records a grid touch and updates selectedIndex from it.
     */
    private void setTouchPoint(int x, int y) {
        touchX2 = x;
        touchY2 = y;
        findHoveredItem();
    }


    /**
     * Shifts the touch x by the scroll remainder so it can be compared with slot rects, which are
     * laid out as if the page were unscrolled. If no slot holds the point, selectedIndex keeps its
     * old value.
     */
    private void findHoveredItem() {
        int x = scrollX % gridRect.width() + touchX2;
        int y = touchY2;
        // Tries the buffer loaded with pageIndex first, then the other buffer; the first slot
        // whose rect contains the point wins.
        ItemBuffer page = (curPage.count == pageIndex) ? curPage : nextPage;
        for (ImageSlot slot : page.slots) {
            if (slot == null || slot.rect == null) continue;
            if (slot.rect.contains(x, y)) {
                selectedIndex = slot.index;
                return;
            }
        }
        page = page == curPage ? nextPage : curPage;
        for (ImageSlot slot : page.slots) {
            if (slot == null || slot.rect == null) continue;
            if (slot.rect.contains(x, y)) {
                selectedIndex = slot.index;
                return;
            }
        }
    }


    /**
     * Shrinks the paint's text size in proportion when the measured width is wider than the room,
     * then rounds down one more. Example: size 20, width 150, room 100 gives 20 * 100 / 150 - 1 =
     * 12.33, set as 12.
     */
    private void fitTextSize(
                             int wid,
                             float racRectWidth,
                             Paint paint) {
        if (racRectWidth > wid) {
            float textSize1 = paint.getTextSize() * wid / racRectWidth - 1;
            paint.setTextSize((int) textSize1);
        }
    }


    /**
     * Wraps by a fixed number of characters per line, taken from the average glyph width plus one
     * pixel, without measuring each line. Example: 20 characters measuring 300 px give 16 px each,
     * so a 200 px rect holds 12 per line and the text takes two lines.
     */
    private final void drawWrappedText(
                                       Canvas canvas, String text, Paint paint, Rect rect) {
        if (canvas == null) return;
        paint.setTextAlign(Paint.Align.LEFT);
        int length = text.length();
        float textWidth = paint.measureText(text) / length + 1;
        int dx = (int) textWidth;
        int lineLength = rect.width() / dx;//characters per line
        //baseline offset of the first line
        int py = (int) (paint.getTextSize() * 9f / 10f);
        for (int st = 0; st < length; st += lineLength) {
            int nextoff = st + lineLength;
            if (nextoff > length) {
                nextoff = length;
            }
            String line = text.substring(st, nextoff);
            canvas.drawText(line, rect.left, rect.top + py, paint);
            py += (int) (paint.getTextSize() * 17f / 15f);
        }
    }


    /**
     * Renders one or more newline-separated lines into a bitmap as wide as the widest line once it
     * is fitted to the width. Lines are drawn in black, left-aligned, with line steps of 16/15 of
     * the text size. Returns null for null text, for text whose lines are all empty, or for a size
     * that collapses to zero.
     */
    private Bitmap createTextBitmap(String text, int width, int height) {
        if (text == null) return null;
        String[] lines = text.split("\n", 0);
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSizeBase);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);
        float maxWidth = 0;
        String maxString = null;
        for (String str : lines) {
            float currentWidth = textPaint.measureText(str);
            if (currentWidth > maxWidth) {
                maxWidth = currentWidth;
                maxString = str;
            }
        }
        if (maxString == null) return null;
        // Example: base size 17 and a widest line of 200 px in a 100 px slot give 17 * 100 / 200 -
        // 1 = 7.5, so size 7.
        fitTextSize(width, maxWidth, textPaint);
        int mws=(int)textPaint.measureText(maxString);
        // Switches to bold when fitting cut the widest line to less than half its first width.
        if(maxWidth>mws*2){
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Bitmap height: one line step per line. For example, 3 lines at size 15 give 48 px.
        int h = (int) (textPaint.getTextSize() * lines.length * 16f / 15f);
        Rect rect = new Rect(0, 0, mws + 1, h + 1);

        Bitmap bitmap = null;
        if (rect.width() <= 0 || rect.height() <= 0) return null;
        bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int py = (int) (textPaint.getTextSize() * 9 / 10.f);
        float intPart = mws * textSizeBase / textSizeBase;
        int offsetX = (int) ((rect.width() - intPart) / 2);

        for (String line : lines) {
            canvas.drawText(line, offsetX, py, textPaint);
            py += (int) (textPaint.getTextSize() * 16f / 15f);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bitmap;
    }


    /**
     * Returns null when there is no slot rect or no text; otherwise renders the text sized to the
     * rect.
     */
    private Bitmap renderText(String text, Rect rect) {
        if (rect == null || text == null) {
            return null;
        }
        return createTextBitmap(text, rect.width(), rect.height());
    }


    /**
     * Sets rows and columns per type; EMOJI_WHALE is wider in landscape. Example: EMOJI_PIC is 3
     * by 6, so pageSize is 18.
     */
    private void setGridSize() {
        switch (type) {
        case EMOJI_PIC:
            rowCount = 3;
            colCount = 6;
            break;
        case EMOJI_CHAR:
            rowCount = 3;
            colCount = 4;
            break;
        case EMOJI_GROUPCHAR:
            rowCount = 2;
            colCount = 2;
            break;
        case EMOJI_WHALE:
            if (AppState.isPortrait) {
                rowCount = 2;
                colCount = 2;
            } else {
                rowCount = 2;
                colCount = 3;
            }
            break;
        default:
            rowCount = 2;
            colCount = 4;
        }
        pageSize = rowCount * colCount;
    }


    /**
     * Per-type cell gaps as fractions of the page size, chosen by type and orientation. Example:
     * EMOJI_CHAR in portrait on a 600 by 700 page gives padX 20 and padY 31.
     */
    private void computePadding() {
        padX = 0;
        padY = 0;
        marginX = 0;
        marginY = 0;
        switch (type) {
        case EMOJI_CHAR:
            if (AppState.isPortrait) {
                padX = (int) (pageWidth * 0.034f);
                padY = (int) (pageHeight * 0.045f);
            } else {
                padX = (int) (pageWidth * 0.035f);
                padY = (int) (pageHeight * 0.028f);
            }
            break;
        case EMOJI_GROUPCHAR:
            padX = (int) (pageWidth * 0.05f);
            padY = (int) (pageHeight * 0.05f);
            break;
        case EMOJI_WHALE:
            if (AppState.isPortrait) {
                padX = (int) (pageWidth * 0.06f);
                padY = (int) (pageHeight * 0.07f);
            } else {
                padX = (int) (pageWidth * 0.05f);
                padY = (int) (pageHeight * 0.03f);
            }
            break;
        case EMOJI_DIY:
            if (AppState.isPortrait) {
                padX = (int) (pageWidth * 0.022f);
                padY = padX;
            } else {
                padX = (int) (pageWidth * 0.04f);
                padY = (int) (pageHeight * 0.02f);
            }
            break;
        case EMOJI_TOTAL:
            padX = (int) (pageWidth * 0.03f);
            padY = (int) (pageHeight * 0.03f);
            marginX = (int) (pageWidth * 0.02f);
            marginY = (int) (pageHeight * 0.02f);
            break;
        default:
            if (AppState.isPortrait) {
                padX = (int) (pageWidth * 0.02f);
                padY = padX;
            } else {
                padX = (int) (pageWidth * 0.015f);
                padY = (int) (pageHeight * 0.015f);
            }
        }
    }


    /**
     * Resets to page 0 and gathers the group's items by type, then counts the pages.
     */
    private void loadItems() {
        pageIndex = 0;
        itemCount = 0;
        charItems = null;
        pairItems = null;
        diyFiles = null;
        ImeService_EPD context = imeContext.service;
        switch (type) {
        case EMOJI_PIC:
            itemCount = EmojiLoader.getInstance().getTextCount();
            break;
        case EMOJI_CHAR:
            charItems = EmojiTextTable.readStringTable(
                                                       context, AppStrings.strings[67]);
            break;
        case EMOJI_GROUPCHAR:
            charItems = EmojiTextTable
                .readStringTable(context, AppStrings.strings[59]);
            break;
        case EMOJI_WHALE:
            charItems = EmojiTextTable
                .readStringTable(context, AppStrings.strings[(AppState.sysScale < 1.5f) ? 58 : 57]);
        case EMOJI_DIY:
            diyFiles = AppState.emojiManager.listDiyPackageFiles();
            int dfsize = (diyFiles == null) ? 0 : diyFiles.size();
            itemCount = 2 + dfsize;
            break;
        case EMOJI_TOTAL:
            String str = (String)
                AppState.emojiManager.emojiKeys.get(groupIndex);
            pairItems = AppState.emojiManager.getEmojiPairs(str);
            itemCount = pairItems.length;
            break;
        }

        // A loaded string table replaces any count set above.
        if (charItems != null) {
            itemCount = charItems == null ? 0 : charItems.length;
        }
        // Each PIC page holds one slot fewer, because its last slot is delete. Example: 18 slots
        // and 40 pictures give 17 per page, so 40 / 17 = 2 with a remainder, making 3 pages.
        int size = (type == EmojiType.EMOJI_PIC)
            ? pageSize - 1 : pageSize;
        pageCount = itemCount / size;
        if (itemCount % size != 0) {
            pageCount++;
        }
    }


    /**
     * Order matters: the grid shape sets pageSize, the padding needs the page size, and loadItems
     * needs pageSize to count pages. Both buffers are then built with cell sizes taken from all
     * three.
     */
    private void initPages() {
        releasePages();

        setGridSize();
        computePadding();
        loadItems();

        curPage = new ItemBuffer(pageSize);
        nextPage = new ItemBuffer(pageSize);

        int hpad = padX + marginX;
        int vpad = padY + marginY;
        // Example: grid 600 wide, 6 columns and hpad 12 give 600 / 6 - 24 = 76 px cells.
        cellWidth = gridRect.width() / colCount - (hpad << 1);
        cellHeight = gridRect.height() / rowCount - (vpad << 1);
        initPage(curPage);
        initPage(nextPage);
    }


    /**
     * Gives every slot a fresh rect in row-major order. x moves by one cell plus both gaps and
     * wraps at the last column. Example: left 0, hpad 12, cell 76 puts slot 0 at 12-88 and slot 1
     * at 112-188.
     */
    private void initPage(ItemBuffer page) {
        // Assign the rectangle of each slot
        int hpad = padX + marginX;
        int vpad = padY + marginY;
        int x = gridRect.left + hpad;
        int y = gridRect.top + vpad;
        for (int i = 0; i < pageSize; i++) {
            page.slots[i] = new ImageSlot();
            page.slots[i].rect = new Rect(x, y,
                                          x + cellWidth,
                                          y + cellHeight);
            x += cellWidth + (hpad << 1);
            if (i % colCount == colCount - 1) {
                x = gridRect.left + hpad;
                y += cellHeight + (vpad << 1);
            }
        }
    }


    /**
     * First item offset for a page. PIC pages skip one item per page for the delete slot. DIY page
     * 0 starts at -1 because its slot 0 is the camera. Example: with 8 slots, DIY page 1 starts at
     * file 7.
     */
    private int firstItemOfPage(int pageIndex) {
        int index = 0;
        switch (type) {
        case EMOJI_PIC:
            index = (pageIndex == 0) ? 0 : (pageIndex * (pageSize - 1));
            break;
        case EMOJI_DIY:
            index = pageSize * pageIndex - 1;
            break;
        default:
            index = pageSize * pageIndex;
            break;
        }
        return index;
    }


    /**
     * Fills every slot of a buffer for one page. Fixed icons go into their fixed positions, and
     * real items get bitmaps with their item offset as the slot index. Slots with no item are
     * reset.
     */
    private void loadPage(ItemBuffer page, int index) {
        // The buffer remembers its page number; updatePage, findHoveredItem and drawPage compare
        // it.
        page.count = index;
        Bitmap bmp = null;
        ImageSlot slot = null;
        int offs = firstItemOfPage(index);
        for (int i = 0; i < pageSize; i++, offs++) {
            if (page.slots[i] == null) {
                page.slots[i] = new ImageSlot();
            } else {
                page.slots[i].reset();
            }
            slot = page.slots[i];
            int textOffset = 0;
            switch (type) {
            case EMOJI_PIC:
                // The last slot of each PIC page is delete. Index 983076 has 983040 in its high
                // bits and 36 below, which onSwipe turns into action 36.
                if (i % pageSize == pageSize - 1) {
                    // Delete button always appears in
                    // the bottom right corner
                    slot.drawable = delDrawable;
                    slot.index = 983076;
                    break;
                }
                bmp = EmojiLoader.getInstance().loadBitmap(offs, AppState.selfScale);
                if (bmp != null) {
                    slot.drawable = new BitmapDrawable(resources, bmp);
                    slot.index = offs;
                } else {
                    slot.reset();
                }
                break;
            case EMOJI_CHAR:
            case EMOJI_GROUPCHAR:
            case EMOJI_WHALE:
                // An empty table stops at the first slot, before any text is rendered.
                if (charItems == null || charItems.length == 0) {
                    return;
                }
                slot.text = offs >= charItems.length ? null : charItems[offs];
                if (slot.text != null) {
                    bmp = renderText(slot.text, slot.rect);
                    if (bmp != null) {
                        slot.index = offs;
                        slot.drawable = new BitmapDrawable(resources, bmp);
                    } else {
                        slot.reset();
                    }
                } else {
                    slot.reset();
                }
                // Whale text gets an extra offset of nine fontOS units, which is passed to
                // fitBitmap.
                if (type == EmojiType.EMOJI_WHALE) {
                    textOffset = AppState.fontOS * 9;
                }
                break;
            case EMOJI_DIY:
                // Slot 0 of page 0 is the camera; 983155 decodes in onSwipe to action code 115.
                if (i == 0 && index == 0) {
                    slot.drawable = cameraDrawable;
                    slot.index = 983155;
                    break;
                }
                // The slot whose absolute position equals itemCount - 1 is settings, code 114.
                // Example: three files and 8 slots put the camera in slot 0, files 0-2 in slots
                // 1-3 and settings in slot 4.
                if ((pageSize * index + i) == (itemCount - 1)) {
                    slot.drawable = settingDrawable;
                    slot.index = 983154;
                    break;
                }
                if (offs < diyFiles.size()) {
                    bmp = loadFileBitmap(
                                         ((File) (((Pair) diyFiles.get(offs)).first)).getPath(),
                                         slot.rect);
                    if (bmp != null) {
                        slot.drawable = new BitmapDrawable(resources, bmp);
                        slot.index = offs;
                    } else {
                        slot.reset();
                        }
                } else {
                    slot.reset();
                }
                break;
            case EMOJI_TOTAL:
                if (pairItems == null || pairItems.length == 0) {
                    return;
                }
                if (offs < pairItems.length) {
                    Pair item = pairItems[offs];
                    if (item.second != null) {
                        bmp = loadFileBitmap((String) (item.second), slot.rect);
                        if (bmp != null) {
                            slot.drawable = new BitmapDrawable(resources, bmp);
                            slot.index = offs;
                        } else {
                            slot.reset();
                        }
                    } else {
                        slot.reset();
                    }
                } else {
                    slot.reset();
                }
                break;
            }
            // Each slot, filled or emptied, passes through fitBitmap with the bitmap just loaded
            // (null for fixed icons) and the text offset.
            if (slot != null) {
                slot.fitBitmap(bmp, textOffset);
            }
            // Cleared so the next fixed-icon slot passes null and not the previous item's bitmap.
            bmp = null;
        }
    }


    /**
     * Empties both buffers and marks them with page -1 before dropping them; initPages and clean
     * rely on this.
     */
    private void releasePages() {
        if (curPage != null) {
            curPage.clear();
            curPage.slots = null;
            curPage.count = -1;
        }
        if (nextPage != null) {
            nextPage.clear();
            nextPage.slots = null;
            nextPage.count = -1;
        }
        curPage = null;
        nextPage = null;
    }


    /**
     * Always sets pageIndex from scrollX. Buffers are only shuffled when the flag is set and the
     * current buffer holds another page. Example: buffers hold 0 and 1 and a drag reaches page 1,
     * so they swap and the old buffer loads page 2. Dragging back to 0 swaps them again and
     * reloads the current buffer with page 0.
     */
    private void updatePage(boolean isReaderBrocast) {
        pageIndex = scrollX / gridRect.width();
        if (!isReaderBrocast || curPage.count == pageIndex) {
            return;
        }
        if (pageIndex > curPage.count) {
            ItemBuffer temp = curPage;
            curPage = nextPage;
            nextPage = temp;
            if (pageIndex < pageCount - 1) {
                loadPage(nextPage, pageIndex + 1);
            }
        } else {
            ItemBuffer temp = nextPage;
            nextPage = curPage;
            curPage = temp;
            if (pageIndex >= 0) {
                loadPage(curPage, pageIndex);
            }
        }
    }


    /**
     * Paints the bar background under the whole bar row, the pressed patch over the back button
     * while it is touched, then the centred white back label.
     */
    private void drawBackButton(Canvas canvas) {
        if (backRect == null || canvas == null) {
            return;
        }
        Rect rect = new Rect(barRect.left, barRect.top, backRect.right, backRect.bottom);
        // REPLACE drops earlier clipping, because each overlay step sets its own clip.
        canvas.clipRect(rect, Region.Op.REPLACE);
        if (bottomBtnPatch != null) {
            bottomBtnPatch.draw(canvas, rect);
        }
        if (backRect.contains(touchX, touchY) && selectedPatch != null) {
            selectedPatch.draw(canvas, backRect);
        }
        if (TextUtils.isEmpty(backText)) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSizeBase);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        int width = (int) paint.measureText(backText);
        fitTextSize(backRect.width() - (AppState.fontOS << 1), width, paint);
        int x = backRect.centerX();
        // Centres the baseline by the text size, then lifts it by fontOS. Example: a 155 px button
        // with size 17 puts the baseline 86 px below its top, less fontOS.
        int y = (backRect.height() + (int) paint.getTextSize()) / 2 + backRect.top;
        y -= AppState.fontOS;
        canvas.drawText(backText, x, y, paint);
    }


    /**
     * Paints the handle image into handleRect after the base board draw, so it sits on top.
     */
    private void drawHandle(Canvas canvas) {
        if (handleRect == null || addBkgDrawable == null || canvas == null) {
            return;
        }
        addBkgDrawable.setBounds(handleRect);
        addBkgDrawable.draw(canvas);
    }


    private void drawCandidateMask(Canvas canvas) {
        if (!PrefConfig.feature32Enabled || canvas == null) {
            return;
        }
        // This restore pairs with the save that drawOverlay makes only when feature32Enabled is set.
        canvas.restore();
        // Dims everything from the top of the panel to the bar's bottom, more strongly in plain
        // style.
        canvas.clipRect(new Rect(candLeft, 0, candRight, barRect.bottom), Region.Op.REPLACE);
        if (plainStyle) {
            canvas.drawColor(0x7F000000);
        } else {
            canvas.drawColor(0x55000000);
        }
    }


    /**
     * Sizes the label so the text fits by character count and strip height, then draws it centred,
     * fontOS + 2 above the strip bottom.
     */
    private void drawSubmitLabel(Canvas canvas) {
        if (submitText == null || labelRect == null || canvas == null) {
            return;
        }
        canvas.clipRect(labelRect, Region.Op.REPLACE);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);

        // Example: a 600 by 65 strip with 20 characters gives min(30, 65) = 30, less fontOS.
        int height = Math.min(labelRect.width() / submitText.length(), labelRect.height());
        height -= AppState.fontOS;
        // For that one style, the height is doubled before subtracting fontOS and then capped at
        // the strip height.
        if (AppStrings.strings[73].equals(AppState.styleName)){
            height = Math.min(labelRect.width() / submitText.length(), labelRect.height())*2;
            height -= AppState.fontOS;
            if (height>labelRect.height())
                height=labelRect.height();
        }
        paint.setTextSize(height);
        int fullWidth = (int) paint.measureText(submitText);

        int x = labelRect.left + ((labelRect.width() - fullWidth) >> 1);
        int y = labelRect.bottom - AppState.fontOS - 2;
        canvas.drawText(submitText, x, y, paint);
    }


    /**
     * Covers the dot, grid and label strips: first the board bitmap if there is one, then a fill
     * in bgColor, which is translucent in themed mode.
     */
    private void drawBottomBar(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Bitmap bitmap = getBackgroundBitmap((byte) 1);
        int left = hintRect.left;
        int top = hintRect.top;
        int right = hintRect.right;
        int bottom = labelRect.bottom;
        if (bitmap != null) {
            BitmapDrawable bgDrawable = new BitmapDrawable(resources, bitmap);
            bgDrawable.setBounds(left, top, right, bottom);
            bgDrawable.draw(canvas);
        }
        paint.setColor(bgColor);
        canvas.drawRect(left, top, right, bottom, paint);
    }


    /**
     * Draws one dot per page, centred in the dot strip, and highlights the current page.
     */
    private void drawPageIndicator(Canvas canvas) {
        if (pageCount <= 1) {
            return;
        }
        int page = getCurrentPage();
        int count = pageCount;
        // EMOJI_CHAR uses one dot for two pages. Example: 4 pages give 2 dots, and page 3 lights
        // dot 1.
        if (type == EmojiType.EMOJI_CHAR) {
            count >>= 1;
            page >>= 1;
        }
        // Row width: hintWidth 6 and gap 10 with 3 dots give 3 * 16 - 10 = 38 px.
        int width = (hintWidth + hintGap) * count - hintGap;
        int left = hintRect.left + ((hintRect.width() - width) >> 1);
        int top = hintRect.bottom - hintWidth - AppState.fontOS;
        for (int i = 0; i < count; ++i) {
            if (page == i) {
                selectedHint.setBounds(
                                       left, top,
                                       left + hintWidth,
                                       top + hintWidth);
                selectedHint.draw(canvas);
            } else {
                unselectedHint.setBounds(
                                         left, top,
                                         left + hintWidth,
                                         top + hintWidth);
                unselectedHint.draw(canvas);
            }
            left += hintWidth + hintGap;
        }
    }


    /**
     * Computes an item's background rect from its slot rect, shifted by the scroll offset and
     * widened by the margin, then paints the pressed or normal patch. Returns the rect so drawPage
     * can fit the image inside it, or null when there is no slot rect.
     */
    private Rect drawItemBackground(
                                    Canvas canvas, ImageSlot slot, int xoffs) {
        if (slot == null || slot.rect == null) {
            return null;
        }
        Rect rect = new Rect(slot.rect);
        rect.offset(-xoffs, 0);
        rect.left -= marginX;
        rect.right += marginX;
        rect.top -= marginY;
        rect.bottom += marginY;
        // DIY fixed icons have codes far above itemCount; their background is inset by four fontOS
        // units in portrait, and by two vertically and four horizontally in landscape.
        if (type == EmojiType.EMOJI_DIY && slot.index > itemCount) {
            if (AppState.isPortrait) {
                int dx = AppState.fontOS << 2;
                rect.left += dx;
                rect.right -= dx;
                rect.top += dx;
                rect.bottom -= dx;
            } else {
                int dy = (AppState.fontOS << 1);
                rect.top += dy;
                rect.bottom -= dy;
                int dx = dy << 1;
                rect.left += dx;
                rect.right -= dx;
            }
        }
        // The pressed patch needs showPress on, a matching selection and no guide on screen.
        if (PrefConfig.showPress && (selectedIndex > -1)
            && slot.index == selectedIndex && !guideShown) {
            if (focusPatch != null) {
                focusPatch.draw(canvas, rect);
            }
        } else if (bgPatch != null
                   && (type != EmojiType.EMOJI_DIY || slot.index >= itemCount
                       || slot.index >= itemCount)) {
            // Other types get the normal patch on every item; for DIY, only slots with an index at
            // or above itemCount do.
            bgPatch.draw(canvas, rect);
        }
        return rect;
    }


    /**
     * Draws one buffer shifted left by offsetX. At rest (offset 0 or one full page), only the
     * buffer holding targetScroll / pageWidth is drawn, at offset 0; any other buffer with a zero
     * offset is skipped.
     */
    private void drawPage(Canvas canvas, ItemBuffer page, int offsetX) {
        //如果offsetX不为０,并且不等于整页的宽度，说明不是滑动翻页
        if (offsetX != 0 && Math.abs(offsetX) != pageWidth) {
            ;
        } else {
            // Java division truncates toward zero, so the -1 set on group change gives page 0
            // here.
            int page_total = targetScroll / pageWidth;
            if (page.count == page_total) {
                //如果是最正常的一页，并且是整页，则不需要scrollX
                if (offsetX != 0) {
                    offsetX = 0;
                }
            } else {
                //不是要显示的页面，也不在过渡状态，则不显示
                if (offsetX == 0) {
                    return;
                }
            }
        }

        Rect rect;
        for (int i = 0; i < pageSize; i++) {
            if (page.slots[i] == null || page.slots[i].drawable == null) {
                continue;
            }
            ImageSlot slot = page.slots[i];
            if (slot.rect == null) {
                continue;
            }
            // Works on a copy of drawRect so the shift does not change the slot.
            rect = new Rect(slot.drawRect);
            rect.offset(-offsetX, 0);
            // Whale items are moved left by three fontOS units and up by half a unit.
            if (type == EmojiType.EMOJI_WHALE) {
                rect.offset(-(AppState.fontOS * 3), -(AppState.fontOS >> 1));
            }
            // Skips slots lying wholly outside the candidate area.
            if (rect.right < candLeft || rect.left > candRight) {
                continue;
            }

            Rect cbgRect = drawItemBackground(canvas, slot, offsetX);
            BitmapDrawable drawable = slot.drawable;
            if (drawable != null) {
                // Scales a too-large image down to fit its background, keeping the aspect ratio
                // and centring it. Example: a 100 by 50 image on an 80 by 80 background gives a
                // ratio of 0.8, so 80 by 40, moved 10 right and 5 down.
                if (cbgRect != null
                    && (cbgRect.height() < rect.height()
                        || cbgRect.width() < rect.width())) {
                    //fit in the background if the image is bigger
                    float cw = cbgRect.width();
                    float ch = cbgRect.height();
                    float w = rect.width();
                    float h = rect.height();
                    float ratio = Math.min(cw / w,ch / h);

                    int adjacentW = (int) (w * ratio);
                    int adjacentH = (int) (ratio * h);

                    rect.left += (w - adjacentW) / 2f;
                    rect.right = rect.left + adjacentW;
                    rect.top += (h - adjacentH) / 2f;
                    rect.bottom = rect.top + adjacentH;
                }
                drawable.setBounds(rect);
                drawable.draw(canvas);

                // Pressing delete, when no repeat is armed, starts the long-press timer.
                if (slot.index == 983076) {
                    if (selectedIndex == slot.index && handler == null) {
                        scheduleHelp();
                    }
                }
            }
        }
    }


    /**
     * Draws the current buffer at the scroll remainder and the next buffer one page to its right,
     * then advances the snap animation by one frame.
     */
    private void drawPageGrid(Canvas canvas) {
        if (curPage == null || nextPage == null || canvas == null) {
            return;
        }
        int offsetX = scrollX % gridRect.width();
        drawPage(canvas, curPage, offsetX);
        // The last page has no follower to draw.
        if (curPage.count != pageCount - 1) {
            drawPage(canvas, nextPage, offsetX - gridRect.width());
        }
        if (animating && scrollSteps != null) {
            // Stops after reaching the target or using all eight frames; otherwise jumps to the
            // next precomputed position and asks for another frame.
            if (!(scrollX != targetScroll && animStep < 8)) {
                animating = false;
                animStep = 0;
                scrollSteps = null;
                // Only recomputes pageIndex; the buffers were already arranged during the drag.
                updatePage(false);
            } else {
                scrollX = (int) scrollSteps[animStep];
                animStep++;
                imeContext.update();
            }
        }
    }


    /**
     * The dots draw first without a grid clip, then the grid is clipped to its strip.
     */
    private void drawPanel(Canvas canvas) {
        if (hintRect != null && canvas != null) {
            drawPageIndicator(canvas);
        }
        if (gridRect != null && canvas != null) {
            canvas.clipRect(gridRect, Region.Op.REPLACE);
            drawPageGrid(canvas);
        }
    }


    /**
     * On the first DIY visit, marks flag 2173 and dims the panel. It then draws a camera hint over
     * slot 0, an arrow beside it and the wrapped hint text. On later visits it only clears
     * guideShown.
     */
    private void drawDiyGuide(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        guideShown = false;
        if (type != EmojiType.EMOJI_DIY) {
            return;
        }
        if (AppState.prefs.getFlag(2173)) {
            return;
        }
        AppState.prefs.setFlag(2173, true);
        guideShown = true;
        canvas.clipRect(
                        hintRect.left, hintRect.top,
                        hintRect.right, barRect.bottom,
                        Region.Op.REPLACE);
        canvas.drawColor(0x8E000000);
        // The dimming is kept even if there is no first slot to point at.
        if (curPage == null || curPage.slots[0] == null) {
            return;
        }
        // Uses the same inset as the DIY fixed-icon backgrounds, so the guide covers the camera
        // exactly.
        Rect rect = new Rect(curPage.slots[0].rect);
        if (AppState.isPortrait) {
            int dx = AppState.fontOS << 2;
            rect.left += dx;
            rect.right -= dx;
            rect.top += dx;
            rect.bottom -= dx;
        } else {
            int dy = (AppState.fontOS << 1);
            rect.top += dy;
            rect.bottom -= dy;
            int dx = dy << 1;
            rect.left += dx;
            rect.right -= dx;
        }

        guideCameraDrawable.setBounds(rect);
        guideCameraDrawable.draw(canvas);
        // The arrow starts one icon height lower and almost one icon width to the right.
        int dx = rect.width() - (AppState.fontOS << 1);
        int dy = rect.height();
        rect.offset(dx, dy);
        guideArrowDrawable.setBounds(rect);
        guideArrowDrawable.draw(canvas);
        if (diyHint != null) {
            paint.setColor(0xFFFFFAE9);
            // Text size in dips: boardPer 100 gives 15 dp; integer division rounds down.
            paint.setTextSize(
                              TypedValue.applyDimension(
                                                        TypedValue.COMPLEX_UNIT_DIP,
                                                        (AppState.boardPer * 15) / 100,
                                                        resources
                                                        .getDisplayMetrics()));
            // The text block starts one more step down and right and runs to the grid's right edge
            // and the bar's bottom.
            rect.offset(dx, dy);
            rect.right = gridRect.right - AppState.fontOS;
            rect.bottom = barRect.bottom - AppState.fontOS;
            drawWrappedText(canvas, diyHint, paint, rect);
        }
    }


    /**
     * Returns null for a missing or empty target rect. Otherwise reads the path from the shared
     * LRU cache and decodes the file and stores it on a miss. The bitmap is not scaled to the
     * rect.
     */
    private final Bitmap loadFileBitmap(String path, Rect rect) {
        if (rect == null || rect.width() == 0 || rect.height() == 0) {
            return null;
        }
        Bitmap bmp = BitmapLruCache.getInstance().get(path);
        if (bmp == null) {
            bmp = BitmapFactory.decodeFile(path);
            BitmapLruCache.getInstance().put(path, bmp);
        }
        return bmp;
    }


    /**
     * Sets the label text for the group at keyIndex. Groups with keys longer than one character
     * get the group text, the DIY key gets the link text, and others get none.
     */
    private void updateSubmitText(int keyIndex) {
        submitText = null;
        Context context = imeContext.service;

        int status = -1;
        if(AppState.emojiManager!=null){
            status=AppState.emojiManager.getStatus(AppState.userDataDir);
        }
        // In the apps of classes 5 and 2 the submit label is hidden.
        if((status==5)||(status==2)){
            submitText = null;
            return;
        }
        String key = (String)
                     AppState.emojiManager.emojiKeys.get(keyIndex);
        if (key.length() > 1) {
            submitText = context.getString(R.string.emoji_pic_submit_chargroup);
            return;
        }
        // A one-character key is compared with the DIY type's ordinal as a string.
        if (key.equals(String.valueOf(EmojiType.EMOJI_DIY.ordinal()))) {
            submitText = context.getString(R.string.emoji_pic_submit_link);
            return;
        }
        submitText = null;
    }


    /**
     * Loads colours and images, loads the symbol groups and hands them to the label bar, then
     * turns on swipe handling.
     */
    @Override
    protected final void onInitExtra() {
        loadResources();
        predictor.loadSymbolChoices();
        setListItems(predictor.choices);
        swipeEnabled = true;
    }


    /**
     * Drops resources, images, items and pages, and stops the repeat. The static patches are set
     * to null too, so the next panel decodes them again.
     */
    @Override
    public void clean() {
        super.clean();
        resources = null;
        hintRect = null;
        gridRect = null;
        labelRect = null;
        barRect = null;
        selectedHint = null;
        unselectedHint = null;
        settingDrawable = null;
        addBkgDrawable = null;
        paint = null;
        bottomBtnPatch = null;
        selectedPatch = null;
        releasePages();
        scrollSteps = null;
        bgPatch = null;
        focusPatch = null;

        charItems = null;
        pairItems = null;
        diyFiles = null;

        submitText = null;
        backText = null;

        guideCameraDrawable = null;
        guideArrowDrawable = null;
        diyHint = null;

        cancelHelp();
        // The cache is shared, so this empties it for every user, not just this panel.
        BitmapLruCache.clearCache();
        if (candidateList2 != null && candidateList2 instanceof EmojiLabelBar) {
            ((EmojiLabelBar) candidateList2).clean();
        }
        guideShown = false;
    }

    /**
     * A touch in the grid starts a slide and records the hovered item; touches in the dot or label
     * strips also start one.
     */
    @Override
    public boolean isSlideStart(int x, int y) {
        boolean ret = false;

        if (gridRect != null) {
            ret = gridRect.contains(x, y);
            if (ret) {
                setTouchPoint(x, y);
                return ret;
            }
        }
        if (hintRect != null)
            ret = hintRect.contains(x, y);
        if (!ret && labelRect != null) {
            ret = labelRect.contains(x, y);
        }

        return ret;
    }


    /**
     * Stops any repeat first. A tap on the back button just refreshes. Otherwise the touch is
     * cleared, and a drag from the label bar may open the delete dialog. A drag that moved the
     * grid snaps to a page edge.
     */
    @Override
    protected void onRelease() {
        cancelHelp();
        if (candidateTouching || !handleBackTap()) {
            resetTouch();
            candidateList2.setCenterTouch(false);
            if (candidateList2 instanceof EmojiLabelBar && ((EmojiLabelBar) candidateList2).endDrag()) {
                showDeleteDialog();
            } else if (!hasScrolled || scrollX == lastScrollX) {
                animating = false;
            } else {
                hasScrolled = false;
                // Snaps only when resting between pages, in the direction of the last move.
                // Example: width 600, page 0, scrollX 250 moving right gives target 600.
                if (scrollX % gridRect.width() > 0) {
                    if (scrollX > lastScrollX) {
                        targetScroll = (pageIndex + 1) * gridRect.width();
                    } else {
                        targetScroll = pageIndex * gridRect.width();
                    }
                    animStep = 0;
                    startScrollAnimation();
                }
            }
            return ;
        }
        imeContext.update();
    }


    /**
     * Acts on the selected slot by type, counts usage, then closes through action 4 and refreshes.
     * It is ignored while the guide is on screen or when nothing is selected.
     */
    @Override
    protected void onSwipe(int xSpeed, int ySpeed) {
        if (type == null || guideShown) {
            return;
        }
        if (selectedIndex <= -1) {
            return;
        }
        ImeService_EPD context = imeContext.service;
        switch (type) {
        case EMOJI_PIC:
            int idx=EmojiLoader.getInstance().getTextCount();
            // Indices below the text count are pictures and commit their text.
            if (selectedIndex < idx) {
                String str = EmojiLoader.getInstance().getText(selectedIndex,(byte)1);
                AppState.imageSent = true;
                imeContext.commitValue(str);
                AppState.prefs.addCount((short) 302);
            } else if ((selectedIndex & 0xFF0000) == 983040) {
                int keyCode = selectedIndex & 0xFFFF;
                // Delete is skipped once the repeat has fired, so lifting after a long press does
                // not delete twice.
                if (keyCode != 36 || !helpPending) {
                    imeContext.dispatchAction(keyCode);
                    cancelHelp();
                }
            }
            // Returns before action 4, so the panel stays open after a picture emoji.
            return;
        case EMOJI_CHAR:
        case EMOJI_GROUPCHAR:
        case EMOJI_WHALE:
            if (selectedIndex < charItems.length) {
                String str = charItems[selectedIndex];
                imeContext.commitString(str);
                if (type == EmojiType.EMOJI_CHAR) {
                    AppState.prefs.addCount((short) 318);
                } else if (type == EmojiType.EMOJI_GROUPCHAR) {
                    AppState.prefs.addCount((short) 310);
                } else {
                    AppState.prefs.addCount((short) 306);
                }
            }
            break;
        case EMOJI_DIY:
            // A real DIY file commits its gif code wrapped in parentheses.
            if (diyFiles != null && selectedIndex < diyFiles.size()) {
                String gifCode = AppState.emojiManager.getGifCodeFromFile(
                                                                          diyFiles, selectedIndex, AppState.userDataDir);
                if (gifCode != null) {
                    gifCode = "(" + gifCode + ")";
                    imeContext.commitString(gifCode);
                }
                AppState.prefs.addCount((short) 314);
            } else if (!EmojiManager.isSdcardMounted()) {
                Toast.makeText(context,
                               R.string.sdcard_removed,
                               Toast.LENGTH_SHORT).show();
                return;
            } else {
                boolean isPluginFinished = (PluginManager.getInstance() == null)
                        ? false
                        : PluginManager.getInstance().hasPlugin("com.baidu.input.plugin.kit.emojidiy");
                if (!isPluginFinished) {
                    showDiyPlugin(imeContext.service.keyboardView);
                    return;
                }
                if (AppState.imeService != null && AppState.imeService.isMmEdit()) {
                    Toast.makeText(
                                   context, R.string.plugin_multimedia_menu_click, Toast.LENGTH_SHORT)
                        .show();
                    return;
                }
                if (AppState.imeService != null) {
                    AppState.imeService.hideSoft(true);
                }

                // Code 115 (camera) clears flag 2174, registers the DIY receiver and opens the
                // plugin; code 114 (settings) launches action 44.
                if ((selectedIndex & 0xFF0000) == 983040) {
                    int keyCode = selectedIndex & 0xFFFF;
                    if (keyCode == 115) {
                        AppState.prefs.setFlag(2174, false);
                        if (AppState.imeService != null) {
                            AppState.imeService.registerDiyRec();
                        }

                        PluginManager.getInstance().startPluginActivity("com.baidu.input.plugin.kit.emojidiy");
                    } else if (keyCode == 114) {
                        ImeIntentFactory.launchAction(
                                                      context, (byte) 44, null);
                    }
                }
            }
            break;
        case EMOJI_TOTAL:
            if (selectedIndex < pairItems.length) {
                // Commits the chosen pair as a candidate flagged 8, carrying the group key and the
                // item offset.
                CoreString coreStr = new CoreString();
                coreStr.setFlag((short) 8);
                coreStr.value = (String)
                                AppState.emojiManager.emojiKeys.get(groupIndex);
                coreStr.index = selectedIndex;
                imeContext.commitCandidate(coreStr);
            }
            break;
        }
        imeContext.dispatchAction(4);
        imeContext.update();
    }


    /**
     * With auto update disabled, launches action 37 and installs a popup listener; otherwise shows
     * the plugin detail hint over the keyboard view.
     */
    public final void showDiyPlugin(View view) {
        if (AppState.isAutoUpDisabled()) {
            ImeIntentFactory.launchAction(imeContext.service , (byte) 37,"30");
            ImeUserExperienceActivity.keyHandHost = new EmojiDiyPopupListener(this);
        } else {
            AppState.editor.setPopupHandler (
                                                  new PluginDetailHint (
                                                                        AppState.editor,
                                                                        new PluginItem ("com.baidu.input.plugin.kit.emojidiy")));
            AppState.editor.show (imeContext.service.keyboardView);
        }
    }


    /**
     * Rebuilds the layout. The first time, it also selects the stored group and loads pages;
     * later, it clamps the stored index at 0, saves it back and refreshes the label text. It then
     * loads the label bar's images.
     */
    @Override
    public void init() {
        super.init();
        layoutRects();
        // layoutRects made a new label bar: it gets the groups onInitExtra loaded.
        setListItems(predictor.choices);
        if (curPage == null || nextPage == null) {
            onCandidateSelected(AppState.prefs.getData(1702));
        } else {
            int index = AppState.prefs.getData(1702);
            if (index < 0) {
                index = 0;
            }
            AppState.prefs.setData(1702, index);
            updateSubmitText(index);
        }
        if (!(candidateList2 instanceof EmojiLabelBar)) {
            return;
        }
        ((EmojiLabelBar) candidateList2).loadBitmaps();
    }


    /**
     * Paints the board skin's layer 3 when the skin has a height and reports a height of 0.
     */
    @Override
    public final int getKeyLayoutHeight(
                                  Canvas canvas, Paint paint, Rect area, boolean capsUpper) {
        if (BoardSkin.boardH > 0) {
            BoardSkin.drawAt(canvas, paint, 0, (byte) 3);
        }
        return 0;
    }


    @Override
    public void draw(Canvas canvas, Paint paint, int i) {
        super.draw(canvas, paint, i);
        drawHandle(canvas);
    }


    /**
     * Order matters: each step clips with REPLACE. The guide and the mask come last so they dim
     * everything painted before them, and the mask's restore pairs with the save made here.
     */
    @Override
    protected void drawOverlay(Canvas canvas, int i) {
        // the saved state is restored by drawCandidateMask
        if (PrefConfig.feature32Enabled) {
            canvas.save();
        }
        getKeyLayoutHeight(canvas, null, null, false);
        drawBottomBar(canvas);
        drawPanel(canvas);
        drawSubmitLabel(canvas);
        drawBackButton(canvas);
        releaseCenterTouch();
        drawDiyGuide(canvas);
        drawCandidateMask(canvas);
    }


    /**
     * Returns 0 when no item is selected and the touch is not on the back button, else -1.
     */
    @Override
    protected int getCurrentKeyIndex() {
        if (selectedIndex < 0
            && (backRect == null || !backRect.contains(
                                                       touchX, touchY))) {
            return 0;
        }
        return -1;
    }


    /**
     * When an item is selected, marks the key event with state 983160.
     */
    @Override
    protected void prepareKeyEvent() {
        if (selectedIndex > -1) {
            keyEvent.keyState = 983160;
        }
    }


    /**
     * Clamps the index into the group list, saves it and shows it in the label bar. It then resets
     * scroll and touch and picks the type from the group key. Finally it reloads images and both
     * page buffers.
     */
    @Override
    public void onCandidateSelected(int index) {
        if (index >= AppState.emojiManager.emojiKeys.size()) {
            index = AppState.emojiManager.emojiKeys.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        candidateList2.setSelectedIndex(index);
        AppState.prefs.setData(1702, index);

        targetScroll = -1;
        scrollX = 0;
        cancelScrollAnimation();
        groupIndex = index;
        resetTouch();
        String str = (String) AppState.emojiManager.emojiKeys.get(index);
        // An empty or multi-character key means EMOJI_TOTAL; a single digit is the enum ordinal,
        // so "3" selects values()[3].
        if (TextUtils.isEmpty(str) || str.length() > 1) {
            type = EmojiType.EMOJI_TOTAL;
        } else {
            int emojiKey = Integer.valueOf(str).intValue();
            type = EmojiType.values()[emojiKey];
        }
        // Drawables load before initPages and loadPage, which place them; initPages resets
        // pageIndex to 0 before the two loads.
        updateSubmitText(index);
        loadDrawables();
        initPages();
        loadPage(curPage, pageIndex);
        loadPage(nextPage, pageIndex + 1);
        guideShown = false;
        cancelHelp();
    }


    /**
     * Moves the scroll by the finger's horizontal step, clamps it to the page range and updates
     * the buffers. Ignored while the guide is shown.
     */
    @Override
    protected void onDragKey(int x, int y, int old_x, int old_y) {
        if (guideShown) {
            return;
        }
        lastScrollX = scrollX;
        scrollX += x - old_x;
        if (scrollX < 0)
            scrollX = 0;
        // Example: width 600 and 3 pages cap scrollX at 1200.
        if (scrollX >= (pageCount - 1) * gridRect.width()) {
            scrollX = (pageCount - 1) * gridRect.width();
        }

        cancelScrollAnimation();
        animating = true;
        hasScrolled = true;
        updatePage(true);
    }


    /**
     * When not already on DIY, jumps to the DIY group if the list has one.
     */
    public final void refreshGroup() {
        if (type == EmojiType.EMOJI_DIY) {
            return;
        }
        int index = AppState.emojiManager.findDiyIndex();
        if (index >= 0) {
            onCandidateSelected(index);
        }
    }


    /**
     * Fires the delete action, marks the press as repeated and re-arms itself for 63 ms.
     */
    @Override
    public void run() {
        imeContext.dispatchAction(36);
        helpPending = true;
        scheduleTick();
    }
}
