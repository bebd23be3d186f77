/*
 * Draws one menu cell: an optional pressed background, a tinted icon centred in a top band, and
 * its label centred beneath it. The icon is a private copy of a drawable resource, so
 * recycleBitmap can free it without touching the resource's own bitmap. After it is freed, onDraw
 * skips both the icon and the label. The cell always measures as a 58 dp square, and a single
 * Paint is reused for every drawing step.
 */
package com.baidu.browser.explorer.frame.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.baidu.BitmapUtils;
import com.baidu.ColorUtils;
import com.baidu.browser.explorer.frame.widget.BdView;

public class BdFrameMenuButton extends BdView {

    /**
     * Owned copy set by setIconRes and freed by recycleBitmap; while it is null, only the pressed
     * background can be drawn.
     */
    private Bitmap icon;
    private int buttonId;
    private String text;
    private Paint paint;
    private float textSize;

    private static final ColorMatrixColorFilter normalFilter = ColorUtils.
            createColorFilter(0xFF6A6C76);
    private static final ColorMatrixColorFilter pressedFilter = ColorUtils.
            createColorFilter(0xFF6A6C76);

    /**
     * Constructor of BdFrameMenuButton
     * @param context Context
     */
    public BdFrameMenuButton(final Context context) {
        super(context);
        initPaint();
    }

    /**
     * Constructor of BdFrameMenuButton
     * @param context Context
     * @param attrs AttributeSet
     */
    public BdFrameMenuButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Constructor of BdFrameMenuButton
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public BdFrameMenuButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Starts at 10.67 sp, truncated to whole pixels: at a scale of 2 that is 21 px.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                10.67f, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
    }

    public int getButtonId() {
        return buttonId;
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Clears any filter left from an earlier draw so the pressed background is not tinted.
        paint.setColorFilter(null);

        // pressed is the flag inherited from BdView.
        if (pressed) {
            paint.setColor(0xFFE9EAEC);
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
        }

        // Bitmap Top
        if (icon != null && !TextUtils.isEmpty(text)) {
            // The icon is centred in a top band of 38.67 dp: at density 2 the band is 77 px, so a
            // 48 px icon in a 116 px cell lands at x = 34, y = 14.
            final int paddingTop = (int) (38.67f * getResources()
                    .getDisplayMetrics().density);
            final int x = (getMeasuredWidth() - icon.getWidth()) / 2;
            final int y = (paddingTop - icon.getHeight()) / 2;
            if (pressed) {
                paint.setColorFilter(pressedFilter);
            } else {
                paint.setColorFilter(normalFilter);
            }
            canvas.drawBitmap(icon, x, y, paint);

            // Text Bottom
            final int textHeight = (int) (paint.getFontMetrics().bottom
                    - paint.getFontMetrics().top);

            final int left = (int) ((getMeasuredWidth() - paint.measureText(text)) / 2f);
            // The label baseline sits below the band, offset by ColorUtils.getBaselineOffset for
            // the font's full top-to-bottom height.
            final int top = paddingTop + (int) ColorUtils.getBaselineOffset(textHeight, paint);

            // Drops the icon tint so the label uses the plain text color.
            paint.setColorFilter(null);
            paint.setColor(0xFF6A6C76);
            canvas.drawText(text, left, top, paint);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        // Ignores the specs from the parent, so BdFrameMenu always lays out 58 dp cells.
        setMeasuredDimension(Math.round(58 * density), Math.round(58 * density));
    }

    public void recycleBitmap() {
        if (icon != null) {
            BitmapUtils.recycleBitmap(icon);
            icon = null;
        }
    }

    public void setButtonId(final int buttonId) {
        this.buttonId = buttonId;
    }

    public void setIconRes(final int iconRes) {
        final Bitmap shared = ((BitmapDrawable) getResources().getDrawable(iconRes)).getBitmap();
        // Copies the resource bitmap as immutable so that recycling this copy leaves the
        // drawable's bitmap usable; the drawable must be a BitmapDrawable or the cast throws.
        icon = shared.copy(shared.getConfig(), false);
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setTextSize(final float textSize) {
        // Unlike the sp default, this value is read as dp and then truncated to whole pixels.
        this.textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics());
        if (paint != null) {
            paint.setTextSize(this.textSize);
        }
    }
}
