/*
 * Wraps one content view in a vertical layout with optional pull heads above and below it, chosen
 * by bits 1 and 16 of the orientation flags. dispatchTouchEvent feeds finger positions to onMove,
 * which starts a drag only when the content sits at the matching scroll edge and grows the active
 * head through updateHeadPadding. Passing the release threshold marks the gesture ready, and
 * lifting the finger then hands the head view to the drag listener. setLoadState or
 * updateLoadState holds the head fully open with a loading hint until switched off.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class PullRefreshLayout extends LinearLayout {
    
    /**
     * Drag padding is capped at 80 scaled units, and passing 60 switches the hint to release.
     */
    private static final int DRAG_LIMIT_PX = (int) (80 * AppState.sysScale);
    private static final int RELEASE_THRESHOLD_PX = (int) (60 * AppState.sysScale);
    /**
     * -1 means no anchor; the first move at a scroll edge only records it, and later deltas are
     * measured from it.
     */
    private int lastTouchY = -1;
    private FrameLayout contentContainer;
    private View content;
    private View topHead, bottomHead;
    private int topHeadHeight;
    private int bottomHeadHeight;
    private boolean loading;
    private boolean topMode;
    private int orientation;
    private boolean topDragEnabled;
    private boolean bottomDragEnabled;
    private boolean dragActive;
    private boolean readyToRelease;
    private RotateAnimation arrowUpAnim;
    private RotateAnimation arrowDownAnim;
    private View.OnClickListener dragListener;

    public PullRefreshLayout(Context context, int orientation) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.orientation = orientation;
        topDragEnabled = (orientation & 1) != 0;
        bottomDragEnabled = (orientation & 16) != 0;
        if (topDragEnabled) {
            topHead = (LinearLayout) inflater.inflate(R.layout.listhead, null);
            // Ids 1 and 2 let a drag listener, which is handed the head view, tell the top head
            // from the bottom one.
            topHead.setId(1);
            // Measured once; this natural height is how far the head is pushed out of view when
            // collapsed.
            topHeadHeight = measureHeight(topHead);
            addView(topHead, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
        }
        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        if (bottomDragEnabled) {
            bottomHead = (LinearLayout) inflater.inflate(R.layout.listhead, null);
            bottomHead.setId(2);
            bottomHeadHeight = measureHeight(bottomHead);
            addView(bottomHead, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
        }
        // Type 1 is relative to self, so each arrow turns half a turn about its own center and
        // holds the end angle.
        arrowUpAnim = new RotateAnimation(0.0f, -180.0f, 1, 0.5f, 1, 0.5f);
        arrowUpAnim.setInterpolator(new LinearInterpolator());
        arrowUpAnim.setDuration(250);
        arrowUpAnim.setFillAfter(true);
        arrowDownAnim = new RotateAnimation(-180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        arrowDownAnim.setInterpolator(new LinearInterpolator());
        arrowDownAnim.setDuration(250);
        arrowDownAnim.setFillAfter(true);
        setLoadState(false);
    }

    /**
     * Turns a requested drag distance into the active head's top and bottom padding. Loading
     * forces the full head height, an idle state forces zero and hides the hint, and a drag is
     * capped at the limit. Up to the head height the padding is negative on the outer side, hiding
     * part of the head; past it the excess is split evenly. With a 50 px head in top mode, 20
     * gives top -30 so 20 px show, 0 hides it, and 80 gives 15 on each side.
     */
    private void updateHeadPadding(int padding) {
        int oldPadding;
        int newPadding;
        View head = topMode ? topHead : bottomHead;
        int extraHeight = topMode ? topHeadHeight : bottomHeadHeight;
        // While loading with no content the head takes the spare weight and fills the layout;
        // otherwise the content does.
        if (loading && content == null) {
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).weight = 0.0f;
            ((LinearLayout.LayoutParams) head.getLayoutParams()).weight = 1.0f;
        } else {
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).weight = 1.0f;
            ((LinearLayout.LayoutParams) head.getLayoutParams()).weight = 0.0f;
        }
        if (loading) {
            padding = extraHeight;
        } else if (!dragActive) {
            padding = 0;
            setHintType(0);
        } else if (padding >= DRAG_LIMIT_PX) {
            padding = DRAG_LIMIT_PX;
        }
        if (padding > extraHeight) {
            newPadding = oldPadding = (padding - extraHeight) / 2;
        } else if (topMode) {
            oldPadding = padding - extraHeight;
            newPadding = 0;
        } else {
            oldPadding = 0;
            newPadding = padding - extraHeight;
        }
        if (oldPadding != head.getPaddingTop() || newPadding != head.getPaddingBottom()) {
            head.setPadding(0, oldPadding, 0, newPadding);
        }
        // The flag clears only in reset, so shrinking back below the threshold keeps the release
        // hint.
        if (!readyToRelease && padding > RELEASE_THRESHOLD_PX) {
            readyToRelease = true;
            setHintType(2);
        }
    }

    /**
     * deltaY is the total movement since the anchor divided by three, so anchor 100 and finger 190
     * give 30. A drag starts only when pulling down at the top or up at the bottom, and that first
     * direction fixes topMode for the gesture. With no content both scroll values are zero, so
     * each enabled edge test passes.
     */
    private void onMove(int posY) {
        boolean staysAtTop = false;
        boolean staysAtBottom = false;
        int h1 = contentContainer.getHeight();
        int scrollY = content == null ? 0 : content.getScrollY();
        int h2 = content == null ? 0 : content.getHeight();
        if (topDragEnabled && scrollY <= 0) {
            staysAtTop = true;
        }
        if (bottomDragEnabled && scrollY + h1 >= h2) {
            staysAtBottom = true;
        }
        if (!staysAtTop && !staysAtBottom) {
            return;
        }
        if (lastTouchY < 0) {
            lastTouchY = posY;
            return;
        }
        int deltaY = (posY - lastTouchY) / 3;
        if (!dragActive && ((staysAtTop && deltaY > 0) || (staysAtBottom && deltaY < 0))) {
            dragActive = true;
            topMode = staysAtTop && deltaY > 0;
            setHintType(1);
        }
        if (dragActive) {
            updateHeadPadding(Math.abs(deltaY));
        }
    }

    /**
     * A zero parent spec is unspecified, so the view takes its own wanted height, with
     * match-parent width and wrap-content height assumed when it has no layout params.
     */
    private final int measureHeight(View view) {
        int wSpec;
        int hSpec;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p != null) {
            wSpec = p.width;
        } else {
            wSpec = -1;
        }
        if (p != null) {
            hSpec = p.height;
        } else {
            hSpec = -2;
        }
        view.measure(getChildMeasureSpec(0, 0, wSpec),
                     getChildMeasureSpec(0, 0, hSpec));
        return view.getMeasuredHeight();
    }

    /**
     * Clears the gesture before collapsing, so updateHeadPadding sees no drag and returns the head
     * to zero, or to full height while loading.
     */
    private void reset() {
        lastTouchY = -1;
        dragActive = false;
        readyToRelease = false;
        updateHeadPadding(0);
    }

    /**
     * Hint codes: 0 hides everything, 1 asks to pull, 2 asks to release, 3 shows the spinner and
     * loading text.
     */
    private void setHintType(int type) {
        View head = topMode ? topHead : bottomHead;
        TextView tips =
                (TextView) head.findViewById(R.id.head_tipsTextView);
        ImageView arrow =
                (ImageView) head.findViewById(R.id.head_arrowImageView);
        ProgressBar progress =
                (ProgressBar) head.findViewById(R.id.head_progressBar);
        switch (type) {
            case 0: {
                progress.setVisibility(View.GONE);
                tips.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                arrow.setAnimation(topMode ? arrowDownAnim : arrowUpAnim);
                return;
            }
            case 1: {
                progress.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
                tips.setText(R.string.list_hint_drag);
                // The arrow flips back only if it was already showing; coming from the hidden
                // state it just appears.
                if (arrow.getVisibility() == View.VISIBLE) {
                    arrow.startAnimation(topMode ? arrowDownAnim : arrowUpAnim);
                }
                arrow.setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                progress.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
                tips.setText(R.string.list_hint_release);
                arrow.setVisibility(View.VISIBLE);
                arrow.startAnimation(topMode ? arrowUpAnim : arrowDownAnim);
                return;
            }
            case 3: {
                progress.setVisibility(View.VISIBLE);
                tips.setVisibility(View.VISIBLE);
                tips.setText(R.string.list_hint_loading);
                arrow.setVisibility(View.GONE);
                arrow.clearAnimation();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Turning loading off runs updateHeadPadding with no drag, which collapses the head and hides
     * the hint; turning it on opens the head fully before the loading hint.
     */
    public void updateLoadState(boolean lock, boolean isTopLoading) {
        loading = lock;
        topMode = isTopLoading;
        updateHeadPadding(0);
        if (loading) {
            setHintType(3);
        }
    }

    /**
     * Action 1 is ACTION_UP, a cancel only resets, and every other action is treated as a move.
     * Returning true keeps the gesture here even if no child consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!loading) {
            switch (event.getAction()) {
                case 1:
                    // readyToRelease is set only after the padding passed the release threshold in
                    // this gesture.
                    if (readyToRelease && dragListener != null) {
                        dragListener.onClick(topMode ? topHead : bottomHead);
                    }
                    reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    break;
                default:
                    onMove((int) event.getY());
                    break;
            }
        }
        // Children still receive every event, including while loading, when the drag handling
        // above is skipped.
        super.dispatchTouchEvent(event);
        return true;
    }

    public void setBottomDragEnable(boolean enabled) {
        // A side can be enabled only if its flag was set at construction, since its head is
        // inflated only then.
        bottomDragEnabled = enabled && (orientation & 16) != 0;
    }

    /**
     * The content's scroll position and height decide whether a drag may start; the previous
     * content view is removed.
     */
    public void setContent(View fill) {
        contentContainer.removeAllViews();
        contentContainer.addView(fill);
        content = fill;
    }

    public void setDragListener(View.OnClickListener listener) {
        dragListener = listener;
    }

    /**
     * Uses the top head when top drag is enabled or there is no bottom head, else the bottom head.
     */
    public void setLoadState(boolean lock) {
        updateLoadState(lock, topDragEnabled || bottomHead == null);
    }

    public void setTopDragEnable(boolean enabled) {
        topDragEnabled = enabled && (orientation & 1) != 0;
    }
}
