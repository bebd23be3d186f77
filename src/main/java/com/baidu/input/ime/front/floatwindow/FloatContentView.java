/*
 * Shows the quick input panel in an overlay window and animates it in from the screen edge it is
 * stuck to. Showing sets MOVABLE, which places the input container one full width off screen at
 * the hotspot's height. When shown from the icon, playAnimation slides the container in and then
 * raises it. MoveEndListener chains the rise, and UpAnimationEndListener switches to UP and fits
 * the panel above the soft keyboard. The position lives only in offsetX and offsetY, which are
 * applied as container margins. Once upReady is set, back, menu, search or a touch that reaches
 * this view slides the panel out and refreshes the float window.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import com.baidu.input.ime.front.QuickInputView;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 *      <b>FloatContentView</b><br></br>
 *      Floating quick input panel that slides in from the screen edge.
 */
public class FloatContentView extends RelativeLayout {

    FloatWindowManager windowManager;
    Context mContext;
    QuickInputView quickInputView;
    RelativeLayout root;
    RelativeLayout inputContainer;
    /**
     * Starts as INIT, so the first setState to any other state counts as a change and computes
     * offsets.
     */
    private ContentState state = ContentState.INIT;
    Animation upAnimation;
    private Animation moveAnimation;
    private Animation alphaAnimation;
    private Animation leftOutAnimation;
    private Animation outAnimation;
    /**
     * Horizontal shift of the input container. A value of -mWidth or mWidth puts it fully past the
     * stuck edge, and 0 puts it fully in.
     */
    private int offsetX;
    /**
     * Top margin of the input container, kept between minOffsetY and maxOffsetY by getMoveOffsexY.
     */
    int offsetY;
    private int minOffsetY;
    /**
     * Lowest allowed top offset: the window height minus the status bar and the touch area. It is
     * recomputed on every configuration change.
     */
    private int maxOffsetY;
    private int mWidth;
    /**
     * Soft keyboard height plus candidate height, seeded from settings. This lets the panel avoid
     * the keyboard before the keyboard has reported its size in this session.
     */
    private int keyboardHeight;

    private int cachedStatusBarHeight;
    private FloatSettings settings;
    private float density;
    /**
     * Durations are the distance in dp times this factor. For example, 720 px at density 2 is 360
     * dp, which gives 200 ms.
     */
    private final float durationFactor = 1 / 1.8f;// ms per dp
    private Animation.AnimationListener outAnimationListener = new ContentAnimationListener(this);
    private boolean canMove;
    /**
     * Set only when the rise animation ends. Key and touch closing are ignored until then, so a
     * half-finished show cannot be dismissed.
     */
    boolean upReady = false;

    Handler mHandler = new Handler();

    public FloatContentView(Context context) {
        super(context);
        this.init(context);
    }

    public FloatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public FloatContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init() hands it to QuickInputView.
     */
    private OnClickListener finishListener = new ContentClickListener(this);

    /**
     * Offsets and margins change only when the state actually changes. Calling it again with the
     * same state keeps any offset set by move().
     */
    final void setState(ContentState newState) {
        if (state != newState) {
            state = newState;
            if (state == ContentState.UP) {
                // UP means fully in (x 0) at the keyboard-aware height.
                offsetY = getUpOffsetY();
                offsetX = 0;
            } else if (state == ContentState.MOVABLE) {
                offsetY = getMoveOffsexY();
                // MOVABLE and INIT both start one full width beyond the stuck side. For example,
                // with stick-left and mWidth 720, offsetX is -720.
                if (settings.isStickLeft()) {
                    offsetX = -mWidth;
                } else {
                    offsetX = mWidth;
                }
            } else if (state == ContentState.INIT) {
                offsetY = getMoveOffsexY();
                if (settings.isStickLeft()) {
                    offsetX = -mWidth;
                } else {
                    offsetX = mWidth;
                }
            }
            updateInputMargins();
        }
    }

    /**
     * Clamps the hotspot's y into [minOffsetY, maxOffsetY]. The max check runs last, so if min
     * exceeds max, max wins.
     */
    private int getMoveOffsexY() {
        int result = windowManager.getHotspotY();
        if (result < minOffsetY) {
            result = minOffsetY;
        }
        if (result > maxOffsetY) {
            result = maxOffsetY;
        }
        return result;
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection and caches the
     * result in pixels.
     */
    private int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field2 = c.getField("status_bar_height");
                int x = (Integer) field2.get(obj);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                // On failure the cache stays 0, so the lookup is tried again on the next call and
                // 0 is used meanwhile.
                e1.printStackTrace();// ignore
            }
        }
        return cachedStatusBarHeight;
    }

    /**
     * In landscape this returns the clamped hotspot offset. In portrait, the hotspot offset is
     * kept only if the keyboard height is known and the panel would start above the keyboard area.
     */
    final int getUpOffsetY() {
        int result = getMoveOffsexY();
        if (AppState.isPortrait) {
            updateKeyboardHeight();
            // If the height is unknown or the panel would start inside the keyboard area, the
            // panel is centred in the space above the keyboard. For example, with max 1000,
            // keyboard 600 and hotspot 500: 500 >= 400, so the result is 400 >> 1 = 200, then
            // clamped up to minOffsetY. With an unknown keyboard height, the result is just
            // minOffsetY.
            if (keyboardHeight <= 0 || result >= maxOffsetY - keyboardHeight) {
                result = 0;
                if (keyboardHeight > 0) {
                    result = (maxOffsetY - keyboardHeight) >> 1;
                }
                if (result < minOffsetY) {
                    result = minOffsetY;
                }
            }
        }
        return result;
    }

    /**
     * Order matters here. windowManager and settings must be assigned before
     * onConfigurationChanged, which reads the window size from the manager.
     */
    private void init(Context context) {
        quickInputView = new QuickInputView(context);
        quickInputView.setFinishOnClickListener(finishListener);

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        addView(quickInputView, params);

        root = quickInputView.getRoot();
        inputContainer = quickInputView.getInputContainer();
        // Slides left by one full own width. outAnimation below slides right by the same amount.
        leftOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);

        // set animation Listeners
        leftOutAnimation.setAnimationListener(outAnimationListener);
        outAnimation.setAnimationListener(outAnimationListener);
        alphaAnimation = new AlphaAnimation(0, 1);

        mContext = context;

        DisplayMetrics d = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;

        // The shared manager instance is used here for window size, hotspot position and hiding.
        windowManager = FloatWindowManager.getInstance(context);
        minOffsetY = getResources().getDimensionPixelSize(R.dimen.float_quickinput_inputoffsety);

        settings = FloatSettings.getInstance(context);
        keyboardHeight = settings.getLastInputHeight();
        // Called directly to compute mWidth, maxOffsetY and the hide durations for the first time.
        this.onConfigurationChanged(null);
    }

    /**
     * Works only in portrait and only when both the keyboard and candidate heights are positive.
     * It persists a new sum and returns true only when the sum differs from the cached height,
     * which is how callers know to reposition.
     */
    final boolean updateKeyboardHeight() {
        if (AppState.isPortrait && AppState.lastSoftH > 0 && AppState.candBackH > 0) {
            int tmpHeight = AppState.lastSoftH + AppState.candBackH;
            if (tmpHeight != keyboardHeight) {
                keyboardHeight = tmpHeight;
                settings.setLastInputHeight(keyboardHeight);
                return true;
            }
        }
        return false;
    }

    final void updateInputMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
        // The right margin mirrors the left one, so the container keeps its full width while
        // shifted sideways.
        params.setMargins(offsetX, offsetY, -offsetX, 0);
        inputContainer.setLayoutParams(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // For back, menu or search on ACTION_DOWN with upReady set, the event is consumed. The
        // first press only hides a visible keyboard when there is typed text; otherwise the panel
        // slides out. All other keys, and the same keys before upReady, take the default path.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_SEARCH:
                        if (upReady) {
                            if (AppState.imeService.keyboardView.isShown() && !TextUtils.isEmpty(quickInputView.getInputText())) {
                                AppState.imeService.hideSoft(true);
                            } else {
                                startAnimationHide();
                                windowManager.refreshFloat(mContext);
                            }
                            return result;
                        }
                        break;
                }
                break;
        }
        result = super.dispatchKeyEvent(event);
        return result;
    }

    public void move(int offset) {
        if (canMove && state == ContentState.MOVABLE && offset >= 0 && offset < mWidth) {
            if (settings.isStickLeft()) {
                offsetX = -mWidth + offset;
            } else {
                offsetX = mWidth - offset;
            }
            updateInputMargins();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes sizes from the window manager on rotation, so the off-screen offsets and
        // slide-out durations match the new width.
        mWidth = windowManager.getWidth();
        maxOffsetY = windowManager.getHeight()
                - getStatusBarHeight() - windowManager.getTouchHeight();
        leftOutAnimation.setDuration((long) (mWidth * durationFactor / density));
        outAnimation.setDuration((long) (mWidth * durationFactor / density));
        quickInputView.onConfigureChaned(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches no child consumed reach here, so a down on the area around the
                // input closes the panel once it is up.
                if (upReady) {
                    windowManager.animateContentHide();
                    windowManager.refreshFloat(mContext);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void playAnimation() {
        // INIT has no placed position, and UP is already in place, so only MOVABLE animates.
        if (ContentState.INIT == state) {
            return;
        } else if (ContentState.MOVABLE == state) {
            inputContainer.clearAnimation();
            // Vertical distance from the hotspot height to the final height. For example, with
            // hotspot 600 and up offset 200, dY is 400.
            final int dY = getMoveOffsexY() - getUpOffsetY();
            // The margins are moved to the final spot below, so this translation starts at
            // (offsetX, dY) to show the container where it was. It slides horizontally to x 0
            // while staying dY lower.
            moveAnimation = new TranslateAnimation(offsetX, 0, dY, dY);
            // The horizontal duration depends on the distance still to cover, so a container
            // already dragged partly in slides faster.
            long moveDuration = (long) (Math.abs(offsetX) * durationFactor / density);
            moveAnimation.setDuration(moveDuration);
            moveAnimation.setFillEnabled(true);//使其可以控制填充效果
            moveAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
            moveAnimation.setFillBefore(true);//执行前是否应用上初始状态
            moveAnimation.setAnimationListener(new MoveEndListener(this));

            // Rises from dY down to 0, ending on the real margins. Fill-after on both animations
            // avoids a jump between the two steps.
            upAnimation = new TranslateAnimation(0, 0, dY, 0);
            // When dY is 0 this duration is 0 and the rise ends at once.
            long upDuration = (long) (Math.abs(dY) * durationFactor / density);
            upAnimation.setDuration(upDuration);
            upAnimation.setFillEnabled(true);//使其可以控制填充效果
            upAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
            upAnimation.setFillBefore(true);//执行前是否应用上初始状态
            upAnimation.setAnimationListener(new UpAnimationEndListener(this));

            // The final layout is applied before animating, so when the rise ends the container
            // already sits at its real position.
            int upY = getUpOffsetY();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer
                    .getLayoutParams();
            params.setMargins(0, upY, 0, 0);
            inputContainer.setLayoutParams(params);

            // Only the slide starts here. MoveEndListener starts upAnimation, which is why both
            // animations are built first.
            inputContainer.startAnimation(moveAnimation);
        } else if (ContentState.UP == state) {
        }
    }

    public void reset() {
        // Returning to INIT makes the next setState(MOVABLE) count as a change, so offsets are
        // recomputed for the current hotspot and side.
        root.setVisibility(View.GONE);
        setState(ContentState.INIT);
    }

    public void saveContent() {
        quickInputView.saveContent();
    }

    public final void startAnimationHide() {
        // Drops any running slide or rise so the slide-out starts from the container's laid-out
        // position.
        inputContainer.clearAnimation();
        if (settings.isStickLeft()) {
            inputContainer.startAnimation(leftOutAnimation);
        } else {
            inputContainer.startAnimation(outAnimation);
        }
    }

    /**
     * From the icon, the panel cannot be dragged and runs the full slide-and-rise at once.
     * Otherwise it becomes draggable through move() and only fades in, leaving the slide to later
     * move() calls.
     */
    public final void startAnimationShow(boolean fromIcon, boolean showAnimation) {
        root.clearAnimation();
        root.setVisibility(View.VISIBLE);
        quickInputView.handleIntent(null);
        // This blocks key and touch closing until UpAnimationEndListener sets it again.
        upReady = false;
        if (fromIcon) {
            canMove = false;
            setState(ContentState.MOVABLE);
            if (showAnimation) {
                root.startAnimation(alphaAnimation);
            }
            playAnimation();
        } else {
            // In landscape, a visible keyboard is hidden before the draggable panel appears.
            if (AppState.imeService.keyboardView.isShown() && !AppState.isPortrait) {
                AppState.imeService.hideSoft(true);
            }
            canMove = true;
            setState(ContentState.MOVABLE);
            root.startAnimation(alphaAnimation);
        }
    }
}
