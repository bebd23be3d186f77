/*
 * Float icon docked at a screen edge. It is half hidden at rest and fully shown while dragged out.
 * startAnimationShow arms edge mode, the half-hidden dock and the touch listener. While that
 * listener tracks a drag, moveIcon and updatePartState switch the dock mode. handleRelease then
 * either snaps the icon back or opens the content panel through the window manager. In edge mode,
 * dispatchTouchEvent accepts a down only inside the visible half or the handle strip.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 *      <b>FloatIconView</b><br></br>
 *      Float icon at the screen edge; releasing it far enough opens the content view.
 */
public class FloatIconView extends RelativeLayout {

    /**
     * Set by startAnimationShow. While true, downs outside halfRect and handleRect are refused.
     */
    private boolean edgeMode;

    boolean dragging;
    boolean moved;
    boolean hidden;
    int lastTouchX;
    int lastTouchY;
    int startX;
    int startY;
    int downX;
    int downY;
    int lastX;
    boolean started = false;
    boolean hovered = false;
    boolean clicked = false;
    // Gesture flags of FloatIconTouchListener: long press fired, long press armed, down on the icon.
    boolean longPressed;
    boolean flingArmed;
    boolean pressOnIcon;
    /**
     * Touchable regions in view coordinates, rebuilt for the stuck side on every show.
     */
    Rect halfRect;
    Rect handleRect;

    FloatSettings settings;

    private ImageView iconView;

    private int mWidth;

    private int mHeight;

    private int halfWidth;

    RelativeLayout container;

    private boolean leftSide;

    Context mContext;

    FloatWindowManager windowManager;

    private Animation fullAnimation;

    private Animation hideAnimation;


    private int cachedStatusBarHeight;


    public FloatIconView(Context context) {
        this(context, null);
    }

    public FloatIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.float_icon_view, this);

        container = (RelativeLayout) this.findViewById(R.id.root);
        iconView = (ImageView) this.findViewById(R.id.icon);


        fullAnimation = AnimationUtils.loadAnimation(mContext, R.anim.float_icon_hide);
        hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.float_icon_hide);
        windowManager = FloatWindowManager.getInstance(context);

        mWidth = windowManager.getIconWidth();
        mHeight = windowManager.getIconHeight();
        // Width of the handle strip in handleRect.
        halfWidth = mWidth / 2;

        settings = FloatSettings.getInstance(context);
    }

    /**
     * Starts as NONE, so the first switch to HALF applies the margins.
     */
    private FloatDockMode iconState = FloatDockMode.NONE;

    /**
     * @param newState IconState
     */
    final private void setIconState(FloatDockMode newState) {
        // HALF shifts the icon by half its width toward the stuck edge, hiding that half. FULL and
        // PART remove the shift. While the state is unchanged, a change of stick side re-applies
        // the half shift for the new side.
        if (iconState != newState) {
            iconState = newState;
            if (iconState == FloatDockMode.HALF) {
                leftSide = settings.isStickLeft();
                if (leftSide) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView
                            .getLayoutParams();
                    // For example, with mWidth 80 on the left, the margins are (-40, 0, 40, 0), so
                    // only the right 40 px show.
                    params.setMargins(-mWidth / 2, 0, mWidth / 2, 0);
                    iconView.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView
                            .getLayoutParams();
                    params.setMargins(mWidth / 2, 0, -mWidth / 2, 0);
                    iconView.setLayoutParams(params);
                }
            } else if (newState == FloatDockMode.FULL) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView
                        .getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                iconView.setLayoutParams(params);
            } else if (newState == FloatDockMode.PART) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView
                        .getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                iconView.setLayoutParams(params);
            }
        } else {
            if (leftSide != settings.isStickLeft()) {
                leftSide = settings.isStickLeft();
                if (leftSide) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView
                            .getLayoutParams();
                    params.setMargins(-mWidth / 2, 0, mWidth / 2, 0);
                    iconView.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView
                            .getLayoutParams();
                    params.setMargins(mWidth / 2, 0, -mWidth / 2, 0);
                    iconView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * @param x x
     */
    final void updatePartState(int x) {
        // With mWidth 80, x 30 gives PART and x 40 or more gives FULL. An x of 0 or less leaves
        // the state as it is.
        if (x > 0 && x < mWidth / 2) {
            this.setIconState(FloatDockMode.PART);
        } else if (x >= mWidth / 2) {
            this.setIconState(FloatDockMode.FULL);
        }
    }

    Handler mHandler = new Handler();

    /**
     * Long-press task, presumably posted on mHandler by the touch listener.
     */
    Runnable pendingTask = new FloatIconLongPressTask(this);

    /**
     * @param x      x
     * @param isTrue isTrue
     */
    final void handleRelease(int x, boolean isTrue) {
        // A release short of half the content width snaps back: the icon is shown again and the
        // content is hidden. A release past it opens the content.
        if (x < windowManager.getHalfContentWidth()) {
            startAnimationShow(true);
            windowManager.showFloatWindows(mContext, isTrue);
            windowManager.hideContent();
        } else {
            // Disabled until the next startAnimationShow, so further touches on the hidden icon do
            // nothing.
            this.setEnabled(false);
            windowManager.hideIcon();
            windowManager.hideHotspot();
            windowManager.showContent(mContext, true, false);
            windowManager.getStateTracker().markHintDismissed();
            // The usage counter differs by how the open happened.
            if (isTrue) {
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 436);
                }
            } else {
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 438);
                }
            }
        }
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection. It stays 0 and is
     * retried on the next call if the lookup fails.
     */
    final int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field2 = c.getField("status_bar_height");
                int x = (Integer) field2.get(obj);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();// ignore
            }
        }
        return cachedStatusBarHeight;
    }

    final void vibrateFeedback() {
        Vibrator vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // 50 ms vibration as touch feedback.
        vibrator.vibrate(50);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without edge mode or built regions, touches take the normal path. A refused down
                // returns false, so Android sends the rest of that gesture elsewhere.
                if (!edgeMode || halfRect == null || handleRect == null) {
                    result = super.dispatchTouchEvent(event);
                } else if (halfRect.contains((int) event.getX(), (int) event.getY())
                        || handleRect.contains((int) event.getX(), (int) event.getY())) {
                    result = super.dispatchTouchEvent(event);
                } else {
                    result = false; // for more touchable area
                }
                break;
            default:
                result = super.dispatchTouchEvent(event);
                break;
        }
        return result;
    }

    private OnTouchListener iconTouchListener = new FloatIconTouchListener(this);

    /**
     * @param shown boolean
     */
    public void forceUpdateIcon(boolean shown) {
        startAnimationShow(shown);
        windowManager.showFloatWindows(mContext, shown);
    }

    /**
     * @param x int
     */
    public final void moveIcon(int x) {
        // Drags of 20 px or less are ignored. Below half the width, the icon goes to PART. Past
        // half the width, it switches to FULL and plays fullAnimation, but only once the icon has
        // a dock state.
        if (x > 20) {
            started = false;
            if (x < mWidth / 2) {
                this.updatePartState(x);
            }
            if (x - mWidth / 2 > 0 && iconState != FloatDockMode.NONE) {
                this.setIconState(FloatDockMode.FULL);
                if (iconView.getVisibility() == View.VISIBLE) {
                    iconView.clearAnimation();
                    iconView.startAnimation(fullAnimation);
                    // The listener is attached after the start call but before the animation runs,
                    // so its end callback still fires.
                    fullAnimation.setAnimationListener(new FloatIconResetListener(this));
                }
            }
        }
    }

    public final void reset() {
        // NONE makes the next show count as a state change and re-apply the half-hidden margins.
        container.setVisibility(View.GONE);
        setIconState(FloatDockMode.NONE);
    }

    public final void startAnimationHide() {
        container.clearAnimation();
        // FloatIconHideListener handles what happens after this animation.
        container.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new FloatIconHideListener(this));
    }

    public final void startAnimationShow(boolean shown) {
        // Does nothing unless the icon is allowed in settings and shown is true.
        if (settings.isIconAllowed() && shown) {
            iconView.clearAnimation();
            started = true;
            iconView.setVisibility(View.VISIBLE);
            setIconState(FloatDockMode.HALF);
            this.setOnTouchListener(iconTouchListener);
            if (settings.isStickLeft()) {
                // For example, with mWidth 80 and mHeight 120 on the left, halfRect is (0,0,40,80)
                // and handleRect is (0,0,40,120).
                halfRect = new Rect(0, 0, mWidth / 2 + 0, mWidth + 0);
            } else {
                halfRect = new Rect(mWidth / 2, 0, mWidth, mWidth + 0);
            }
            if (settings.isStickLeft()) {
                handleRect = new Rect(0, 0, halfWidth + 0, mHeight);
            } else {
                handleRect = new Rect(mWidth - halfWidth, 0, mWidth, mHeight);
            }
            edgeMode = shown;
            container.setVisibility(View.VISIBLE);
            this.setEnabled(true);
        }
    }

}
