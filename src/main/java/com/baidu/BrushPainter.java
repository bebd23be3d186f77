/*
 * Renders a tapered brush stroke onto a caller-supplied Canvas by stamping an alpha-only brush
 * bitmap at points interpolated from touch input. configure must run first, because it loads and
 * sizes the stamp, picks the smoothing and sizing constants, and creates the point lists. onTouch
 * passes each accepted touch sample to addPoint, which keeps a sliding window of recent points and
 * hands it to drawQuad or drawCubic. Those sample a Bezier curve through the window and pass each
 * sample to drawPoint, which scales the stamp by a Gaussian of the sample's speed weight and draws
 * it. onTouch then returns the rectangle touched so far, so the caller can redraw only that area.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

public class BrushPainter {

    /**
     * In BLESS mode, drawPoint maps positions through originX/scaleX and originY/scaleY, and
     * updateBounds stops moving dirtyLeft/dirtyTop.
     */
    private BrushMode brushMode = BrushMode.NORMAL;
    //调试用：按端点/插值点给笔迹分别着色
    private Boolean useFlags = false;
    //是否使用用三次贝塞尔曲线画，如果不是则用二次贝塞尔曲线画
    private Boolean useQuadSegments = false;
    //用于调试cliprect范围管理，是否把realCliprect刷出来看看
    private Boolean debugRectMode = false;

    /**
     * Nine values in Matrix.setValues order; setMatrixTranslation overwrites only the scale slots
     * 0 and 4 and the translation slots 2 and 5, so skew and perspective stay at identity.
     */
    private float[] matrixValues;
    private Matrix mMatrix;
    private Context mContext;
    private Bitmap brushBitmap = null;
    private Paint paint;
    private float blurRadius;
    /**
     * Bounding box of the current stroke's accepted points; it is reset around the touch-down
     * point and grown by updateBounds.
     */
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;

    /**
     * Top-left corner that, in NORMAL mode, only moves up and left across strokes; onTouch seeds
     * it on a down event only while both values are still zero.
     */
    private int dirtyLeft = 0;
    private int dirtyTop = 0;

    //脏区域
    private int rectLeft = 0;
    private int rectTop = 0;

    /**
     * Last accepted sample; move samples closer than 4 px to it on both axes are ignored.
     */
    private Point lastPoint;
    /**
     * Starts as the gesture's down time and then holds the time of the last accepted sample, so
     * each speed is measured from that sample.
     */
    private long downTime;
    private long eventTime;
    /**
     * Distance in dp per millisecond between accepted samples; lastSpeed holds the previous
     * accepted value and is 0 right after a down event.
     */
    private float speed;
    private float lastSpeed;
    /**
     * Used to turn pixel distances into dp for speed, and to pick coarser constants when it is
     * below 2.
     */
    private float density;
    //BLESS模式下的偏移与缩放参数
    private Integer originX;
    private Float scaleX;
    private Integer originY;
    private Float scaleY;
    private Point currentPoint;

    /**
     * Lower bound for the stamp scale factor that drawPoint computes.
     */
    private float minAlpha;
    private float alpha;
    /**
     * Width of the Gaussian in drawPoint; larger values shrink the stamp less at a given speed.
     */
    private float alphaSigma;
    /**
     * Chebyshev pixels per interpolation step in drawQuad and drawCubic; a smaller value gives
     * more stamps per segment.
     */
    private float stepDivisor;
    /**
     * Stamp size after configure's level scaling; onTouch pads the returned rect by it.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * configure sets these to the full stamp width and height, and drawPoint adds half of the size
     * lost to scaling so that a shrunk stamp stays centred.
     */
    private float bitmapCenterX = 0;
    private float bitmapCenterY = 0;
    /**
     * Sliding window of raw stroke points; between calls it keeps 3 points for quadratic segments
     * or 4 for cubic ones.
     */
    private ArrayList strokePoints;
    /**
     * Interpolated samples; drawPoint draws the entry two places behind the newest, so each sample
     * is stamped only after two more have been added.
     */
    private ArrayList drawnPoints;
    /**
     * Kept parallel to drawnPoints when useFlags is set: true marks a segment endpoint or a
     * directly drawn point, false an interior interpolated one.
     */
    private ArrayList pressFlags;

    /**
     * Creates the reusable point and matrix objects; configure must still be called before
     * onTouch, because the point lists and the stamp bitmap are only created there.
     */
    public BrushPainter(Context mContext) {
        this.mContext = mContext;
        lastPoint = new Point();
        currentPoint = new Point();
        this.mMatrix = new Matrix();
        this.matrixValues = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        paint = new Paint();
        density = this.mContext.getResources().getDisplayMetrics().density;  // 密度因子
    }

    /**
     * Grows the stroke bounding box to include (inX, inY); in NORMAL mode it also pulls
     * dirtyLeft/dirtyTop down to the new minimum, and they never rise.
     */
    private void updateBounds(int inX, int inY) {
        if (inX > maxX) maxX = inX;
        if (inX < minX) minX = inX;
        if (inY > maxY) maxY = inY;
        if (inY < minY) minY = inY;


        if (brushMode == BrushMode.NORMAL) {
            if (dirtyLeft > minX) dirtyLeft = minX;
            if (dirtyTop > minY) dirtyTop = minY;
        }
    }

    /**
     * Evaluates the quadratic Bezier from a through control b to c in power form, (a − 2b + c)t² +
     * 2t(b − a) + a, for x, y and pressure, truncating coordinates to int; a.x=6, b.x=12, c.x=18,
     * t=0.5 gives 0·0.25 + 1·6 + 6 = 12.
     */
    private StrokePoint quadBezier(float ratio, StrokePoint a, StrokePoint b, StrokePoint c) {
        StrokePoint ret = new StrokePoint(this);
        float ratio2, ratio3;
        ratio2 = ratio * ratio;
        // ratio3 holds 2t here, the multiplier of the linear term.
        ratio3 = 2 * ratio;
        ret.x = (int) ((a.x - 2 * b.x + c.x) * ratio2 + (ratio3 * (b.x - a.x)) + a.x);
        ret.y = (int) ((a.y - 2 * b.y + c.y) * ratio2 + (ratio3 * (b.y - a.y)) + a.y);
        ret.pressure = ((a.pressure - 2 * b.pressure + c.pressure) * ratio2 + ratio3 * (b.pressure - a.pressure) + a.pressure);
        return ret;
    }

    /**
     * Evaluates the cubic Bezier a, b, c, d in power form a + 3t(b − a) + t²(3(c − b) − 3(b − a))
     * + t³(d − a − 3(c − b)), which expands to the usual Bernstein form; a.x=0, b.x=10, c.x=20,
     * d.x=30, t=0.5 gives 0 + 15 + 0 + 0 = 15.
     */
    private StrokePoint cubicBezier(float ratio, StrokePoint a, StrokePoint b, StrokePoint c, StrokePoint d) {
        StrokePoint ret = new StrokePoint(this);
        float ratio2, ratio3, ratio3t;

        ratio2 = ratio * ratio;
        ratio3 = ratio2 * ratio;
        // ratio3t caches 3(b − a) for the current axis and is reused in the t and t² terms.
        ratio3t = 3 * (b.x - a.x);
        ret.x = (int) (a.x + ratio * ratio3t + ((3 * (c.x - b.x) - ratio3t) * ratio2) + (d.x - a.x - 3 * (c.x - b.x)) * ratio3);

        ratio3t = 3 * (b.y - a.y);
        ret.y = (int) (a.y + ratio * ratio3t + ((3 * (c.y - b.y) - ratio3t) * ratio2) + (d.y - a.y - 3 * (c.y - b.y)) * ratio3);

        ratio3t = 3 * (b.pressure - a.pressure);
        ret.pressure = (a.pressure + ratio * ratio3t + ((3 * (c.pressure - b.pressure) - ratio3t) * ratio2)
                + (d.pressure - a.pressure - 3 * (c.pressure - b.pressure)) * ratio3);
        return ret;
    }

    /**
     * Writes a uniform scale and an offset into matrixValues; the caller must pass the array to
     * mMatrix.setValues for them to take effect.
     */
    private void setMatrixTranslation(float mx, float my, float offX, float offY) {
        matrixValues[0] = mx;
        matrixValues[4] = my;
        matrixValues[2] = offX;
        matrixValues[5] = offY;
    }

    /**
     * Queues item and stamps the sample two places back, scaled by alpha = exp(−p²/(2·alphaSigma))
     * and held at or above minAlpha, so slow samples (small p) draw near full size and fast ones
     * draw smaller.
     */
    private void drawPoint(Canvas canvas, StrokePoint item) {

        //今后边的程序中会经常试图取剩余的最后3个，所以必须先添加
        drawnPoints.add(item);
        // status is the index of the sample to draw; nothing is drawn until three samples exist.
        int status = drawnPoints.size() - 3;
        if (status >= 0) {
            StrokePoint newItem = (StrokePoint) drawnPoints.get(status);

            //按速度计算笔刷缩放比例，且不小于最小值
            alpha = (float) Math.exp(-newItem.pressure * newItem.pressure * 1.0f / (2.0f * (alphaSigma)));
            // With alphaSigma 1.4, p=0 gives 1 and p=1 gives exp(−1/2.8) ≈ 0.70, while p=3 gives ≈
            // 0.04, which is raised to minAlpha 0.53.
            if (alpha < minAlpha) alpha = minAlpha;

            // The offset adds half the size lost to scaling, so the stamp keeps the centre a full
            // stamp at (x, y) would have; width 40 and alpha 0.5 give offset x + 10 and a span of
            // x+10 to x+30. BLESS then divides by scaleX/scaleY and adds originX/originY.
            if (brushMode == BrushMode.BLESS) {
                setMatrixTranslation(alpha, alpha,
                        ((newItem.x + 1.0f * bitmapCenterX * (1 - alpha) / 2.0f) / scaleX + originX),
                        ((newItem.y + 1.0f * bitmapCenterY * (1 - alpha) / 2.0f) / scaleY + originY));
            } else {
                setMatrixTranslation(alpha, alpha,
                        ((newItem.x + 1.0f * bitmapCenterX * (1 - alpha) / 2.0f)),
                        ((newItem.y + 1.0f * bitmapCenterY * (1 - alpha) / 2.0f)));
            }

            mMatrix.setValues(matrixValues);

            if (useFlags) {

                Boolean pressFlag;
                // Indexing by status lines up because every drawPoint call is preceded by exactly
                // one pressFlags.add when useFlags is set.
                pressFlag = (Boolean) pressFlags.get(status);
                if (pressFlag) {
                    paint.setColorFilter(new PorterDuffColorFilter(Color.RED,
                            PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(brushBitmap, mMatrix, paint);
                } else {
                    paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK,
                            PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(brushBitmap, mMatrix, paint);
                }
            } else {
                canvas.drawBitmap(brushBitmap, mMatrix, paint);
            }
        }
    }

    /**
     * Stamps one quadratic segment from the midpoint of a and b, controlled by b, to the midpoint
     * of b and c, so each window starts where the previous one ended. a=(0,0), b=(12,0), c=(24,0)
     * with divisor 3 gives 24/3 = 8 steps, that is 9 samples from (6,0) to (18,0).
     */
    private void drawQuad(Canvas canvas, StrokePoint a, StrokePoint b, StrokePoint c) {
        int status = (int) ((Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y)) +
                Math.max(Math.abs(b.x - c.x), Math.abs(b.y - c.y))) / stepDivisor);
        StrokePoint current;

        // Segments of 3 steps or fewer skip interpolation and stamp copies of the three points, so
        // drawnPoints holds its own objects.
        if (status <= 3) {
            current = new StrokePoint(this);
            current.x = a.x;
            current.y = a.y;
            current.pressure = a.pressure;
            if (useFlags) pressFlags.add(true);
            drawPoint(canvas, current);

            current = new StrokePoint(this);
            current.x = b.x;
            current.y = b.y;
            current.pressure = b.pressure;
            if (useFlags) pressFlags.add(true);
            drawPoint(canvas, current);

            current = new StrokePoint(this);
            current.x = c.x;
            current.y = c.y;
            current.pressure = c.pressure;
            if (useFlags) pressFlags.add(true);
            drawPoint(canvas, current);
        } else {
            StrokePoint item, item2, item3;
            // i runs from 0 to status inclusive, so both segment endpoints are stamped; 1/status
            // is finite because status is at least 4 here.
            for (int i = 0; i <= status; i++) {
                item = new StrokePoint(this);
                item.x = (a.x + b.x) / 2;
                item.y = (a.y + b.y) / 2;
                item.pressure = (a.pressure + b.pressure) / 2.0f;

                item2 = new StrokePoint(this);
                item2.x = (b.x + c.x) / 2;
                item2.y = (b.y + c.y) / 2;
                item2.pressure = (b.pressure + c.pressure) / 2.0f;

                item3 = quadBezier(1.0f / status * i, item, b, item2);

                if (useFlags) {
                    if (i == 0 || i == status) {
                        pressFlags.add(true);
                    } else {
                        pressFlags.add(false);
                    }
                }
                drawPoint(canvas, item3);
            }
        }

    }

    //按三次贝塞尔曲线插值绘制一段笔迹
    private void drawCubic(Canvas canvas, StrokePoint a, StrokePoint b, StrokePoint c, StrokePoint d) {
        // Uses the same scheme as drawQuad over four points: the curve runs from mid(a,b) through
        // controls b and c to mid(c,d), and the step count sums three Chebyshev lengths.
        int status = (int) ((
                Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y)) +
                        Math.max(Math.abs(b.x - c.x), Math.abs(b.y - c.y)) +
                        Math.max(Math.abs(c.x - d.x), Math.abs(c.y - d.y))) / stepDivisor);

        StrokePoint item;
        // At 4 steps or fewer, the four points themselves are stamped as copies.
        if (status <= 4) {
            item = new StrokePoint(this);
            item.x = a.x;
            item.y = a.y;
            item.pressure = a.pressure;
            if (useFlags) pressFlags.add(true);
            drawPoint(canvas, item);

            item = new StrokePoint(this);
            item.x = b.x;
            item.y = b.y;
            item.pressure = b.pressure;
            if (useFlags) pressFlags.add(true);
            drawPoint(canvas, item);

            item = new StrokePoint(this);
            item.x = c.x;
            item.y = c.y;
            item.pressure = c.pressure;
            if (useFlags) pressFlags.add(true);
            drawPoint(canvas, item);

            item = new StrokePoint(this);
            item.x = d.x;
            item.y = d.y;
            item.pressure = d.pressure * d.pressure;
            if (useFlags) pressFlags.add(true);
            drawPoint(canvas, item);
        } else {
            StrokePoint item2, item3;
            // status is above 4 here, so the loop draws status+1 samples with a finite step.
            for (int i = 0; i <= status; i++) {
                item = new StrokePoint(this);
                item.x = (a.x + b.x) / 2;
                item.y = (a.y + b.y) / 2;
                item.pressure = (a.pressure + b.pressure) / 2.0f;

                item2 = new StrokePoint(this);
                item2.x = (c.x + d.x) / 2;
                item2.y = (c.y + d.y) / 2;
                item2.pressure = (c.pressure + d.pressure) / 2.0f;

                item3 = cubicBezier(i * (1.0f / status), item, b, c, item2);

                if (useFlags) {
                    if (i == 0 || i == status) {
                        pressFlags.add(true);
                    } else {
                        pressFlags.add(false);
                    }
                }
                drawPoint(canvas, item3);
            }
        }
    }

    /**
     * Appends a raw point; once the window holds 4 points (5 in cubic mode), it draws the segment
     * from the first three (or four) and drops the oldest. The window thus slides by one point per
     * call, and the newest point is not used until the next call.
     */
    private void addPoint(Canvas canvas, StrokePoint item) {
        strokePoints.add(item);
        int end = strokePoints.size() - 4;
        if (useQuadSegments) end = strokePoints.size() - 5;
        if (end >= 0) {
            StrokePoint begItem = (StrokePoint) strokePoints.get(end);
            StrokePoint ctrlItem = (StrokePoint) strokePoints.get(end + 1);
            StrokePoint endItem = (StrokePoint) strokePoints.get(end + 2);

            if (useQuadSegments) {
                drawCubic(canvas, begItem, ctrlItem, endItem, (StrokePoint) strokePoints.get(end + 3));
            } else {
                drawQuad(canvas, begItem, ctrlItem, endItem);
            }
            strokePoints.remove(0);
        }
    }

    /**
     * Down seeds a new stroke, move adds samples whose speed changes slowly enough, and up adds
     * closing points and clears the lists. Returns the redraw area from the stroke's top-left
     * bound to its bottom-right bound plus the stamp size, or null when a move sample is within 4
     * px of the last accepted point.
     */
    public Rect onTouch(Canvas canvas, MotionEvent me) {

        int x, y;
        Rect rectForDebug = null;
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            lastSpeed = 0.0f;
            downTime = me.getDownTime();
            x = (int) me.getX();
            y = (int) me.getY();
            //清空笔迹记录
            if (useFlags) pressFlags.clear();
            strokePoints.clear();
            drawnPoints.clear();
            //输入3个点，保证过渡起笔的模拟
            StrokePoint item = new StrokePoint(this);
            // The seed points have weight 0, so alpha is 1 and the stroke starts at full stamp
            // size; they fill the window to one point short of drawing, so the first accepted move
            // draws the first segment.
            item.x = x - 1;
            item.y = y - 1;
            item.pressure = 0;
            addPoint(canvas, item);
            item = new StrokePoint(this);
            item.x = x;
            item.y = y;
            item.pressure = 0;
            addPoint(canvas, item);
            item = new StrokePoint(this);
            item.x = x + 1;
            item.y = y + 1;
            item.pressure = 0;
            addPoint(canvas, item);
            if (useQuadSegments) {
                item = new StrokePoint(this);
                item.x = x + 2;
                item.y = y + 2;
                item.pressure = 0;
                addPoint(canvas, item);
            }
            lastPoint.set(x, y);
            //起始包围盒，这样做的好处是即便是起笔时只有一个点，maxX等参数也是正常的（否则maxX=minX+1）
            maxX = x + 1;
            minX = x - 1;
            maxY = y + 1;
            minY = y - 1;
            // dirtyLeft/dirtyTop are seeded here only while both are still zero, so later strokes
            // extend the corner through updateBounds instead.
            if(dirtyLeft==0 && dirtyTop==0 && brushMode == BrushMode.NORMAL){
                dirtyLeft = x - 1;
                dirtyTop = y - 1;
            }
        } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            // Samples batched into this event are processed in order; with 4 or more, the extra
            // i++ skips every other one (6 samples → indices 0, 2, 4). A batch of one goes to the
            // single-sample branch, which reads the current position.
            int stepCount = me.getHistorySize();
            if (stepCount > 1) {
                for (int i = 0; i < stepCount; i++) {
                    x = (int) me.getHistoricalX(i);
                    y = (int) me.getHistoricalY(i);
                    currentPoint.set(x, y);
                    float dx = Math.abs(currentPoint.x - lastPoint.x);
                    float dy = Math.abs(currentPoint.y - lastPoint.y);
                    // Returning here ends the whole event, so later samples in the batch and the
                    // dirty rect are skipped.
                    if (dx < 4 && dy < 4) {
                        return null;
                    }

                    //按屏幕密度归一化移动距离
                    double distance = Math.max(dx, dy) / density;
                    eventTime = me.getHistoricalEventTime(i);
                    // 20 px at density 2 over 20 ms gives 10/20 = 0.5. A zero interval yields
                    // Infinity, which fails the check below, so that sample is dropped.
                    speed = (float) ((distance) / (float) (eventTime - downTime));
                    float delta = speed - lastSpeed;
                    // A sample is kept only if its speed changed by less than 0.1 per millisecond
                    // of interval: 0.3 to 0.5 over 20 ms gives 0.01, which is accepted. Rejected
                    // samples leave lastPoint, downTime and lastSpeed unchanged, so the next
                    // sample is measured against the last accepted point.
                    float speedPerMsec = Math.abs(delta / (float) (eventTime - downTime));
                    float THR = 0.1f;
                    if (speedPerMsec < THR) {//绘制线条恢复
                        StrokePoint item = new StrokePoint(this);
                        item.x = x;
                        item.y = y;
                        // The speed becomes the point's weight, which drawPoint turns into stamp
                        // size.
                        item.pressure = speed;
                        lastPoint.set(x, y);
                        downTime = eventTime;
                        lastSpeed = speed;
                        addPoint(canvas, item);
                        updateBounds(x, y);
                    }
                    if (stepCount >= 4) {
                        i++;
                    }
                }
            } else {
                // Applies the same acceptance rules as the batched branch, using the event's
                // current position and time.
                x = (int) me.getX();
                y = (int) me.getY();
                currentPoint.set(x, y);
                float dx = Math.abs(currentPoint.x - lastPoint.x);
                float dy = Math.abs(currentPoint.y - lastPoint.y);
                if (dx < 4 && dy < 4) {
                    return null;
                }

                //按屏幕密度归一化移动距离
                double distance = Math.max(dx, dy) / density;
                eventTime = me.getEventTime();
                speed = (float) ((distance) / (float) (eventTime - downTime));
                float delta = speed - lastSpeed;
                float speedPerMsec = Math.abs(delta / (float) (eventTime - downTime));
                float THR = 0.1f;
                if (speedPerMsec < THR) {//绘制线条恢复
                    StrokePoint item = new StrokePoint(this);
                    item.x = x;
                    item.y = y;
                    item.pressure = speed;
                    lastPoint.set(x, y);
                    downTime = eventTime;
                    lastSpeed = speed;
                    addPoint(canvas, item);
                    updateBounds(x, y);
                }
            }
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            x = (int) me.getX();
            y = (int) me.getY();
            //输入2个点，保证过渡收笔的模拟
            StrokePoint item;
            // lastSpeed stays 0 when no move sample has been accepted since the down event.
            if (lastSpeed == 0.0f) {
                //这种情况是该条线被慢速运动压缩为1个点了
                item = new StrokePoint(this);
                item.x = (lastPoint.x + x) / 2;
                item.y = (lastPoint.y + y) / 2;
                // Weights 3 and 6 give alpha far below minAlpha for every sigma configure sets (3
                // with sigma 0.9 gives ≈ 0.007), so the tail is drawn at minimum size.
                item.pressure = 3.0f;
                addPoint(canvas, item);

                item = new StrokePoint(this);
                item.x = x;
                item.y = y;
                item.pressure = 6.0f;
                addPoint(canvas, item);
            } else {
                //正常情况
                item = new StrokePoint(this);
                // The end point is added twice so the window advances two places and the end point
                // takes part in a drawn segment before the lists are cleared.
                item.x = x;
                item.y = y;
                item.pressure = lastSpeed;
                addPoint(canvas, item);

                item = new StrokePoint(this);
                item.x = x;
                item.y = y;
                item.pressure = lastSpeed;
                addPoint(canvas, item);
            }
            // Samples still queued in drawnPoints are discarded here, so the last two interpolated
            // samples are not stamped.
            if (useFlags) pressFlags.clear();
            strokePoints.clear();
            drawnPoints.clear();

            // Includes the lift-off position in the bounds used for the returned rect.
            updateBounds(x, y);
        }

        //把脏区域设定为仅受笔刷影响的部分，避免全屏刷新
        rectForDebug = new Rect(minX, minY,
                maxX + bitmapWidth,
                maxY + bitmapHeight);
        // Each stamp is drawn right of and below its point, at most one stamp size away, so only
        // those edges are padded. In debug mode the bounds collapse to lastPoint after each event,
        // so the next rect covers only new movement, and the rect is outlined in blue.
        if (debugRectMode) {
            minX = lastPoint.x;
            minY = lastPoint.y;
            maxX = lastPoint.x;
            maxY = lastPoint.y;

            paint.setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rectForDebug, paint);

        }
        return rectForDebug;
    }

    /**
     * 用于初始化在最近一次运笔起笔前更换了毛笔笔肚资源时的画笔状态
     */
    public void configure(BrushLevel brushLevel, int color, int drawFileId, BrushScale brushScale) {
        // Must run before onTouch. The stamp is decoded from drawFileId, reduced to its alpha
        // channel, kept at full size for FULL or 90% for HALF, and then scaled by level.
        Bitmap bigBitmap;
        if (brushBitmap != null) brushBitmap.recycle();
        brushBitmap = BitmapFactory.decodeResource(mContext.getResources(), drawFileId);
        //只取alpha属性，以降低内存消耗
        brushBitmap = brushBitmap.extractAlpha();
        if (brushScale == BrushScale.FULL) {
            bigBitmap = Bitmap.createScaledBitmap(brushBitmap, brushBitmap.getWidth(), brushBitmap.getHeight(), false);
        } else {
            bigBitmap = Bitmap.createScaledBitmap(brushBitmap, brushBitmap.getWidth() * 9 / 10, brushBitmap.getHeight() * 9 / 10, false);
        }
        brushBitmap.recycle();
        brushBitmap = bigBitmap;

        // The level factor is (3 + ordinal, plus 1 above LEVEL1) / 10, so LEVEL1 to LEVEL5 give
        // 0.3, 0.5, 0.6, 0.7 and 0.8; a 100 px stamp at LEVEL3 becomes 60 px.
        int drawStroke = brushLevel.ordinal();
        //一级粗细为3
        float drawWidth = 3.0f + drawStroke;
        float finalFactor = 0.0f;
        if (drawStroke > 0) finalFactor = 1.0f;
        finalFactor += drawWidth;
        finalFactor /= 10.0f;
        bitmapWidth = (int) (brushBitmap.getWidth() * finalFactor);
        bitmapHeight = (int) (brushBitmap.getHeight() * finalFactor);
        if (bitmapWidth != brushBitmap.getWidth()) {
            bigBitmap = Bitmap.createScaledBitmap(brushBitmap, bitmapWidth, bitmapHeight, false);
            brushBitmap.recycle();
            brushBitmap = bigBitmap;
        }
        bitmapCenterX = brushBitmap.getWidth();
        bitmapCenterY = brushBitmap.getHeight();

        //从此段分支代码开始，笔锋形状将可以有不同的选择
        minAlpha = 0.53f;
        blurRadius = 0.0f;
        alphaSigma = 1.4f;
        stepDivisor = 3.0f;
        if (density < 2.0) {
            alphaSigma = 1.2f;
            stepDivisor = 2.0f;
        }
        switch (brushScale) {
            case HALF:
                minAlpha = 0.53f;
                blurRadius = 0.0f;
                alphaSigma = 0.9f;
                stepDivisor = 3.0f;
                if (density < 2.0) {
                    stepDivisor = 2.0f;
                }
                break;
            case FULL:
                break;
            default:
                break;
        }

        //一级笔的修改
        if (drawStroke == 0) {
            // One stamp per Chebyshev pixel of segment length, the densest sampling, is used for
            // the thinnest level.
            stepDivisor = 1.0f;
        }
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC_ATOP tints the alpha-only stamp with color while keeping its shape and opacity.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        paint.setStrokeWidth((float) (drawStroke + 1));
        // blurRadius is 0 on every path above, so the mask filter is cleared here.
        if (blurRadius > 0.0f) {
            BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius,
                    BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(blurFilter);
        }else{
            paint.setMaskFilter(null);
        }
        // The lists are recreated empty and the BLESS offsets reset to origin 0 and scale 1;
        // pressFlags exists only with useFlags, and every use of it is guarded by that flag.
        if (useFlags) pressFlags = new ArrayList();
        strokePoints = new ArrayList();
        drawnPoints = new ArrayList();
        brushMode = BrushMode.NORMAL;
        originX = 0;
        scaleX = 1.0f;
        originY = 0;
        scaleY = 1.0f;
    }

    /**
     * Recycles the stamp and drops the point lists; configure must run again before onTouch.
     */
    public void release(){
        if(brushBitmap != null) {
            brushBitmap.recycle();
        }
        strokePoints = null;
        drawnPoints = null;
    }
}
