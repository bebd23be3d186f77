/*
 * Full-screen hint overlay drawn against the floating window's edge: a dark backdrop, two
 * nine-patch areas, a vertical caption, hand and arrow bitmaps, two hint lines and a dismiss
 * button. updateLayout has to run before the first draw, because it builds the rects, the style
 * and areaPatch2 that onDraw reads. For a right-edge dock it mirrors the geometry, measuring x
 * from the right edge and flipping the canvas for the area backgrounds. The button path ends in
 * onMarkClick, and onDestory releases the bitmaps.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.baidu.input.ime.front.ClickCallback;
import com.baidu.input.ime.front.MarkTouchHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class FloatSideIcon extends View implements ClickCallback {

    // 浮动窗口的定位LayoutParams
    private LayoutParams windowParams;

    // 侧边窗口是不是靠近左边，true-靠近左边
    private boolean stickLeft;

    // 手势提示的手势图像和箭头图像
    private Bitmap handBitmap;
    private Bitmap arrowBitmap;

    // 绘制手势提示信息的画笔及尺寸
    private Paint paint;
    /**
     * Rebuilt on every updateLayout and then shifted for the hint width and docking side, so its x
     * values are screen positions only after that call.
     */
    private SlipHintStyle style;

    // 整个提示区域、滑动区域和标志区域的矩形，根据stickLeft可能会有镜像效果
    private Rect fullRect;
    private Rect hintRect;
    /**
     * Starts where the slip area ends and is exactly as wide as the area2 nine-patch.
     */
    private Rect areaRect2;

    /**
     * Reused for the canvas mirror and for each bitmap's placement; every use starts with setScale
     * or setTranslate, which resets it.
     */
    private Matrix matrix;

    // 手势提示区域九宫图背景，活动区域和标志区域
    private NinePatch areaPatch1;
    private NinePatch areaPatch2;

    private Context mContext;

    private String slipAreaText;
    private String leftToRightText;
    private String openMenuText;
    private String knownText;
    /**
     * Hit and draw rect for the dismiss button, rebuilt in updateLayout.
     */
    private Rect knownRect;
    private MarkTouchHandler knownButton;

    public FloatSideIcon(Context context) {
        super(context);

        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        style = new SlipHintStyle(this);
        // Text size comes from this first style; the style rebuilt in updateLayout derives
        // textSize from the same sysScale formula.
        paint.setTextSize(style.textSize);

        slipAreaText = mContext.getResources().getString(
                R.string.float_hint_slip_area);
        openMenuText = mContext.getResources().getString(
                R.string.float_hint_open_menu);
        knownText = mContext.getResources().getString(R.string.float_hint_kown);

        matrix = new Matrix();

        handBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.float_slip_hint_hand);
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.float_slip_hint_arrow);

        Bitmap area = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.float_slip_hint_area1);
        // The chunk stored in the decoded bitmap is what lets areaPatch1 stretch to any hintRect
        // width.
        areaPatch1 = new NinePatch(area, area.getNinePatchChunk(), null);

        knownButton = new MarkTouchHandler(mContext, this);
    }

    // 逐字竖排绘制滑动输入指示文字
    private void drawSlipText(Canvas canvas) {
        // 绘制文字
        paint.setColor(0xff4392db);
        paint.setTextAlign(stickLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);

        // Starts two text heights above the area's centre, then moves down half a line: with
        // textSize 28 and centre 500, the baselines are 458, 486, 514 and so on.
        int centerY = areaRect2.centerY() - (style.textSize << 1);
        centerY += style.textSize >> 1;

        if (slipAreaText != null) {
            // One drawText per character stacks the caption vertically; LEFT or RIGHT alignment
            // makes textX the edge nearest the docked side.
            for (int i = 0; i < slipAreaText.length(); i++) {
                canvas.drawText(slipAreaText.substring(i, i + 1), style.textX,
                        centerY, paint);
                centerY += style.textSize;
            }
        }

    }

    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * 更新手势提示区域的位置，返回对应提示区域的LayoutParams
     * 
     * @param stickLeft
     *            是否左贴边
     * @param topY
     *            提示区域Y坐标
     * @param moveDis
     *            移动的距离
     * @param viewHeight
     *            提示区域的高度
     * @return 对应提示区域的LayoutParams
     */
    public LayoutParams updateLayout(boolean stickLeft, int topY, int moveDis,
            int viewHeight) {
        // Clamps the area onto the screen: with screenH 1920 and viewHeight 400, topY 1700 becomes
        // 1520, and a negative topY becomes 0.
        if (topY < 0) {
            topY = 0;
        } else if (topY + viewHeight > AppState.screenH) {
            topY = AppState.screenH - viewHeight;
        }

        this.stickLeft = stickLeft;

        // 整个提示区域
        fullRect = new Rect(0, topY, AppState.screenW, topY + viewHeight);

        // hintRect is always built from the left edge and is moveDis wide; a right dock reaches
        // the right edge only through the canvas mirror in onDraw.
        hintRect = new Rect(0, topY, 0 + moveDis, topY + viewHeight);

        // Built once, covering the whole screen; later calls return the same object unchanged.
        if (windowParams == null) {
            windowParams = new LayoutParams();
            windowParams.type = LayoutParams.TYPE_PHONE;
            windowParams.format = PixelFormat.RGBA_8888;
            // NOT_FOCUSABLE keeps the overlay from taking key input focus.
            windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL;

            windowParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowParams.width = AppState.screenW;
            windowParams.height = AppState.screenH;

        }

        leftToRightText = mContext.getResources().getString(
                R.string.float_hint_left_to_right);

        // The button's edge sits on the screen centre, its left edge for a left dock and its right
        // edge for a right dock; its top is 14 scaled units below the centre.
        int knownLeft;
        if (stickLeft) {
            knownLeft = fullRect.centerX();
        } else {
            knownLeft = fullRect.centerX() - style.knownWidth;
        }

        int knownTop = (int) (fullRect.centerY() + 14.0f * AppState.sysScale);
        knownRect = new Rect(knownLeft, knownTop, knownLeft + style.knownWidth,
                knownTop + style.knownHeight);

        // A fresh style resets textX and handX before they are shifted, so repeated calls don't
        // add up offsets: with sysScale 2 and a hint width of 100, textX is 16 + 100 = 116.
        style = new SlipHintStyle(this);
        style.textX += hintRect.width();

        // 右侧时x坐标从屏幕右侧算起
        if (!stickLeft) {
            // A right dock mirrors x: with right at 1080, textX 116 becomes 964 and handX 84
            // becomes 996.
            style.textX = fullRect.right - style.textX;
            style.handX = fullRect.right - style.handX;
        }

        // Check the resource decode only at the first time.
        if (areaPatch2 == null) {
            Bitmap area2 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.float_slip_hint_area2);
            areaPatch2 = new NinePatch(area2, area2.getNinePatchChunk(), null);
        }
        int left2 = hintRect.right;
        areaRect2 = new Rect(left2, fullRect.top,
                left2 + areaPatch2.getWidth(), fullRect.bottom);

        // textBaseX becomes an offset from the centre toward the docked side: with centre 540 and
        // base 30, a left dock gives 510 and a right dock 570.
        style.textBaseX = fullRect.centerX()
                + (stickLeft ? -style.textBaseX : style.textBaseX);
        return windowParams;
    }

    /**
     * Dismiss handler: removes this overlay through the window manager singleton, then refreshes
     * the float windows.
     */
    @Override
    public void onMarkClick() {
        FloatWindowManager.getInstance(mContext).removeSideIcon();
        FloatWindowManager.getInstance(mContext).refreshFloat(mContext);
    }

    /**
     * After this, the null and isRecycled checks in onDraw skip both area backgrounds and both
     * bitmaps.
     */
    public void onDestory() {
        recycleBitmap(handBitmap);
        recycleBitmap(arrowBitmap);
        areaPatch1 = null;
        areaPatch2 = null;

        if (knownButton != null) {
            knownButton.reset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制半透明黑色背景
        canvas.drawColor(0xd8000000);

        // 先处理部分镜像，对应右边栏
        if (!stickLeft) {
            // Scaling by -1 and then translating by fullRect.right maps x to right - x, so rects
            // built from the left edge land against the right edge.
            canvas.save();
            {
                matrix.setScale(-1, 1);
                matrix.postTranslate(fullRect.right, 0);
                canvas.setMatrix(matrix);
            }
        }

        // 1.滑动区域背景，非stickLeft时已做横向镜像
        if (hintRect != null && areaPatch1 != null) {
            areaPatch1.draw(canvas, hintRect, paint);
        }

        // 2.标志区域背景
        if (areaRect2 != null && areaPatch2 != null) {
            areaPatch2.draw(canvas, areaRect2, paint);
        }

        // 2.恢复镜像
        if (!stickLeft) {
            // Restore undoes the flip, so the caption and the items after it use their own
            // right-side x values.
            canvas.restore();
        }

        // 绘制滑动区域字符
        drawSlipText(canvas);

        // 3.手势图像，同样需要处理横向镜像
        if (handBitmap != null && handBitmap.isRecycled() == false) {
            // For a right dock the hand is mirrored around handX, so the image extends leftward
            // from that x; vertically it is centred on fullRect.
            if (stickLeft == false) {
                matrix.setScale(-1, 1);
                matrix.postTranslate(style.handX, fullRect.centerY()
                        - (handBitmap.getHeight() >> 1));
            } else {
                matrix.setTranslate(style.handX, fullRect.centerY()
                        - (handBitmap.getHeight() >> 1));
            }

            canvas.drawBitmap(handBitmap, matrix, paint);
        }

        // 3.箭头图像，也需要处理镜像
        if (arrowBitmap != null && arrowBitmap.isRecycled() == false) {
            // The arrow sits at the screen edge: x 0 for a left dock, and mirrored from
            // fullRect.right for a right dock.
            if (stickLeft == false) {
                matrix.setScale(-1, 1);
                matrix.postTranslate(fullRect.right, fullRect.centerY()
                        - (handBitmap.getHeight() >> 1));
            } else {
                matrix.setTranslate(0.0f, fullRect.centerY()
                        - (handBitmap.getHeight() >> 1));
            }

            canvas.drawBitmap(arrowBitmap, matrix, paint);
        }

        // 4. 绘制两行提示文字
        paint.setColor(0xffffffff);
        paint.setTextAlign(stickLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);

        // The first baseline is 3.5 text sizes above the centre and the second is 1 above: with
        // size 28 and centre 500, they are 402 and 472.
        canvas.drawText(leftToRightText, style.textBaseX, fullRect.centerY()
                - (style.textSize << 2) + (style.textSize >> 1), paint);
        canvas.drawText(openMenuText, style.textBaseX, fullRect.centerY()
                - style.textSize, paint);

        // 绘制确认按钮
        knownButton.drawLabel(canvas, knownText, knownRect, style.textSize,
                paint);
    }

    /**
     * Every touch is consumed, so the whole gesture stays on this overlay and only the button
     * handler sees it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        knownButton.handleTouch(e, this, knownRect);
        return true;
    }
}
