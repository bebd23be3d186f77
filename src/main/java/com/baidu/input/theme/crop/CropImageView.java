/*
 * Image view for picking a crop area. The drawn matrix is baseMatrix, which fits the bitmap to the
 * view, followed by supportMatrix, which holds user panning and zooming. The same combined matrix
 * is given to CropRegion after each change so the overlay follows the image. Touch moves or
 * resizes the region. On release the view zooms, animated, so the region fills about 60% of the
 * view, then pans to keep the region on screen and re-centers the image. toCrop must run after a
 * bitmap is set, and touch handling and zoomTo need cropRegion to be non-null.
 */
package com.baidu.input.theme.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.input_epd.ImeCropImageActivity;

public class CropImageView extends ImageView {

    private Context mContext;
    /**
     * Fit-to-view transform, rebuilt from the view size on each layout and when a new bitmap is
     * set.
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * User pan and zoom, applied after baseMatrix; its X scale is what getScale reports.
     */
    protected Matrix supportMatrix = new Matrix();
    /**
     * Scratch matrix that getImageViewMatrix reuses and returns, so callers must not keep it
     * across calls.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected Handler mHandler = new Handler();
    private Runnable pendingLayoutAction = null;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.MATRIX);
        this.mContext = context;
    }


    /**
     * Scales the bitmap to fit inside the view, at most 3x, and centers it. Example: view 600x800,
     * bitmap 300x200 gives width scale 2, height scale min(4, 3) = 3, so scale 2. The result is
     * 600x400, moved down by 200.
     */
    private void fitBitmap(Bitmap bitmap, Matrix matrix) {
        float vw = this.getWidth();
        float vh = this.getHeight();
        float iw = bitmap.getWidth();
        float ih = bitmap.getHeight();

        matrix.reset();

        float widthScale = Math.min(vw / iw, 3.0F);
        float heightScale = Math.min(vh / ih, 3.0F);
        float scale = Math.min(widthScale, heightScale);
        matrix.postScale(scale, scale);
        matrix.postTranslate((vw - iw * scale) / 2.0F,
                (vh - ih * scale) / 2.0F);
    }

    final void keepCropInView(CropRegion cropRegion) {
        // Reads the field cropRegion, not the parameter. It pans just enough to bring the region's
        // screen rect back inside the view's bounds. For example, a left edge 30 px past the
        // view's left gives dx = 30. Only when no left correction is needed is the right edge
        // checked, giving a negative dx.
        Rect r = this.cropRegion.getScreenRect();

        float dx, dy;
        dx = Math.max(0, this.getLeft() - r.left);
        dx = dx != 0 ? dx : Math.min(0, this.getRight() - r.right);

        dy = Math.max(0, this.getTop() - r.top);
        dy = dy != 0 ? dy : Math.min(0, this.getBottom() - r.bottom);

        if ((dx != 0) || (dy != 0)) {
            this.panBy(dx, dy);
        }

    }

    private void zoomToCropFit() {
        // Targets a zoom where the region's screen rect takes 60% of the view along its tighter
        // axis, never below 1. Example: crop 200x200 in a 600x800 view at scale 1 gives min(3, 4)
        // x 0.6 = 1.8.
        if (cropRegion == null) {
            return;
        }
        Rect r = this.cropRegion.getScreenRect();
        float w = r.width();
        float h = r.height();

        float vw = this.getWidth();
        float vh = this.getHeight();

        float scale = getScale();

        float nscale = Math.min((vw / w) * 0.6F, (vh / h) * 0.6F) * scale;
        nscale = Math.max(1.0F, nscale);

        // Relative change; 1.8 from 1 gives 0.44. Changes of 10% or less are skipped to avoid
        // small jitter.
        float deltaScale = Math.abs(nscale - scale) / nscale;
        if (deltaScale > 0.1) {
            // The crop center is mapped to screen coordinates so the zoom pivots on the region;
            // the animation runs 300 ms.
            float[] pts = {this.cropRegion.getCropRect().centerX(),
                    this.cropRegion.getCropRect().centerY()};
            Matrix matrix = this.getImageMatrix();
            matrix.mapPoints(pts);
            this.zoomTo(nscale, pts[0], pts[1], 300.0F);
        }

        // Runs at once, before the posted animation; ZoomAnimation runs it again when it ends.
        this.keepCropInView(this.cropRegion);
    }

    /**
     * Maps the bitmap's bounds through the full matrix. On each chosen axis, an image smaller than
     * the view is centered. A larger image is shifted only to close a gap at the top or left, or
     * else at the bottom or right.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (this.bitmap == null) {
            return;
        }

        Matrix m = this.getImageViewMatrix();

        RectF rect = new RectF(0.0F, 0.0F, this.bitmap.getWidth(),
                this.bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0.0F;
        float deltaY = 0.0F;

        if (vertical) {
            float viewHeight = this.getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2.0F - rect.top;
            } else if (rect.top > 0.0F) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = this.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            float viewWidth = this.getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2.0F - rect.left;
            } else if (rect.left > 0.0F) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        // Goes through postTranslate so the shift lands in supportMatrix and the crop region gets
        // the new matrix.
        this.postTranslate(deltaX, deltaY);
        this.setImageMatrix(this.getImageViewMatrix());
    }


    public void clear() {
        this.setImageBitmapResetBase(null);
        this.cropRegion = null;
    }

    public Rect getCropRect() {
        return this.cropRegion != null ? this.cropRegion.getCropRect() : null;
    }

    protected Matrix getImageViewMatrix() {
        this.drawMatrix.set(baseMatrix);
        this.drawMatrix.postConcat(this.supportMatrix);

        return this.drawMatrix;
    }

    public float getScale() {
        // Reads only supportMatrix, so 1.0 means no user zoom, whatever scale the base fit uses.
        return this.getScale(supportMatrix);
    }

    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * Largest ratio of bitmap size to view width, times 4; 1 with no bitmap. Example: a 1200x1600
     * bitmap in a view 400 wide gives max(3, 4) x 4 = 16.
     */
    protected float maxZoom() {
        return this.bitmap == null ? 1.0F : Math.max(
                (float) this.bitmap.getWidth() / (float) this.getWidth(),
                (float) this.bitmap.getHeight() / (float) this.getWidth()) * 4.0F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.cropRegion != null) {
            this.cropRegion.draw(canvas);
        }
    }

    /**
     * Back while zoomed in returns to scale 1 and consumes the key; otherwise default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.getScale() > 1.0F) {
            this.zoomTo(1.0F);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The action is cleared before it runs, so a layout it triggers cannot run it again.
        if (this.pendingLayoutAction != null) {
            Runnable action = this.pendingLayoutAction;
            this.pendingLayoutAction = null;
            action.run();
        }

        // The view size may have changed, so the base fit is recomputed and applied on each
        // layout.
        if (this.bitmap != null) {
            this.fitBitmap(this.bitmap, baseMatrix);
            this.setImageMatrix(this.getImageViewMatrix());
        }

        // Keeps the overlay in step with the new matrix and then re-fits the zoom to the region.
        if (this.bitmap != null && this.cropRegion != null) {
            this.cropRegion.setMatrix(this.getImageViewMatrix());
            this.zoomToCropFit();
        }
    }


    /**
     * Hit code from cropRegion.hitTest taken at touch-down and reused for each move of the same
     * gesture.
     */
    int dragHandle;

    float lastX;

    float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the activity is saving, touches are refused so the region cannot change under the
        // save.
        if (((ImeCropImageActivity) mContext).saving) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Any hit code other than 1 starts a drag; 32 selects Move mode and every other
                // code selects Grow.
                int hit = this.cropRegion.hitTest(event.getX(), event.getY());
                if (hit != 1) {
                    this.dragHandle = hit;
                    this.lastX = event.getX();
                    this.lastY = event.getY();

                    this.cropRegion.setMode(hit == 32 ? CropMode.Move
                            : CropMode.Grow);
                }
                break;
            }

            // On release, zooms to fit the region, ends the drag mode, and then the second switch
            // re-centers the image.
            case MotionEvent.ACTION_UP:
                this.zoomToCropFit();
                this.cropRegion.setMode(CropMode.None);
                break;
            case MotionEvent.ACTION_MOVE:
                // Passes the movement since the last event, not since touch-down, so lastX and
                // lastY must be updated after each move.
                this.cropRegion.handleDrag(this.dragHandle, event.getX()
                        - this.lastX, event.getY() - this.lastY);
                this.lastX = event.getX();
                this.lastY = event.getY();

                this.keepCropInView(this.cropRegion);
                break;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                this.center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // not zoomed: put the image back to its normalized location
                if (this.getScale() == 1.0F) {
                    this.center(true, true);
                }
                break;
        }

        return true;
    }


    protected void panBy(float dx, float dy) {
        // Changes supportMatrix and the region's matrix, then applies the combined matrix to the
        // view.
        this.postTranslate(dx, dy);
        this.setImageMatrix(this.getImageViewMatrix());
    }

    protected void postTranslate(float deltaX, float deltaY) {
        this.supportMatrix.postTranslate(deltaX, deltaY);
        if (this.cropRegion != null) {
            this.cropRegion.setMatrix(this.getImageViewMatrix());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        if ((this.bitmap != null) && (this.bitmap != bitmap)
                && (this.recycler != null)) {
            this.recycler.recycle(this.bitmap);
        }

        this.bitmap = bitmap;
    }

    protected Bitmap bitmap;

    /**
     * The fit is computed before the bitmap is set so the first draw uses it. Any user zoom and
     * pan is discarded.
     */
    public void setImageBitmapResetBase(Bitmap bitmap) {
        if (bitmap != null) {
            this.fitBitmap(bitmap, baseMatrix);
            this.setImageBitmap(bitmap);
        } else {
            baseMatrix.reset();
            this.setImageBitmap(null);
        }
        this.supportMatrix.reset();
        this.setImageMatrix(this.getImageViewMatrix());
    }


    private BitmapRecycler recycler;

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }


    /**
     * Starts with a centered region 3/5 of the bitmap's shorter side, narrowed to the aspect ratio
     * when both parts are non-zero. Example: a 1000x600 bitmap at 16:9 gives side 360 and height
     * 360 x 9 / 16 = 202, placed at (320, 199). It does nothing without a bitmap.
     */
    public void toCrop(int aspectX, int aspectY, Drawable handleDrawable, Drawable tipDrawable) {
        if (this.bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int side = Math.min(w, h) * 3 / 5;

            int cropWidth = side;
            int cropHeight = side;
            if (aspectX != 0 && aspectY != 0) {
                if (aspectX > aspectY) {
                    cropHeight = cropWidth * aspectY / aspectX;
                } else {
                    cropWidth = cropWidth * aspectX / aspectY;
                }
            }

            int x = (w - cropWidth) / 2;
            int y = (h - cropHeight) / 2;

            RectF imageRect = new RectF(0.0F, 0.0F, w, h);
            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            this.cropRegion = new CropRegion(this, cropRect, imageRect, handleDrawable, tipDrawable);
            this.cropRegion.setMatrix(this.getImageViewMatrix());
        }
    }

    CropRegion cropRegion;

    /**
     * Zooms around the view's center.
     */
    protected void zoomTo(float scale) {
        float cx = this.getWidth() / 2.0F;
        float cy = this.getHeight() / 2.0F;

        this.zoomTo(scale, cx, cy);
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        float oldScale = this.getScale();

        // The ratio to the current scale is post-applied, so the absolute scale ends at the
        // target. From 2 to 3, for example, the matrix scales by 1.5 about the pivot.
        float deltaScale = scale / oldScale;

        this.supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        this.setImageMatrix(this.getImageViewMatrix());
        // Uses cropRegion without a null check, so a region must already exist.
        this.cropRegion.setMatrix(this.getImageViewMatrix());

        this.center(true, true);
    }

    /**
     * Linear zoom: the per-millisecond step is the scale difference over the duration. From 1 to
     * 1.8 over 300 ms the step is about 0.00267. Each step runs on the view's handler.
     */
    protected void zoomTo(float scale, float centerX, float centerY, float durationMs) {
        final float incrementPerMs = (scale - this.getScale()) / durationMs;
        final float oldScale = this.getScale();
        final long startTime = System.currentTimeMillis();

        this.mHandler.post(new ZoomAnimation(this, durationMs, startTime, oldScale, incrementPerMs, centerX, centerY));

    }

}
