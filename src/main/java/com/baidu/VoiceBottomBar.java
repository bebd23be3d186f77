/*
 * A popup panel over the soft keyboard that shows a pending voice-input result, with a hint line
 * above it and two buttons below it, insert and cancel. measureHeight sets availableHeight and
 * arrowUp, which initBounds reads to lay out the buttons and text inside contentRect, so it has to
 * run before initBounds. onDraw paints only from those rects. A touch down stores the hit region
 * in touchedButton, and a touch up acts on it: it commits or clears the session tracker's pending
 * items and dismisses the editor popup, hides the keyboard, or launches an action with the pending
 * text.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;
import com.baidu.util.GraphicsLibrary;

import java.io.IOException;

public final class VoiceBottomBar extends BasePopupPanel {
    /**
     * Values of touchedButton, one for each region a touch can land in.
     */
    private static final byte NO_CHOOSE = 0;
    private static final byte CHOOSE_INSERT = 1;
    private static final byte CHOOSE_CANCEL = 2;
    private static final byte CHOOSE_EXCLUDE = 3;
    private static final byte CHOOSE_TEXT = 4;

    private Paint paint;
    private NinePatch buttonNormal;
    private NinePatch buttonPressed;

    private String cancelLabel;
    private Rect cancelBounds;

    private TextSource voiceConfig;
    private TextItem resultText;
    private TextItem hintText;

    private Rect textBounds;
    private int textColor;
    private int textSize;

    private String pendingText;
    private String insertLabel;
    private Rect insertBounds; // 插入键的RECT信息.
    private int buttonWidth;
    private int buttonHeight;
    private int margin2;
    /**
     * Set on touch down, read on touch up to choose the action and in onDraw to pick the pressed
     * button image; it keeps its value until the next touch down.
     */
    private byte touchedButton = NO_CHOOSE;

    /**
     * Optional region supplied by setExcludeRect; while null, no touch maps to CHOOSE_EXCLUDE.
     */
    private Rect excludeRect; // 点击此区域时隐藏软键盘
    /**
     * measureHeight fills both; initBounds compares availableHeight against the content height.
     */
    private int availableHeight, popupHeight;

    public VoiceBottomBar(EditorPopup editor) {
        super(editor);
        // Content, title and pending text are fetched from the tracker's inserter once, here, and
        // reused by layout, drawing and the text action.
        voiceConfig = AppState.imeService.sessionTracker.getInserter();
        resultText = voiceConfig.getContent();
        hintText = voiceConfig.getTitle();
        pendingText = voiceConfig.getText();
    }

    @Override
    public boolean canShow() {
        return true;
    }

    /*
     * ***************************************************************************
     * BasePopupPanel 基类所定义的方法和属性实现,申明部分全部在其基类中
     * ***************************************************************************
     */
    @Override
    protected final void loadConfig() {
        // Centres a span of 286 (portrait) or 370 (landscape) scaled units; e.g. screenW 720,
        // selfScale 1.5, portrait: 286*1.5=429, (720-429)>>1=145.
        margin = AppState.isPortrait ? 286 : 370;
        margin *= AppState.selfScale;
        margin = (AppState.screenW - margin) >> 1; // 左右边距

        buttonWidth = (int) (104 * AppState.selfScale);
        buttonHeight = (int) (36 * AppState.selfScale);
        margin2 = (int) (10 * AppState.selfScale); // 按钮之间的左右间距,也是距离底边的间距
    }

    /**
     * Load Resource
     */
    @Override
    protected final void loadResources() {
        textColor = 0xFFFAFAFA;
        if (PrefConfig.feature32Enabled)
            GraphicsLibrary.changeToNightMode(textColor);

        Bitmap buttonNormalBmp = BitmapFactory.decodeResource(imeService
                .getResources(), R.drawable.voice_bottom_btn);
        // Built from the bitmap's nine-patch chunk, so the button image stretches to whatever rect
        // it is drawn into.
        buttonNormal = new NinePatch(buttonNormalBmp,
                buttonNormalBmp.getNinePatchChunk(), null);
        Bitmap buttonPressedBmp = BitmapFactory.decodeResource(imeService
                .getResources(), R.drawable.voice_bottom_btn_pressed);
        buttonPressed = new NinePatch(buttonPressedBmp,
                buttonPressedBmp.getNinePatchChunk(), null);

        insertLabel = imeService.getString(R.string.bt_insert);
        cancelLabel = imeService.getString(R.string.bt_cancel);

        textSize = (int) (16 * AppState.selfScale);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** 初始化所有BOUNDS */
    @Override
    protected final void initBounds() {
        // 可用高度不足时压缩面板高度,按钮改为靠左右两边摆放
        boolean roomLow = contentRect.height() > availableHeight;
        // Compression applies only when the arrow points up; the bottom is then clipped so the
        // panel fits availableHeight, and roomLow switches the buttons to the edges.
        if ((roomLow) && arrowUp) {
            contentRect.bottom = contentRect.top + availableHeight;
        } else {
            roomLow = false;
        }

        contentRect.left = AppState.candL;
        contentRect.right = AppState.candR;

        insertBounds = new Rect();
        cancelBounds = new Rect();
        textBounds = new Rect();

        // 两个按钮居中，从而控制他们的左边距-左侧的按钮left在四分位！
        if (roomLow) {
            insertBounds.left = contentRect.left + margin2;
            insertBounds.right = insertBounds.left + buttonWidth;
        } else {
            // Insert is centred on the one-quarter mark and cancel, shifted by half the width, on
            // the three-quarter mark; e.g. left 0, width 800, buttonWidth 156: insert left
            // 200-78=122, cancel left 522.
            insertBounds.left = contentRect.left + (contentRect.width() >> 2)
                    - (buttonWidth >> 1);
            insertBounds.right = insertBounds.left + buttonWidth;
        }

        // Both buttons share top and bottom, sitting margin2 above the panel's bottom edge.
        insertBounds.bottom = contentRect.bottom - margin2;
        insertBounds.top = insertBounds.bottom - buttonHeight;

        cancelBounds.set(insertBounds);

        if (roomLow) {
            cancelBounds.right = contentRect.right - margin2;
            cancelBounds.left = cancelBounds.right - buttonWidth;
        } else {
            cancelBounds.left += contentRect.width() >> 1;
            cancelBounds.right = cancelBounds.left + buttonWidth;
        }

        int width = (int) (paint.measureText(resultText.getContent()));
        // When the hint begins with '是', the result is cut to its first line and, if still too
        // wide, shortened with an ellipsis; a line break at index 0 leaves the text as is.
        if (hintText.getContent() != null && hintText.getContent().length() > 0
                && hintText.getContent().charAt(0) == '是') {
            int index = resultText.getContent().indexOf("\n");
            if (index > 0) {
                resultText.setContent(resultText.getContent()
                        .substring(0, index));
            } else if (index == -1) {
                index = resultText.getContent().indexOf("\r\n");
                if (index > 0)
                    resultText.setContent(resultText.getContent().substring(0,
                            index));
            }

            width = (int) (paint.measureText(resultText.getContent()));
            int rmwidth = (int) (paint.measureText("..."));
            if (width >= contentRect.width() - rmwidth) {
                // Character count is estimated from the width of one wide CJK glyph; e.g. width
                // 800, textSize 24, "..." 30, glyph 24: (800-48-30)/24 = 30 characters kept.
                int num = (int) ((contentRect.width() - (textSize << 1) - rmwidth) / paint
                        .measureText(String.valueOf('田')));
                resultText.setContent(resultText.getContent().substring(0, num)
                        + "...");
            }
        }

        // Half the measured width gives a text box centred on contentRect.centerX; a zero width
        // makes the text region untouchable.
        width = resultText == null ? 0 : width >> 1;
        textBounds.left = contentRect.centerX() - width;
        textBounds.right = width + contentRect.centerX();
        // The box is centred midway between the panel top and the button top and is two text sizes
        // tall: the hint is drawn at its top, the result near its bottom.
        textBounds.top = ((insertBounds.top - contentRect.top) >> 1)
                + contentRect.top;
        textBounds.top -= (textSize >> 1);
        textBounds.bottom = textBounds.top + (textSize << 1);
    }

    /** 释放资源 */
    @Override
    protected final void releaseResources() {
        buttonNormal = null;
        buttonPressed = null;
        paint = null;
        insertLabel = null;
        cancelLabel = null;
        insertBounds = null;
        cancelBounds = null;
        excludeRect = null;
        // Releasing the panel also discards the tracker's pending state.
        AppState.imeService.sessionTracker.clearState();
    }

    /**
     * 绘制
     *
     * @param c Canvas
     */
    @Override
    protected final void onDraw(Canvas c) {
        // Nothing is drawn until the background exists and the panel has height.
        if (backgroundPatch == null || (contentRect.height() == 0))
            return;

        backgroundPatch.draw(c, contentRect);
        if (resultText == null)
            return;

        paint.setColor(textColor);
        int t;
        if (textBounds.width() > 0) {
            t = textBounds.bottom - (textSize >> 1) - AppState.fontOS;
            // Trusted results are underlined; the flag is reset before the hint is drawn.
            if (resultText.isTrusted()) {
                paint.setUnderlineText(true);
            }
            c.drawText(resultText.getContent(), contentRect.centerX(), t, paint);
        }

        if (hintText.getContent() != null) {
            t = textBounds.top - AppState.fontOS;
            paint.setUnderlineText(false);

            String tmp = hintText.getContent();
            // Hint width is estimated as characters times text size; if it exceeds the canvas,
            // width/textSize-3 characters are kept plus "...", e.g. 720/24-3 = 27.
            if (((hintText.getContent().length()) * (paint.getTextSize())) > c
                    .getWidth()) {
                int stringLength = (c.getWidth() / textSize) - 3;
                tmp = hintText.getContent().substring(0, stringLength) + "...";
            }
            c.drawText(tmp, contentRect.centerX(), t, paint);
        }

        // 画按钮
        if (touchedButton == CHOOSE_INSERT) {
            buttonPressed.draw(c, insertBounds);
        } else {
            buttonNormal.draw(c, insertBounds);
        }
        if (touchedButton == CHOOSE_CANCEL) {
            buttonPressed.draw(c, cancelBounds);
        } else {
            buttonNormal.draw(c, cancelBounds);
        }
        // One baseline serves both labels because the buttons share top and bottom.
        t = insertBounds.centerY() + (textSize >> 1) - AppState.fontOS - 2;
        c.drawText(insertLabel, insertBounds.centerX(), t, paint);
        c.drawText(cancelLabel, cancelBounds.centerX(), t, paint);
    }

    @Override
    protected final void onTouchDown(int x, int y) {
        // Touch down only marks the region and redraws the pressed state; since onTouchMove is
        // empty, touch up acts on the region hit at touch down even if the finger moved.
        updateTouchedButton(x, y);
        editor.postInvalidate();
    }

    @Override
    protected final void onTouchMove(int x, int y) {
    }

    @Override
    protected final void onTouchUp(int x, int y) {
        performButtonAction();
        editor.postInvalidate();
    }

    /*
     * ***************************************************************************
     * 自定义方法
     * ***************************************************************************
     */

    /** 根据command，执行相关命令 */
    private final void performButtonAction() {
        switch (touchedButton) {
        case CHOOSE_INSERT:
            // 1. 点击了插入
            AppState.imeService.sessionTracker.insertItems(true, false);
            CandidateView.contentDirty = true;
            editor.dismiss();
            recycle2();
            AppState.prefs.addCount((short) 228);
            break;
        case CHOOSE_CANCEL:
            // 2. 点击了取消
            AppState.imeService.sessionTracker.clearState();
            CandidateView.contentDirty = true;
            editor.dismiss();
            break;
        case CHOOSE_EXCLUDE:
            // 3. 点击了屏蔽区域,隐藏软键盘
            imeService.hideSoft(true);
            break;
        // Launches an action with the trimmed pending text and clears the tracker state, without
        // dismissing the popup.
        case CHOOSE_TEXT:
            if (pendingText != null) {
                ImeIntentFactory.launchAction(imeService,
                        (byte) 30, pendingText
                                .trim());
            }
            AppState.imeService.sessionTracker.clearState();
            break;
        }
    }

    /**
     * 查看当前的点击位置处于哪一个有效区域!影响哪个按钮的状态!
     *
     * @param x x坐标
     * @param y y坐标
     */
    private final void updateTouchedButton(int x, int y) {
        // Check order sets priority where regions overlap: insert, cancel, exclude, then text.
        if (insertBounds.contains(x, y)) {
            touchedButton = CHOOSE_INSERT;
        } else if (cancelBounds.contains(x, y)) {
            touchedButton = CHOOSE_CANCEL;
        } else if ((excludeRect != null && excludeRect.contains(x, y))) {
            touchedButton = CHOOSE_EXCLUDE;
        } else if (textBounds.width() > 0 && textBounds.contains(x, y)) {
            touchedButton = CHOOSE_TEXT;
        } else {
            touchedButton = NO_CHOOSE;
        }
    }

    public final void setExcludeRect(Rect rect) {
        excludeRect = rect;
    }

    @Override
    protected final int measureHeight(int lastH) {
        // Starts from the last soft keyboard height, adds the candidate view height for position
        // type 2, then subtracts the arrow height less its 3-pixel base and the bottom inset.
        availableHeight = AppState.lastSoftH;
        // 候选位置类型为2时,要把候选的高度加上
        if (AppState.candPosType == 2)
            availableHeight += AppState.candViewH;

        if (arrowBitmap == null) {
            String resPath = SysFileManager.getScaledResPath()
                    + "pop_arrow_up.png";
            try {
                // The arrow is loaded once from assets; a read failure leaves it null, and no
                // arrow height is subtracted.
                arrowBitmap = BitmapFactory.decodeStream(imeService.getAssets()
                        .open(resPath));
            } catch (IOException e) {
            }
        }
        if (arrowBitmap != null)
            availableHeight -= (arrowBitmap.getHeight() - 3); // 引用3像素底边,不得不跟图片关联起来

        if (AppState.insetRect != null)
            availableHeight -= AppState.insetRect.bottom;

        // 最小高度: 上下间距加按钮高度,再加四倍字号
        int minHeight = margin2 + buttonHeight + (textSize << 2) + margin2;
        // Too little room gives the minimum height with the arrow down; otherwise the fixed scaled
        // height with the arrow up, which initBounds may still clip to availableHeight.
        if (availableHeight < minHeight) {
            popupHeight = minHeight;
            arrowUp = false;
        } else {
            popupHeight = (AppState.isPortrait ? 168 : 134);
            popupHeight *= AppState.selfScale;
            arrowUp = true;
        }
        return popupHeight;
    }
}
