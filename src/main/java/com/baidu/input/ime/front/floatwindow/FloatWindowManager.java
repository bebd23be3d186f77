/*
 * Single shared controller for the floating icon, the edge touch hotspot, the side hint icon and
 * the content panel, each attached as its own window through the system WindowManager.
 * showFloatWindows reads FloatSettings to choose which of icon and hotspot to attach, places them
 * from the screen size and the stick side, and records its flag so refreshFloat can replay it. The
 * iconShown, hotspotShown and contentShown flags record what is attached, so each hide method
 * detaches a view only once. Broadcasts enter through onReceiveAction, which posts delayed
 * messages that FloatWindowHandler turns into calls back into this class.
 */
package com.baidu.input.ime.front.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.baidu.input.ime.front.ShoujiHintController;
import com.baidu.input_epd.R;

/****
 * 浮窗控制类
 */
@SuppressLint("NewApi")
public class FloatWindowManager {
    /**
     * Static and null until showContent or showFloatWindows first calls initWindowManager;
     * updateIconPosition, removeSideIcon and the hide methods use it without checking.
     */
    private static WindowManager windowManager;
    /**
     * Static so FloatWindowHandler can pass it to refreshFloat and showFloatWindows; it holds the
     * context given to the first getInstance call.
     */
    static Context mContext;
    private FloatIconView iconView;
    private FloatSideIcon sideIconView;
    private FloatHotspotView hotspotView;
    private FloatContentView contentView;
    private WindowManager.LayoutParams iconParams;
    private WindowManager.LayoutParams hotspotParams;
    private WindowManager.LayoutParams contentParams;
    /**
     * Built without a Looper, so it binds to the looper of the thread that creates the singleton,
     * and every message is handled there.
     */
    private Handler mHandler = new FloatWindowHandler(this);
    private FloatSettings settings;
    private final FloatViewFactory viewFactory;
    private ShoujiHintController stateTracker;
    private boolean iconShown;
    private boolean hotspotShown;
    private boolean contentShown;
    /**
     * Flag of the last showFloatWindows call that got past its early return; refreshFloat reuses
     * it.
     */
    private boolean lastShowFlag;
    /* 窗口的宽*/
    private int mWidth;
    /* 窗口的高*/
    private int mHeight;
    /* 浮窗图标的宽高*/
    private final int iconWidth;
    private final int iconHeight;
    /* 热点的宽高*/
    private final int touchHeight;
    private final int touchWidth;
    /* 显示词库的宽的一半*/
    private final int halfContentWidth;
    /* 单例*/
    private volatile static FloatWindowManager instance;
    private FloatWindowManager(Context param) {
        mContext = param;
        this.viewFactory = new FloatViewFactory();
        settings = FloatSettings.getInstance(param);
        iconWidth=param.getResources().getDimensionPixelSize(R.dimen.float_icon_width);
        // The hotspot height is read from the icon-height dimension, and iconHeight is set equal
        // to iconWidth below, so the icon is square.
        touchHeight=param.getResources().getDimensionPixelSize(R.dimen.float_icon_height);
        touchWidth=param.getResources().getDimensionPixelSize(R.dimen.float_icon_touch_width);
        iconHeight=iconWidth;
        // Integer division, so an odd content width rounds down; 301 px gives 150.
        halfContentWidth=param.getResources().getDimensionPixelSize(R.dimen.float_content_width)/2;
        stateTracker= new ShoujiHintController(mContext);
        init();
    }
    /**
     * 单例
     */
    public static FloatWindowManager getInstance(Context appContext) {
        // Double-checked locking on a volatile field: the unlocked read is the fast path, and the
        // second read inside the lock stops two threads from both constructing. The context from
        // the first call is kept, and later contexts are ignored.
        FloatWindowManager manager = instance;
        if (manager == null) {
            synchronized (FloatWindowManager.class) {
                manager = instance;
                if (manager == null) {
                    manager = new FloatWindowManager(appContext);
                    instance = manager;
                }
            }
        }
        return manager;
    }
    private void initWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    /**
     * 更新热点坐标
     */
    private void updateHotspotPosition(int x, int y) {
        // The hotspot must already be attached, because updateViewLayout works only on views added
        // to the window manager.
        hotspotParams.x = x;
        hotspotParams.y = y;
        windowManager.updateViewLayout(hotspotView, hotspotParams);
    }
    /**
     * 移除所有浮窗View
     */
    final void removeAllViews() {
        // Each view is hidden before its reference is dropped, so it leaves the window before it
        // is lost; the next show builds new views. The side hint icon is left as it is.
        hideIcon();
        if (iconView!=null){
            iconView=null;
        }
        hideContent();
        if (contentView!=null){
            contentView=null;
        }
        hideHotspot();
        if (hotspotView!=null){
            hotspotView=null;
        }
    }
    /**
     * 展示侧边图标
     */
    private void showSideIcon() {
        // The side icon is added only once, placed at hotspotParams.y, so showFloatWindows must
        // already have set the hotspot params.
        hideIcon();
        if (sideIconView == null) {
            sideIconView = viewFactory.createSlipHintView(mContext);
            windowManager.addView(sideIconView,
                    sideIconView.updateLayout(settings.isStickLeft(), this.hotspotParams.y, this.touchWidth, this.touchHeight));
        }
    }
    /**
     * 初始化宽高
     */
    private void init() {
        this.iconShown = false;
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics dmDelegate=mContext.getResources().getDisplayMetrics();
        // The screen size is read only here, at construction, and every later x and y calculation
        // uses these values.
        mWidth = dmDelegate.widthPixels;
        mHeight = dmDelegate.heightPixels;
    }
    public void refreshFloat(Context context) {
        showFloatWindows(context, lastShowFlag);
    }
    public void updateIconPosition(int x, int y){
        iconParams.x = x;
        iconParams.y = y;
        windowManager.updateViewLayout(iconView, iconParams);
    }
    /**
     *  显示词库展示界面
     */
    public void showContent(Context context,boolean dragging,boolean hasImage) {
        // When the panel is not allowed, the method returns before contentShown is set, so
        // hideContent does nothing for that call.
        if (!settings.isContentAllowed()) {
            return ;
        }
        if (windowManager == null) {
            initWindowManager(context);
        }
        if (contentView == null) {
            contentView = viewFactory.createContentView(context);
        }

        if (contentParams == null) {
            contentParams = new WindowManager.LayoutParams();
            contentParams.type = (WindowManager.LayoutParams.TYPE_PHONE);
            contentParams.format = 1;
        }

        try {
            // The panel is added only while it has no parent; if it still holds a window token, it
            // is removed first, with any error ignored, and then added again.
            if (contentView.getParent() == null) {
                if (contentView.getWindowToken() == null) {
                    windowManager.addView(contentView, contentParams);
                } else {
                    try {
                        windowManager.removeView(contentView);
                    } catch (Throwable e) {
                        // ignore it
                    }
                    windowManager.addView(contentView, contentParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the attach attempt whether or not addView threw, then the show animation
        // starts.
        this.contentShown = true;
        contentView.startAnimationShow(dragging, hasImage);
    }
    public void moveIconTo(int direction) {
        if (iconView == null || !iconShown) {
            return;
        }
        iconView.moveIcon(direction);
    }
    public void moveContent(int offset) {
        if (this.contentShown && this.contentView != null) {
            this.contentView.move(offset);
        }
    }
    /**
     * 浮窗显示逻辑
     */
    public void showFloatWindows(Context context, boolean dragging) {
        // If neither icon nor fling is allowed, both windows are hidden and the method returns
        // before lastShowFlag or any view is touched.
        if (!(settings.isIconAllowed() || settings.isFlingAllowed())) {
            hideIcon();
            hideHotspot();
            return;
        }
        // With dragging false the icon is always hidden, so only the hotspot can be shown on that
        // call.
        if (!settings.isIconAllowed() || !dragging) {
            hideIcon();
        }
        if (!settings.isFlingAllowed()) {
            hideHotspot();
        }
        if (windowManager == null) {
            initWindowManager(context);
        }
        if (iconView == null) {
            iconView = viewFactory.createIconView(context);
        }
        if (hotspotView == null) {
            hotspotView = viewFactory.createHotspotView(context);
        }
        this.lastShowFlag = dragging;
        if (iconParams == null) {
            iconParams = new WindowManager.LayoutParams();
            iconParams.type = (WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            iconParams.format = 1;
            iconParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            iconParams.gravity = (Gravity.LEFT | Gravity.TOP);
            iconParams.width = iconWidth;
            iconParams.height = iconHeight;
        }
        if (hotspotParams == null) {
            hotspotParams = new WindowManager.LayoutParams();
            hotspotParams.type = (WindowManager.LayoutParams.TYPE_PHONE);
            hotspotParams.format = 1;
            hotspotParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            hotspotParams.gravity = (Gravity.LEFT | Gravity.TOP);
            hotspotParams.width = touchWidth;
            hotspotParams.height = touchHeight;
        }
        // Left stick puts both windows at x 0; right stick puts each at screen width minus its own
        // width, for example 1080 - 120 = 960.
        if (settings.isStickLeft()) {
            iconParams.x = 0;
            hotspotParams.x = 0;
        } else {
            iconParams.x = (mWidth - iconParams.width);
            hotspotParams.x = (mWidth - hotspotParams.width);
        }
        int defaultY = getDefaultIconY();
        int configY;
        // A saved offset is used only when the icon is allowed and the offset is not
        // Integer.MIN_VALUE; otherwise the icon goes to the default vertical centre.
        if (!settings.isIconAllowed() || (configY = settings.getTopOffset()) == Integer.MIN_VALUE) {
            configY = defaultY;
        }
        if (configY != iconParams.y) {
            iconParams.y = configY;
        }
        // Centres the taller touch strip on the icon vertically: with icon y 900, touchHeight 200
        // and iconHeight 120, y = 900 - 100 + 60 = 860.
        hotspotParams.y = (iconParams.y - touchHeight / 2 + iconHeight / 2);
        // An icon that already has a parent is only moved; a detached one with a leftover token is
        // removed and added again. If addView throws, iconShown stays false and the error is
        // dropped.
        if (settings.isIconAllowed() && dragging && !iconShown) {
            try {
                if (iconView.getParent() == null) {
                    if (iconView.getWindowToken() == null) {
                        windowManager.addView(iconView, iconParams);
                    } else {
                        windowManager.removeView(iconView);
                        windowManager.addView(iconView, iconParams);
                    }
                } else {
                    updateIconPosition(iconParams.x, iconParams.y);
                }
                iconShown = true;
                iconView.startAnimationShow(dragging);
            } catch (Exception e) {
            }
        }
        if (settings.isFlingAllowed()) {
            try {
                // When the tracker asks for the hint, the hotspot is removed and the side icon
                // added; the block below still runs and attaches or moves the hotspot unless the
                // panel is open.
                if (stateTracker.shouldShowHint()) {
                    hideHotspot();
                    showSideIcon();
                }
                // The hotspot is not attached while the content panel is open.
                if (!contentShown) {
                    if (hotspotView.getParent() == null) {
                        if (hotspotView.getWindowToken() == null) {
                            windowManager.addView(hotspotView, hotspotParams);
                        } else {
                            try {
                                windowManager.removeView(hotspotView);
                            } catch (Throwable e) {
                            }
                            windowManager.addView(hotspotView, hotspotParams);
                        }
                    } else {
                        updateHotspotPosition(hotspotParams.x, hotspotParams.y);
                    }
                    hotspotShown = true;
                    hotspotView.startAnimationShow(dragging);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 更新图标
     */
    public void forceUpdateIcon(boolean dragging) {
        if (iconView != null) {
            iconView.forceUpdateIcon(dragging);
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void hideIcon() {
        if (!iconShown) {
            return;
        }
        // The flag is cleared before the null check, so the state reads hidden even when there is
        // no view to remove.
        iconShown = false;
        if (iconView == null) {
            return;
        }
        try {
            iconView.reset();
            windowManager.removeView(iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideHotspot() {
        if (!hotspotShown) {
            return;
        }
        hotspotShown = false;
        if (hotspotView == null) {
            return;
        }
        try {
            windowManager.removeView(hotspotView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSideIcon() {
        if (sideIconView != null){
            // The view is removed, destroyed and marked dismissed in stateTracker, then dropped,
            // so the next showSideIcon creates a new one.
            windowManager.removeView(sideIconView);
            sideIconView.onDestory();
            stateTracker.markHintDismissed();
            sideIconView = null;
        }
    }


    public void hideContent() {
        if (!contentShown) {
            return;
        }
        contentShown = false;
        if (contentView == null) {
            return;
        }
        try {
            // Saved, then reset, before it is detached from the window.
            contentView.saveContent();
            contentView.reset();
            windowManager.removeView(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateContentHide() {
        if (contentView != null) {
            contentView.startAnimationHide();
        }
    }

    public void refreshHotspot() {
        // When the hotspot is attached, only its position is recomputed with the same formulas as
        // showFloatWindows; otherwise the whole show is replayed with the last flag.
        if (hotspotShown) {
            if (settings.isStickLeft()) {
                hotspotParams.x = 0;
            } else {
                hotspotParams.x = (mWidth - hotspotParams.width);
            }
            hotspotParams.y = (iconParams.y - touchHeight / 2 + iconHeight / 2);
            windowManager.updateViewLayout(hotspotView, hotspotParams);
        } else {
            refreshFloat(mContext);
        }
    }

    /**
     * 概述：是否正在显示 词库工具栏
     */
    public boolean isContentShown() {
        return contentShown;
    }

    public int getHotspotY() {
        // hotspotParams is created only by showFloatWindows, which must therefore have run before
        // this is called.
        return this.hotspotParams.y;
    }


    public int getTouchHeight() {
        return touchHeight;
    }

    public int getTouchWidth() {
        return touchWidth;
    }

    public int getIconWidth() {
        return iconWidth;
    }
    public int getIconHeight() {
        return iconHeight;
    }

    public int getHalfContentWidth() {
        return halfContentWidth;
    }
    public ShoujiHintController getStateTracker() {
        return stateTracker;
    }

    /**
     * 获取浮窗图标默认y坐标
     */
    public int getDefaultIconY() {
        // Centres the icon vertically: with height 1920 and iconHeight 120, y = 960 - 60 = 900.
        return (mHeight / 2 - iconHeight / 2);
    }

    /**
     * 接受到的广播的时候调用
     */
    public void onReceiveAction(String action, int arg1) {
        // Each branch removes its pending messages before posting new ones 100 ms later, so a
        // burst of the same broadcast leads to a single action. Screen off also cancels pending
        // show messages (2 and 3).
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            this.mHandler.removeMessages(2);
            this.mHandler.removeMessages(3);
            this.mHandler.removeMessages(1);
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), 100L);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            this.mHandler.removeMessages(2);
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(2), 100L);
        } else if (("com.baidu.input.entry.launcer".equals(action))
                || (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))) {
            // The custom launcher action and system-dialog close cancel pending 4 and 3 messages
            // and post one show in dragging mode.
            this.mHandler.removeMessages(4);
            this.mHandler.removeMessages(3);
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(3), 100L);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            this.mHandler.removeMessages(4);
            this.mHandler.removeMessages(5);
            // The caller's arg1 becomes the message's arg1, and FloatWindowHandler case 5 reads it
            // there.
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(5, arg1, 0), 100L);
        }
    }
}
