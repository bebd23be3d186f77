package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input.pub.AppState;

/**
 * The composing strip in bubble mode: a popup just above the candidate view that the view's
 * CandPainterHolder paints, instead of growing the view by the strip's height.
 */
public final class CandidatePopupView extends PopupWindow {
    private final int[] location = new int[2];

    public CandidatePopupView(final EngineState owner, int height) {
        super(new StripView(owner), AppState.boardW, height);
        // Not clipped, so it may sit above the top of the window that holds the view.
        setClippingEnabled(false);
        // The popup takes no touches; they go to what lies beneath.
        setTouchable(false);
        setBackgroundDrawable(null);
    }

    /** Shows (or moves) the popup over the top edge of view, height pixels tall. */
    public final void showAt(View view, int height) {
        // The view must be attached to a window before a popup can be placed over it; until then
        // nothing is shown.
        if (view.getWindowToken() == null) {
            return;
        }
        view.getLocationInWindow(location);
        // The popup's bottom meets the view's top: a view at y 800 with a 60-pixel strip puts it
        // at 740.
        int y = location[1] - height;
        if (isShowing()) {
            update(location[0], y, AppState.boardW, height);
        } else {
            setHeight(height);
            showAtLocation(view, Gravity.NO_GRAVITY, location[0], y);
        }
        // Repainted even when only the composing text changed.
        getContentView().invalidate();
    }

    private static final class StripView extends View {
        private final EngineState owner;
        private final Paint paint = new Paint();

        StripView(EngineState owner) {
            super(owner.getContext());
            this.owner = owner;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            owner.candPainter.draw(canvas, paint);
        }
    }
}
