/*
 * Shows a multi-phase guide over the candidate bar and keyboard area: a dark translucent overlay
 * with a hole cut around a target on the candidate bar, a speech bubble with an arrow, and a
 * blinking circle. The phase field decides what onDraw cuts out and paints. isPlaying moves to the
 * next phase once its entry in phaseDurations has passed, and onDraw keeps posting invalidations
 * until phase 6. setPhase stamps startTime and, for phase 6, lays out a panel of cells and a
 * button in hotRects, which onTouchUp then hit-tests. loadResources must run before initBounds,
 * which reads fingerBitmap, and releaseResources nulls hotRects, which onDraw checks first.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

public final class FlaunchHintView extends BasePopupPanel {

    /**
     * Milliseconds each phase 0 to 5 lasts before isPlaying moves on; the zero for phase 3 makes
     * it advance on the very next frame.
     */
    private static final int[] phaseDurations = {200, 600, 600, 0, 1000, 800};
    private static final byte[] keyframesA = { 0, 0, 0, 2, 25, 3, 24 };
    private static final byte[] keyframesB = { 0, 0, 0, 4, 10, 7, 13, 0 };
    /**
     * Current step of the guide, 0 to 6; 6 is the final step and stops the animation.
     */
    private byte phase;
    private long startTime;
    private byte[] enabledSlots;
    /**
     * Shared geometry: 0 is the hole cut in the overlay, 1 the candidate-bar target in
     * candidate-view coordinates, 2 the overlay area in screen coordinates, 3 to 6 the panel
     * cells, 7 the confirm button, 8 the panel, 9 a text band and 10 the finger image size.
     */
    private Rect[] hotRects;
    private Bitmap fingerBitmap;
    private Bitmap arrowBitmap2;
    private String[] selectorLines;
    private Paint paint;
    private int smallPad;
    private int buttonSize;
    private int circleRadius;
    private int rowHeight;
    private Rect skipRect = new Rect();
    /**
     * Tap target for phase 6, recomputed every frame in onDraw so it always matches the
     * button-sized hole.
     */
    private Rect hintRect = new Rect();

    public FlaunchHintView(EditorPopup editorPopup) {
        super(editorPopup);
    }

    /**
     * Time since the current phase started, clamped to 0 to phaseDurations[1] (600 ms), so a clock
     * that steps backwards or a long phase cannot push it out of that range.
     */
    private final int elapsedMillis() {
        final int ms = (int) (System.currentTimeMillis() - startTime);
        if (ms < 0) {
            return 0;
        }
        final int maxMs = phaseDurations[1];
        if (ms > maxMs) {
            return maxMs;
        }
        return ms;
    }

    /**
     * Returns false only in phase 6. In any other phase it advances once phaseDurations[phase] has
     * elapsed and returns true so onDraw schedules another frame; phase is at most 5 on this path,
     * so the index stays inside the six-entry table.
     */
    private final boolean isPlaying() {
        switch (phase) {
            case 6:
                break;
            default:
                if (System.currentTimeMillis() - startTime >= phaseDurations[phase]) {
                    setPhase((byte) (phase + 1));
                }
                return true;
        }
        return false;
    }

    /**
     * Draws the bubble below the target as a nine-patch, with the hint text on it and an arrow,
     * decoding both bitmaps on each call. Each side of hotRects[0].centerX() gets (length / 2 +
     * 0.5) * extraSpace, with the integer division done first: a 7-character text at extraSpace 14
     * gives 3.5 * 14 = 49 pixels per side, 98 in all. The bubble's top is the target's bottom in
     * screen coordinates, and it is as tall as the target.
     */
    private final void drawHint(Canvas canvas) {
        Paint localPaint = new Paint();
        elapsedMillis();
        String hintString = imeService.getResources().getString(R.string.flaunch_self_design_text);
        Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.flauncher_back);
        NinePatch ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        ninePatch.draw(
                canvas,
                new RectF(hotRects[0].centerX() - (int)
                        ((hintString.length() / 2 + 0.5) * extraSpace), hotRects[1].bottom
                        + hotRects[2].top, hotRects[0].centerX() + (int)
                                ((hintString.length() / 2 + 0.5) * extraSpace),
                        hotRects[1].bottom + hotRects[2].top + hotRects[1].height()));
        localPaint.setColor(0xFFFFFFFF);
        localPaint.setTextSize(extraSpace);
        localPaint.setAntiAlias(true);
        // Baseline at five eighths of the bubble height; x starts one character further left than
        // half the text, then moves right by half the target height.
        canvas.drawText(hintString, hotRects[0].centerX() - extraSpace
                * (hintString.length() / 2 + 1) + hotRects[1].height() / 2, hotRects[1].bottom
                + hotRects[2].top + hotRects[1].height() * 5 / 8, localPaint);

        Bitmap localBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.flaunch_ani_arrow);
        // The arrow ends at the target's bottom edge and is centred on the hole.
        canvas.drawBitmap(localBitmap, null, new Rect(hotRects[0].centerX() - localBitmap.getWidth()
                / 2, hotRects[1].bottom - localBitmap.getHeight() + hotRects[2].top,
                hotRects[0].centerX() + localBitmap.getWidth() / 2,
                hotRects[1].bottom + hotRects[2].top), localPaint);
    }

    /**
     * Draws a translucent blue circle at the centre of the hole only while the clamped elapsed
     * time lies inside the tested windows, so the circle blinks as the phase runs.
     */
    private final void drawPulse(Canvas canvas) {
        final int elapsed = elapsedMillis();
        if (elapsed > 0 && elapsed < 400 || elapsed > 600 && elapsed < 1000) {
            final int r = circleRadius;
            paint.setColor(0xFF4392DB);
            paint.setAlpha(85);
            canvas.drawCircle(hotRects[0].centerX(), hotRects[0].centerY(), r, paint);
        }
    }

    /**
     * Sets the phase and restarts its clock. Phase 1 also asks the candidate view to scroll and
     * redraw, and phase 6 computes the panel layout once.
     */
    private final void setPhase(byte phase) {
        this.phase = phase;
        startTime = System.currentTimeMillis();
        switch (this.phase) {
            case 1:
                CandidateView.pendingScroll = 2;
                AppState.redrawFlag = 1;
                CandidateView.contentDirty = true;
                imeService.candView.update();
                break;
            case 6:
                // Lay out the selection panel: four option cells in a row and a confirm button below.
                final int mw = (int) (20.0f * AppState.selfScale);
                // Centres four cells of rowHeight with three gaps of mw. At screenW 720 and
                // selfScale 1 this is (720 - 60 - 200) >> 1 = 230, giving cells at 230, 300, 370
                // and 440, with the last ending at 490 = 720 - 230.
                int left = (AppState.screenW - mw * 3 - rowHeight * 4) >> 1;
                hotRects[8].left = left;
                hotRects[8].right = AppState.screenW - left;
                hotRects[8].top = hotRects[2].top + margin;
                hotRects[8].bottom = AppState.screenH - margin;
                // Vertical slack left for padding after the cell row, the text band and the
                // button.
                int count = hotRects[8].height() - rowHeight - extraSpace -
                        (int) (32.0f * AppState.selfScale);
                int top = hotRects[8].top;
                // When the panel is too short, the layout starts at the overlay top and recomputes
                // the slack against the whole overlay height, clamped at zero.
                if (count < 0) {
                    top = hotRects[2].top;
                    count = hotRects[2].height() - hotRects[8].height() + count;
                    if (count < 0) {
                        count = 0;
                    }
                }
                // Splits the slack into sixteenths, rounded to nearest: 100 gives 6 with remainder
                // 4, so 6, and 120 gives 7 with remainder 8, so 8. The layout spends 3 units above
                // the text band, 4 below it and 7 before the button.
                int pad = count >> 4;
                if ((count & 0x0f) > 7) {
                    pad += 1;
                }
                int border = top + pad * 3;
                // A one-pixel-wide rectangle that only records the text band's vertical extent.
                hotRects[9].left = 0;
                hotRects[9].right = 1;
                hotRects[9].top = border;
                hotRects[9].bottom = border = border + extraSpace;
                int rowTop = border + pad * 4;
                border = left;
                for (int index = 3; index < 7; index++) {
                    hotRects[index].left = border;
                    hotRects[index].right = border + rowHeight;
                    border += mw + rowHeight;
                    hotRects[index].top = rowTop;
                    hotRects[index].bottom = rowTop + rowHeight;
                }
                int buttonTop = rowTop + rowHeight + pad * 7;
                int bw = (int) (126.0f * AppState.selfScale);
                // The button is 126 by 32 scaled units, centred horizontally in the panel.
                hotRects[7].left = hotRects[8].centerX() - (bw >> 1);
                hotRects[7].right = hotRects[8].centerX() + (bw >> 1);
                hotRects[7].top = buttonTop;
                hotRects[7].bottom = buttonTop + (int) (32.0f * AppState.selfScale);
                break;
        }
    }

    @Override
    protected final int measureHeight(int screenWidth) {
        return 0;
    }

    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    protected final void loadConfig() {
        // Restarts the guide at phase 0 and sets the scaled sizes, including the inherited
        // extraSpace and margin.
        setPhase((byte) 0);
        extraSpace = (int) (14.0f * AppState.selfScale);
        rowHeight = (int) (50.0f * AppState.selfScale);
        smallPad = (int) (14.0f * AppState.selfScale);
        buttonSize = (int) (32.0f * AppState.selfScale);
        margin = (int) (28.0f * AppState.selfScale);
        circleRadius = (int) (10.0f * AppState.selfScale);
        // Records that popup type 6 was shown, but only when a sink is registered.
        if (settings.eventSink != null) {
            settings.eventSink.markPopupShown((byte) 6);
        }
    }

    @Override
    protected final void loadResources() {
        fingerBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.ophint_finger);

        Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.ophint_arrow1);
        Matrix matrix = new Matrix();
        // A -90 degree rotation turns the arrow a quarter turn counterclockwise.
        matrix.postRotate(-90);
        arrowBitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        selectorLines = SysFileManager.read(imeService, "fl_selector");

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected final void initBounds() {
        // Allocates all 11 rectangles, then replaces slot 1 with the candidate view's target
        // rectangle. fingerBitmap must already be decoded, because slot 10 takes its size.
        hotRects = new Rect[11];
        for (int i = 0; i < 11; i++) {
            hotRects[i] = new Rect();
        }
        hotRects[1] = imeService.candView.getFLaunchRect();
        enabledSlots = new byte[11];
        enabledSlots[3] = 1;
        enabledSlots[4] = 1;
        enabledSlots[7] = 1;

        hotRects[10].set(0, 0, fingerBitmap.getWidth(), fingerBitmap.getHeight());
    }

    @Override
    protected final void releaseResources() {
        fingerBitmap = null;
        arrowBitmap2 = null;
        selectorLines = null;
        paint = null;
        hotRects = null;
        enabledSlots = null;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Nothing is drawn once releaseResources has cleared the geometry.
        if (hotRects == null) {
            return;
        }
        // The overlay starts at the top of the candidate bar: screen height minus the keyboard,
        // the candidate bar and offsetY.
        final int top = AppState.screenH - AppState.lastSoftH - AppState.candViewH - offsetY;
        hotRects[2].set(0, top, AppState.screenW, AppState.screenH);

        // Chooses the hole. In phases 0 to 2 it is the whole target; from phase 3 on it is a
        // buttonSize square centred in the quarter of the target just right of its centre.
        // DIFFERENCE keeps it out of the dark fill that follows.
        switch (phase) {
            case 0:
            case 1:
            case 2:
                hotRects[0].left = hotRects[1].left;
                hotRects[0].top = hotRects[1].top + hotRects[2].top;
                hotRects[0].right = hotRects[1].right;
                hotRects[0].bottom = hotRects[0].top + hotRects[1].height();
                canvas.clipRect(hotRects[0], Region.Op.DIFFERENCE);
                break;
            case 3:
            case 4:
            case 5:
                hotRects[0].left = hotRects[1].centerX()
                        + ((hotRects[1].width() / 4 - buttonSize) >> 1);
                hotRects[0].right = hotRects[0].left + buttonSize;
                hotRects[0].top = hotRects[2].top + hotRects[1].top
                        + ((hotRects[1].height() - buttonSize) >> 1);
                hotRects[0].bottom = hotRects[0].top + buttonSize;
                canvas.clipRect(hotRects[0], Region.Op.DIFFERENCE);
                break;
            case 6:
                hotRects[0].left = hotRects[1].centerX()
                        + ((hotRects[1].width() / 4 - buttonSize) >> 1);
                hotRects[0].right = hotRects[0].left + buttonSize;
                hotRects[0].top = hotRects[2].top + hotRects[1].top
                        + ((hotRects[1].height() - buttonSize) >> 1);
                hotRects[0].bottom = hotRects[0].top + buttonSize;
                canvas.clipRect(hotRects[0], Region.Op.DIFFERENCE);
                break;
        }

        paint.setColor((int) 0xCC000000);
        canvas.drawRect(hotRects[2], paint);
        // REPLACE drops the hole from the clip, so the bubble and circle can draw over it while
        // staying inside the overlay.
        canvas.clipRect(hotRects[2], Region.Op.REPLACE);

        // Same square as the hole in phases 3 to 6, computed in every phase so that onTouchUp in
        // phase 6 can test it.
        hintRect.left = hotRects[1].centerX()
                + ((hotRects[1].width() / 4 - buttonSize) >> 1);
        hintRect.right = hintRect.left + buttonSize;
        hintRect.top = hotRects[2].top + hotRects[1].top
                + ((hotRects[1].height() - buttonSize) >> 1);
        hintRect.bottom = hintRect.top + buttonSize;

        // Phases 0 to 2 show only the dimmed overlay. Phases 3 and 6 add the bubble, and phases 4
        // and 5 also add the blinking circle.
        switch (phase) {
            case 1:
            case 2:
                break;

            case 3:
                drawHint(canvas);
                break;

            case 4:
            case 5:
                drawHint(canvas);
                drawPulse(canvas);
                break;

            case 6:
                drawHint(canvas);
                break;
        }

        // Keeps frames coming until phase 6; the time-based phase changes only happen inside these
        // redraws.
        if (isPlaying()) {
            editor.postInvalidate();
        }
    }

    @Override
    protected final void onTouchDown(int x, int y) {
        // Touches trigger a redraw only in phase 6.
        switch (phase) {
            case 6:
                editor.postInvalidate();
                break;
        }
    }

    @Override
    protected final void onTouchMove(int x, int y) {
        switch (phase) {
            case 6:
                editor.postInvalidate();
                break;
        }
    }

    @Override
    protected final void onTouchUp(int x, int y) {
        // In phase 6, a tap on skipRect or hintRect dispatches action 113 and sets flag 2480, and
        // a tap on the button closes the guide. Any other tap in phase 6 has no break and falls
        // into default, which closes the guide and clears flag 2480, as it does in every earlier
        // phase.
        switch (phase) {
            case 6:
                if (skipRect.contains(x, y) || hintRect.contains(x, y)) {
                    AppState.imeService.inputController.dispatchAction(113);
                    AppState.prefs.setFlag(2480, true);
                    break;
                } else if (hotRects[7].contains(x, y)) {
                    CandidateView.pendingScroll = 1;
                    AppState.redrawFlag = 1;
                    CandidateView.contentDirty = true;
                    editor.dismiss();
                    editor.postInvalidate();
                    AppState.prefs.setFlag(2480, false);
                    break;
                }

            default:
                CandidateView.pendingScroll = 1;
                AppState.redrawFlag = 1;
                CandidateView.contentDirty = true;
                editor.dismiss();
                editor.postInvalidate();
                AppState.prefs.setFlag(2480, false);
                break;
        }
    }
}
