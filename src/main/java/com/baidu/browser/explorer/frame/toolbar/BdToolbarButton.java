/*
 * Draws one toolbar button: a highlight while enabled and pressed, shaped to match the bar's
 * corners for the First and Last positions, and the icon centred and tinted by one of two color
 * filters chosen by enabled state. The toolbar sets the position and reads it back during layout.
 * The icon bitmap is held by reference and can be recycled here.
 */
package com.baidu.browser.explorer.frame.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import com.baidu.BitmapUtils;
import com.baidu.ColorUtils;
import com.baidu.browser.explorer.frame.widget.BdView;

public class BdToolbarButton extends BdView {

    /**
     * Built once and shared by all buttons; isEnabled at draw time picks which filter is used.
     */
    private static final ColorMatrixColorFilter enabledColorFilter = ColorUtils
            .createColorFilter(0xff6a6c76);

    private static final ColorMatrixColorFilter disabledColorFilter = ColorUtils
            .createColorFilter(0xffd1d1d3);

    /**
     * Highlight shapes with only the bottom-left (first) or bottom-right (last) corner rounded,
     * like the toolbar's two halves.
     */
    private ShapeDrawable firstBackground;

    private ShapeDrawable lastBackground;

    private Bitmap iconBitmap;

    private ButtonPosition position;

    private float cornerRadius = 0;

    private Paint paint;

    public BdToolbarButton(Context context) {
        super(context);
        initDrawables();
    }

    public BdToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public BdToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {
        paint = new Paint();
        paint.setAntiAlias(true);

        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 5 * density;

        float[] inner0 = {
                0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius
        };
        float[] inner1 = {
                0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0
        };
        firstBackground = new ShapeDrawable(new RoundRectShape(inner0, null, null));
        lastBackground = new ShapeDrawable(new RoundRectShape(inner1, null, null));
    }

    public ButtonPosition getPostion() {
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sWidth = getMeasuredWidth();
        int sHeight = getMeasuredHeight();

        // Clears the filter left from the last icon draw, so the highlight rectangle keeps its
        // plain color.
        paint.setColorFilter(null);
        if (isEnabled() == true) {
            // A disabled button never shows the highlight, even while pressed.
            if (pressed == true) {
                if (position == ButtonPosition.First) {
                    if (firstBackground != null) {
                        firstBackground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                        firstBackground.getPaint().setColor(0xffe9eaec);
                        firstBackground.draw(canvas);
                    }
                } else if (position == ButtonPosition.Last) {
                    if (lastBackground != null) {
                        lastBackground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                        lastBackground.getPaint().setColor(0xffe9eaec);
                        lastBackground.draw(canvas);
                    }
                } else {
                    paint.setColor(0xffe9eaec);
                    canvas.drawRect(0, 0, sWidth, sHeight, paint);
                }
            }
        }

        // A recycled bitmap is skipped, since drawing one throws; the icon is centred, so a 48 px
        // icon in a 270 by 87 px button starts at 111, 19.
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            int iLeft = (sWidth - iconBitmap.getWidth()) / 2;
            int iTop = (sHeight - iconBitmap.getHeight()) / 2;

            if (isEnabled()) {
                paint.setColorFilter(enabledColorFilter);
            } else {
                paint.setColorFilter(disabledColorFilter);
            }
            canvas.drawBitmap(iconBitmap, iLeft, iTop, paint);
        }
    }

    /**
     * The field is nulled after recycling so onDraw draws no icon rather than a recycled one.
     */
    public void recycleBitmap() {
        if (iconBitmap != null) {
            BitmapUtils.recycleBitmap(iconBitmap);
            iconBitmap = null;
        }
    }

    /**
     * Keeps the reference as given; if the caller recycles this bitmap later, onDraw skips it.
     */
    public void setIconBitmap(Bitmap bitmap) {
        iconBitmap = bitmap;
    }

    public void setPostion(ButtonPosition position) {
        this.position = position;
    }
}
