/*
 * Draws a centred information panel for handwriting input, with a title line, an illustration and
 * one button, and closes itself when the button is tapped. loadResources decodes the images, sets
 * sizes from sysScale and shrinks the illustration when the panel would not fit. onDraw lays out
 * panelRect and buttonRect from these values every frame. state gates the button: touches are
 * ignored in state 1, resetButton moves it to 2, a press inside the button shows 3, and a release
 * inside it stores preference 1924 and dismisses.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public final class HandwritingHintView extends BasePopupPanel {
    private Bitmap illustration;
    private NinePatch buttonPressedBg;
    private NinePatch buttonBg;
    private Rect panelRect;
    private Rect buttonRect;
    private String okLabel;
    private String infoText;
    /**
     * Button state: 1 inactive, 2 ready, 3 pressed; releaseResources puts it back to 1.
     */
    private byte state;
    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private int titleTop;
    private int textGap;
    private int gapAfterImage;
    private int buttonHeight;
    private int buttonWidth;
    private int textSize;
    private int panelHeight;
    private int panelWidth;

    public HandwritingHintView(EditorPopup editorPopup) {
        super(editorPopup);
    }

    @Override
    protected int measureHeight(int screenWidth) {
        return 0;
    }

    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    protected final void loadConfig() {
    }

    @Override
    protected void loadResources() {
        illustration = BitmapFactory.decodeResource(
                imeService.getResources(), R.drawable.handwriting_loading);
        Bitmap pressedBitmap = BitmapFactory.decodeResource(
                imeService.getResources(), R.drawable.voice_bottom_btn_pressed);
        buttonPressedBg = new NinePatch(pressedBitmap, pressedBitmap.getNinePatchChunk(), null);
        Bitmap normalBitmap = BitmapFactory.decodeResource(
                imeService.getResources(), R.drawable.voice_bottom_btn);
        buttonBg = new NinePatch(normalBitmap, normalBitmap.getNinePatchChunk(), null);

        titleTop = (int) (28 * AppState.sysScale);
        textGap = (int) (4 * AppState.sysScale);
        gapAfterImage = (int) (10 * AppState.sysScale);
        buttonHeight = (int) (36 * AppState.sysScale);
        buttonWidth = (int) (120 * AppState.sysScale);
        panelRect = new Rect();
        buttonRect = new Rect();
        okLabel = imeService.getString(R.string.hw_kown);
        infoText = imeService.getString(R.string.hw_info);
        state = 1;
        textSize = (int) (16 * AppState.sysScale);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
        panelWidth = (int) (252 * AppState.sysScale);
        panelHeight = (int) (279 * AppState.sysScale);
        // Height left for the panel below offsetY, keeping 45 scaled units free.
        int availableHeight = (AppState.screenH - offsetY) - (int) (45 * AppState.sysScale);
        // For example, with panelHeight 279, availableHeight 249 and a 150-pixel illustration, the
        // overflow is 30 and the scale is 120 / 150 = 0.8. The width shrinks by the same factor,
        // so the image keeps its aspect ratio.
        if (panelHeight > availableHeight) {
            // Shrink the illustration so the panel fits the available height.
            float scale = ((float)(illustration.getHeight() - (panelHeight - availableHeight))) /
                    illustration.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            illustration = Bitmap.createBitmap(illustration, 0, 0, illustration.getWidth(),
                    illustration.getHeight(), matrix, true);
            // The panel then takes exactly the remaining height, and every other part keeps its
            // size.
            panelHeight = availableHeight;
        }
    }

    @Override
    protected void initBounds() {
    }

    @Override
    protected void releaseResources() {
        illustration = null;
        buttonPressedBg = null;
        buttonBg = null;
        panelRect = null;
        buttonRect = null;
        paint = null;
        fontMetrics = null;
        okLabel = null;
        infoText = null;
        state = 1;
    }

    /**
     * Enables the button and redraws; before this call every touch is ignored.
     */
    public void resetButton() {
        state = 2;
        if (editor != null) {
            editor.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the panel vertically in the area below offsetY, but never closer than 35 scaled
        // units to the top; horizontally it is always centred.
        panelRect.top = Math.max((int) (35 * AppState.sysScale),
                (AppState.screenH - offsetY - panelHeight) >> 1);
        panelRect.bottom = panelRect.top + panelHeight;
        panelRect.left = (AppState.screenW - panelWidth) >> 1;
        panelRect.right = (AppState.screenW + panelWidth) >> 1;
        backgroundPatch.draw(canvas, panelRect);
        int y = panelRect.top + titleTop;
        paint.setColor(0xFFf2f2f2);
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
        // Text is centred by half its measured width. The baseline sits half the font height below
        // y plus a third of the text size.
        canvas.drawText(infoText,
                panelRect.centerX() - ((int)paint.
                        measureText(infoText)
                        >> 1),
                y + (fontMetrics.bottom - fontMetrics.top) / 2 + (textSize / 3),
                paint);
        // Moves past the text line and textGap to place the illustration, then past the image and
        // gapAfterImage to place the button.
        y += fontMetrics.descent - fontMetrics.top + textGap;
        canvas.drawBitmap(illustration, panelRect.centerX() - (illustration.getWidth() >> 1),
                y, null);
        y += illustration.getHeight() + gapAfterImage;
        buttonRect.top = y;
        buttonRect.bottom = (y + buttonHeight);
        buttonRect.left = (panelRect.centerX() - (buttonWidth >> 1));
        buttonRect.right = (panelRect.centerX() + (buttonWidth >> 1));
        int textColor;
        // The pressed state uses the pressed nine-patch, and states 1 and 2 share the normal one.
        switch (state) {
            case 1:
                buttonBg.draw(canvas, buttonRect);
                textColor = 0x88ffffff;
                paint.setColor(textColor);
                break;
            case 2:
                buttonBg.draw(canvas, buttonRect);
                textColor = 0xFFFFFFFF;
                paint.setColor(textColor);
                break;
            case 3:
                buttonPressedBg.draw(canvas, buttonRect);
                textColor = 0xFFFFFFFF;
                paint.setColor(textColor);
                break;
            default:
                break;
        }
        paint.setColor(0xffffffff);
        canvas.drawText(okLabel,
                buttonRect.centerX() - ((int)paint.
                        measureText(okLabel)
                        >> 1),
                buttonRect.centerY() + (textSize / 3),
                paint);
    }

    @Override
    protected void onTouchDown(int x, int y) {
        // A press counts only when the button is enabled and a draw has already laid it out.
        if (state != 1 && buttonRect != null &&
                !buttonRect.isEmpty() && buttonRect.contains(x, y)) {
            state = 3;
            editor.invalidate();
        }
    }

    @Override
    protected void onTouchMove(int x, int y) {
    }

    @Override
    protected void onTouchUp(int x, int y) {
        // A release inside the button stores 1924 = 1, refreshes the input controller and closes
        // the panel; outside it, the press is cancelled back to state 2. In state 1 a release does
        // nothing.
        if (state != 1) {
            if (buttonRect != null && !buttonRect.isEmpty() && buttonRect.contains(x, y)) {
                AppState.prefs.setData(1924, 1);
                imeService.inputController.update();
                editor.dismiss();
            } else {
                state = 2;
                editor.invalidate();
            }
        }
    }
}
