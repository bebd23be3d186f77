/*
 * Sits at the hotspot area and forwards each touch to the input method's input bar, candidate view
 * or soft keyboard. The zone is chosen from the y position at ACTION_DOWN, and the whole gesture
 * stays with that target. An open alert dialog takes every touch instead. Zone boundaries come
 * from the input bar and candidate heights stored in AppState.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;

/**
 *      <b>FloatHotspotView</b><br></br>
 *      Hotspot view that forwards touch events to the input bar, candidate view or soft keyboard.
 */
public class FloatHotspotView extends RelativeLayout {

    private final int mWidth;
    private final int mHeight;

    private RelativeLayout container;
    Context mContext;
    FloatWindowManager windowManager;
    int lastX;
    /**
     * Top of the forwarded area. It is subtracted from incoming y before zones are chosen.
     */
    short baseY;
    /**
     * Zone picked on ACTION_DOWN: 3 is the input bar, 1 the candidates, 2 the keyboard. It is
     * cleared on ACTION_UP.
     */
    private byte lastZone;
    boolean active = false;
    boolean pressed;
    boolean shown;

    public FloatHotspotView(Context context) {
        this(context, null);
    }

    public FloatHotspotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        windowManager = FloatWindowManager.getInstance(context);
        mHeight = windowManager.getTouchHeight();
        mWidth = windowManager.getTouchWidth();

        container = new RelativeLayout(mContext);
        View v = new View(mContext);
        container.addView(v, mWidth, mHeight);

        this.addView(container);

        this.setOnTouchListener(touchListener);
    }

    private OnTouchListener touchListener = new HotspotTouchListener(this);

    /**
     * Zones stack from the top: the input bar (only if used and sized), then the candidates, then
     * the keyboard. For example, with an input bar of 40 and candidates of 60, y 30 goes to the
     * bar, y 80 to the candidates, and y 150 to the keyboard as y 50.
     */
    final void dispatchToTarget(int x, int y, int action) {
        y -= baseY;
        int softY = 0;
        if (AppState.imeService.sessionState.useInputBar && AppState.inputBarH > 0) {
            softY = AppState.inputBarH;
        }
        int candY = AppState.candBackH;
        byte zone = 0;

        if (action == MotionEvent.ACTION_DOWN) {
            this.lastZone = 0;
            // A boundary y counts as the upper zone because of the <= comparisons.
            if (softY > 0 && y <= softY) {
                this.lastZone = 3;
            } else if (candY > 0 && (y <= candY + softY)) {
                this.lastZone = 1;
            } else {
                this.lastZone = 2;
            }
            zone = lastZone;
        } else if (action == MotionEvent.ACTION_UP) {
            // Moves and the final up reuse the down's zone, so a drag that crosses a boundary
            // stays with one target.
            zone = lastZone;
            lastZone = 0;
        } else {
            zone = lastZone;
        }

        MotionEvent event;
        if (AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
            // The dialog gets the original y, because baseY is added back.
            event = MotionEvent.obtain(0, 0, action, x, baseY + y, 0);
            AppState.alertDialog.dispatchTouchEvent(event);
        } else if (zone == 3) { // send touch event to input bar
            // x is shifted by the candidate left edge and clamped at 0.
            event = MotionEvent.obtain(0, 0, action, Math.max(0, x - AppState.candL), y, 0);
            AppState.imeService.inputController.symbolView.dispatchTouchEvent(event);
        } else if (zone == 1) { // send touch event to candidate view
            event = MotionEvent.obtain(0, 0, action, x,
                    y - softY + ((PrefConfig.popIcon) ? 0 : (AppState.candViewH - candY)), 0);
            AppState.imeService.candView.dispatchTouchEvent(event);
        } else if (zone == 2) { // send touch event to soft keyboard
            event = MotionEvent.obtain(0, 0, action, x, y - candY - softY, 0);
            AppState.imeService.keyboardView.dispatchTouchEvent(event);
        }
    }

    public final void startAnimationHide() {
        // Hides the touch area locally before the manager hides the hotspot window.
        container.setVisibility(View.GONE);
        windowManager.hideHotspot();
    }

    public final void startAnimationShow(boolean shown) {
        this.shown = shown;
        container.setVisibility(View.VISIBLE);
    }
}
