/*
 * Keeps a crop rectangle, in image coordinates, inside a fixed image rectangle and lets a host
 * View hit-test it, drag it, resize it and draw it. The host calls setMatrix with its
 * image-to-view matrix, then hitTest on touch-down to get an edge bitmask, then handleDrag with
 * that mask on each move. handleDrag scales screen deltas into image units and dispatches to
 * moveCropRect or resizeCropRect. getScreenRect is the shared conversion used by hit-testing,
 * invalidation and drawing, so the matrix must be current before any of them run.
 */
package com.baidu.input.theme.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CropRegion {
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private RectF imageRect;
    private RectF cropRect;
    private Drawable topHandle;
    private Drawable leftHandle;
    /**
     * Width over height of the crop rectangle given to the constructor; every later resize keeps
     * this ratio.
     */
    private float aspectRatio;
    View view;
    private CropMode mode;
    private Matrix mMatrix = new Matrix();

    /**
     * cropRect and imageRect are stored by reference, so moves and resizes change the caller's
     * RectF objects directly.
     */
    public CropRegion(View view, RectF cropRect, RectF imageRect, Drawable leftHandle,
            Drawable topHandle) {
        this.view = view;
        this.leftHandle = leftHandle;
        this.topHandle = topHandle;

        this.cropRect = cropRect;
        this.imageRect = imageRect;

        aspectRatio = this.cropRect.width() / this.cropRect.height();

        shadePaint.setARGB(125, 50, 50, 50);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffff8a00);
        mode = CropMode.None;
    }
    /**
     * bitmask comes from hitTest: 1 means nothing was hit, 32 moves the rectangle, and edge bits
     * 2, 4, 8 and 16 resize it. Screen deltas become image units through the ratio of crop width
     * to on-screen width; a crop 100 wide drawn 200 px wide turns dx 10 into 5. Left (2) and top
     * (8) drags are negated so that dragging outward grows the rectangle, and an axis with no edge
     * bit contributes 0.
     */
    void handleDrag(int bitmask, float dx, float dy) {
        if (bitmask == 1 || mode == CropMode.None) {
            return;
        }
        Rect scr = getScreenRect();
        dx = dx * cropRect.width() / scr.width();
        dy = dy * cropRect.height() / scr.height();

        if (bitmask == 32) {
            moveCropRect(dx, dy);
        } else {
            resizeCropRect((bitmask & 2) != 0 ? -1 * ((bitmask & 6) == 0 ? 0 : dx) : (((bitmask & 6) == 0 ? 0 : dx)),
                    (bitmask & 8) != 0 ? -1 * ((bitmask & 0x18) == 0 ? 0 : dy) : (((bitmask & 0x18) == 0 ? 0 : dy)));
        }
    }
    /**
     * Invalidates only on a real change, since the mode decides whether handles are drawn.
     */
    public void setMode(CropMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * Uses a 20 px tolerance around the on-screen rectangle. Outside that band the result stays 1.
     * Near the left edge it becomes 3 and further edges are ORed in, so the top-left corner gives
     * 3|8 = 11. A point inside but away from all edges gives 32.
     */
    public int hitTest(float x, float y) {
        Rect scr = getScreenRect();
        boolean moveVertical = (y >= scr.top - 20) && (y < scr.bottom + 20);// y within the vertical band of the region
        boolean moveHorizontal = (x >= scr.left - 20) && (x < scr.right + 20);// x within the horizontal band of the region
        int edge = 1;
        if (moveVertical && moveHorizontal) {
            //v position on the left edge on the screen, and is in the region of vertical area of cropregion
            if (Math.abs(scr.left - x) < 20 && moveVertical)
                edge = 3;
            //v position on the right edge on the screen, and is in the region of vertical area of cropregion
            if (Math.abs(scr.right - x) < 20 && moveVertical)
                edge |= 4;
            //v position on the top edge on the screen, and is in the region of horizontal area of cropregion
            if (Math.abs(scr.top - y) < 20 && moveHorizontal)
                edge |= 8;
            //v position on the bottom edge on the screen, and is in the region of horizontal area of cropregion
            if (Math.abs(scr.bottom - y) < 20 && moveHorizontal)
                edge |= 16;
            // inside the region but not near an edge
            if (edge == 1 && scr.contains((int) x, (int) y))
                edge = 32;
        }
        return edge;
    }
    /**
     * After the raw offset, the two clamping offsets push the rectangle back inside imageRect,
     * first from the left and top, then from the right and bottom. The old and new screen
     * rectangles are unioned and grown by 10 px so that both the vacated area and the newly
     * covered area repaint.
     */
    void moveCropRect(float dx, float dy) {
        Rect invalRect = getScreenRect();
        cropRect.offset(dx, dy);
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));
        invalRect.union(getScreenRect());
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    /**
     * dx wins when both deltas are set, and the other delta is derived from aspectRatio; ratio 2
     * and dx 10 give dy 5, and the inset then grows each side by that much. Growth is capped at
     * imageRect (image 300 wide, crop 280, dx 20 becomes 10). A minimum width of 25, with a
     * matching height, is enforced by growing both sides equally, and the result is then shifted
     * back inside imageRect.
     */
    void resizeCropRect(float dx, float dy) {
        //(dx/aspectRatio, dx) or (dy, dy*aspectRatio)
        if (dx != 0) {
            dy = dx / aspectRatio;
        } else if (dy != 0) {
            dx = dy * aspectRatio;
        }
        // too big
        if (dx > 0 && cropRect.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - cropRect.width()) / 2;
            dy = dx / aspectRatio;
        }
        // too big
        if (dy > 0 && cropRect.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - cropRect.height()) / 2;
            dx = dy * aspectRatio;
        }

        RectF testRect = new RectF(cropRect);
        testRect.inset(-dx, -dy);//cropregion can expand to testRect

        // too short
        if (testRect.width() < 25) {
            testRect.inset(-(25 - testRect.width()) / 2, 0);
        }
        // too short
        if (testRect.height() < 25 / aspectRatio) {
            testRect.inset(0, -(25 / aspectRatio - testRect.height()) / 2);
        }
        // shift to the right edge
        if (testRect.left < imageRect.left) {
            testRect.offset(imageRect.left - testRect.left, 0);
        } else if (testRect.right > imageRect.right) {// shift to the left edge
            testRect.offset(-(testRect.right - imageRect.right), 0);
        }
        // shift to the top edge
        if (testRect.top < imageRect.top) {
            testRect.offset(0, imageRect.top - testRect.top);
        } else if (testRect.bottom > imageRect.bottom) {// shift to the bottom edge
            testRect.offset(0, -(testRect.bottom - imageRect.bottom));
        }
        //adjust the cropregion size
        cropRect.set(testRect);
        // invalidate the drawing
        view.invalidate();
    }
    /**
     * Shades four bands: full-width strips above and below the crop, and strips to its left and
     * right limited to the crop's height, so the corners are not painted twice.
     */
    protected void draw(Canvas canvas) {
        canvas.save();
        Rect afterOper = getScreenRect();
        Rect inv = new Rect();
        view.getDrawingRect(inv);
        Rect im = new Rect();
        if (inv.top < afterOper.top) {
            im.set(inv.left, inv.top, inv.right, afterOper.top);
            canvas.drawRect(im, shadePaint);
        }
        if (inv.bottom > afterOper.bottom) {
            im.set(inv.left, afterOper.bottom, inv.right, inv.bottom);
            canvas.drawRect(im, shadePaint);
        }
        if (inv.left < afterOper.left) {
            im.set(inv.left, afterOper.top, afterOper.left, afterOper.bottom);
            canvas.drawRect(im, shadePaint);
        }
        if (inv.right > afterOper.right) {
            im.set(afterOper.right, afterOper.top, inv.right, afterOper.bottom);
            canvas.drawRect(im, shadePaint);
        }
        canvas.drawRect(afterOper, borderPaint);
        if (mode == CropMode.Grow) {
            int left = afterOper.left + 1;
            int right = afterOper.right + 1;
            int top = afterOper.top + 4;
            int bottom = afterOper.bottom + 3;

            // The single leftHandle drawable is drawn at both side edges, and topHandle at both
            // the top and bottom edges, by resetting its bounds before each draw; each handle is
            // centred on the midpoint of its edge.
            int widthlr = leftHandle.getIntrinsicWidth() / 2;
            int heightlr = leftHandle.getIntrinsicHeight() / 2;
            int heightup = topHandle.getIntrinsicHeight() / 2;
            int widthup = topHandle.getIntrinsicWidth() / 2;
            int horizontalCenter = afterOper.left + (afterOper.right - afterOper.left) / 2;
            int verticalCenter = afterOper.top + (afterOper.bottom - afterOper.top) / 2;

            leftHandle.setBounds(left - widthlr, verticalCenter - heightlr, left + widthlr,
                    verticalCenter + heightlr);
            leftHandle.draw(canvas);

            leftHandle.setBounds(right - widthlr, verticalCenter - heightlr, right + widthlr,
                    verticalCenter + heightlr);
            leftHandle.draw(canvas);

            topHandle.setBounds(horizontalCenter - widthup, top - heightup, horizontalCenter
                    + widthup, top + heightup);
            topHandle.draw(canvas);

            topHandle.setBounds(horizontalCenter - widthup, bottom - heightup, horizontalCenter
                    + widthup, bottom + heightup);
            topHandle.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Casting truncates the float image-coordinate edges to ints.
     */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top,
                (int) cropRect.right, (int) cropRect.bottom);
    }

    /**
     * Copies the values, so later changes to drawMatrix have no effect until setMatrix is called
     * again.
     */
    public void setMatrix(Matrix drawMatrix) {
        mMatrix.set(drawMatrix);
    }

    /**
     * Maps cropRect through the copied matrix, shifts it by the view's scroll offset and truncates
     * the result to ints; it allocates new rectangles on every call, including each call from
     * draw.
     */
    public Rect getScreenRect() {
        RectF r = new RectF(cropRect);
        mMatrix.mapRect(r);
        Rect scrollRect = new Rect();
        view.getDrawingRect(scrollRect);// scrollX, scrollY, scrollX+width, scrollY+height
        r.offset(scrollRect.left, scrollRect.top);
        return new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
    }
}
