/*
 * Draws a dimmed overlay on a touch panel while the core file is absent, and handles taps on it.
 * The overlay is either an animated three-dot progress row with a percentage or a prompt with
 * download or check-network buttons and a cancel button. One shared instance holds the paint,
 * context, flag and button rectangles. draw rebuilds the rectangles on each frame, and
 * onTouchEvent hit-tests against whatever the last draw left. networkError is set by a tap or
 * markNetworkError, read by drawPrompt, and cleared at the end of each draw.
 */
package com.baidu;

import static com.baidu.input.pub.AppState.boardH;
import static com.baidu.input.pub.AppState.hasCoreFile;
import static com.baidu.input.pub.AppState.imeService;
import static com.baidu.input.pub.AppState.isPortrait;
import static com.baidu.input.pub.AppState.netStat;
import static com.baidu.input.pub.AppState.prefs;
import static com.baidu.input.pub.AppState.screenW;
import static com.baidu.input.pub.AppState.selfScale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.R;

//注：使用此类可在触摸屏类的onTouchEvent、onDraw中调用DrawerCache的方法
//可避免频繁新建、销毁实例
public class DrawerCache {
    // 缓存实例
    private static DrawerCache instance = null;

    /**
     * 更新显示进度
     */
    private final void drawProgress(Canvas canvas, int percent) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        paint.setTextSize(16 * selfScale);
        int startX, startY, deltaY;
        // Short landscape board: dots and text sit on one row. startX first holds the row's total
        // width, the text width plus 72*scale.
        if (!isPortrait && boardH < 88 * selfScale) {
            startX = ((int) (paint.measureText(context
                    .getString(R.string.downloading)) + 72 * selfScale));
            // Subtraction binds before the shift, so this is (screenW - width) / 2, e.g. screenW
            // 800 and width 200 give a first dot at 300.
            startX = screenW - startX >> 1;
            startY = boardH >> 1;
            paint.setTextAlign(Paint.Align.LEFT);
            deltaY = startY + (int) (paint.getTextSize() / 3);
        } else if (boardH < 120 * selfScale) {
            startY = (boardH >> 1) - (int) (20 * selfScale);
            paint.setTextAlign(Paint.Align.CENTER);
            // In the stacked layouts the dots sit at center-20, center and center+20 (scaled), so
            // the middle dot is on the screen center.
            startX = (screenW >> 1) - (int) (20 * selfScale);
            deltaY = (boardH >> 1) + (int) (20 * selfScale);
        } else if (boardH < 155 * selfScale) {
            startY = (boardH >> 1) - (int) (25 * selfScale);
            paint.setTextAlign(Paint.Align.CENTER);
            startX = (screenW >> 1) - (int) (20 * selfScale);
            deltaY = (boardH >> 1) + (int) (25 * selfScale);
        } else {
            startY = (int) (70 * selfScale);
            paint.setTextAlign(Paint.Align.CENTER);
            startX = (screenW >> 1) - (int) (20 * selfScale);
            deltaY = (int) (114 * selfScale);
        }
        // 负进度不绘制
        if (percent < 0) {
            return;
        }
        // Only the dot at dotIndex is bright; advancing it modulo 3 on each frame moves the
        // highlight 0, 1, 2, 0.
        for (int n = 0; n < 3; n++) {
            if (n == dotIndex) {
                paint.setColor(0xffffffff);
            } else {
                paint.setColor(0xff686a6d);
            }

            canvas.drawCircle(startX, startY, 4 * selfScale, paint);

            startX += 20 * selfScale;
        }
        dotIndex = (dotIndex + 1) % 3;
        // After the loop startX lies past the third dot: left-aligned text follows 12*scale
        // further on, centered text goes to the screen center.
        if (paint.getTextAlign() == Paint.Align.LEFT) {
            startX += 12 * selfScale;
        } else {
            startX = screenW >> 1;
        }
        paint.setColor(0xffffffff);
        canvas.drawText(
                context.getString(R.string.downloading) + percent + "%", startX, deltaY, paint);
        // Each frame posts the next one, every 300 ms below 97 percent and every second after
        // that.
        if (percent < 97) {
            view.postInvalidateDelayed(300);// 重复刷新等待
        } else {
            view.postInvalidateDelayed(1000);
        }
    }

    /**
     * 响应触摸事件
     */
    public final void onTouchEvent(MotionEvent event) {
        // Taps are ignored once the core file exists.
        if (hasCoreFile()) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP is handled; coordinates are truncated to int before the hit test.
                int x = (int) event.getX(), y = (int) event.getY();
                if (null != downloadRect && downloadRect.contains(x, y)) {
                    DeviceInfo.isOnline(context);
                    // netStat is read right after the isOnline call; 0 sets networkError so the
                    // next prompt shows the error text with the check-network button.
                    if (netStat == 0) {
                        networkError = true;
                    } else {
                        new LinkHandlerStarterDialog(context);
                    }
                    // The 200 ms repaint lets the prompt pick up the new flag.
                    view.postInvalidateDelayed(200);
                } else if (null != checkNetRect
                        && checkNetRect.contains(x, y)) {
                    // Action 27 is launched; any exception is swallowed and the panel stays as it
                    // was.
                    try {
                        ImeIntentFactory.launchAction(
                                context, (byte) 27, null);
                    } catch (Exception e) {}
                } else if (null != cancelRect && cancelRect.contains(x, y)) {
                    // Cancel switches to keymap option 0 and stores 0 under key 1934, each step
                    // skipped if its target is null.
                    if (imeService != null) {
                        imeService.switchKeymapByOptionId((byte) 0);
                    }
                    if (prefs != null) {
                        prefs.setData(1934, 0);
                    }
                    view.postInvalidateDelayed(200);
                }
                break;
        }
    }

    /**
     * 绘制提示语
     */
    private final void drawPrompt(Canvas canvas) {
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * selfScale);
        int startX = 0, startY, deltaY, textId = networkError ? R.string.network_err
                : R.string.hw_download_msg2;
        // Short landscape board: text and buttons share one row. The block is 242*scale plus the
        // text width, and it is centered. Buttons start 32*scale past the text, e.g. screenW 800,
        // scale 1, text 100 gives a block start of 229 and buttons at 361.
        if (!isPortrait && boardH < 88 * selfScale) {
            startX = (int) (242 * selfScale + paint
                    .measureText(context.getString(textId)));
            startY = (boardH >> 1) - (int) (18 * selfScale);
            startX = ((screenW - startX) >> 1)
                    + (int) (32 * selfScale + paint
                    .measureText(context.getString(textId)));
            deltaY = (boardH >> 1) + (int) (paint.getTextSize() / 3);
            paint.setTextAlign(Paint.Align.LEFT);
        } else if (boardH < 120 * selfScale) {
            // First button spans center-108 to center-16 and cancel spans center+16 to center+108
            // (scaled), so the pair is symmetric about the center.
            startX = (screenW >> 1) - (int) (108 * selfScale);
            startY = boardH >> 1;
            // The message baseline sits above the buttons, a third of the text size higher to
            // allow for glyph height.
            deltaY = (boardH >> 1) - (int) (24 * selfScale)
                    - (int) (paint.getTextSize() / 3);
        } else if (boardH < 167 * selfScale) {
            startX = (screenW >> 1) - (int) (108 * selfScale);
            startY = (boardH >> 1) + (int) (5 * selfScale);
            deltaY = (boardH >> 1) - (int) (24 * selfScale)
                    - (int) (paint.getTextSize() / 3);
        } else {
            startX = (screenW >> 1) - (int) (108 * selfScale);
            startY = boardH - (int) (110 * selfScale);
            deltaY = startY - (int) (45 * selfScale);
        }
        // Only one of downloadRect and checkNetRect is set, so a tap there does only what the
        // shown text offers; cancel is always present.
        if (textId != R.string.network_err) {
            downloadRect = new RectF(startX, startY, startX
                    + (int) (92 * selfScale), startY + (int) (37 * selfScale));
            checkNetRect = null;
        } else {
            checkNetRect = new RectF(startX, startY, startX
                    + (int) (92 * selfScale), startY + (int) (37 * selfScale));
            downloadRect = null;
        }
        cancelRect = new RectF(startX + (int) (124 * selfScale), startY,
                startX + (int) (124 * selfScale) + (int) (92 * selfScale),
                startY + (int) (37 * selfScale));
        int radius = (int) (4 * selfScale);
        paint.setStyle(Paint.Style.STROKE);
        if (null != downloadRect) {
            canvas.drawRoundRect(downloadRect, radius, radius, paint);
        }
        if (null != checkNetRect) {
            canvas.drawRoundRect(checkNetRect, radius, radius, paint);
        }
        canvas.drawRoundRect(cancelRect, radius, radius, paint);
        // Centered text goes to the screen center, left-aligned text to the start of the centered
        // block computed above.
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            startX = screenW >> 1;
        } else {
            startX = (screenW - ((int) (242 * selfScale + paint.measureText(context
                    .getString(textId))))) >> 1;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(context.getString(textId), startX, deltaY, paint);
        // Labels are centered on their rectangles; adding a third of the text size moves the
        // baseline so the glyphs look vertically centered.
        paint.setTextAlign(Paint.Align.CENTER);
        if (null != downloadRect) {
            canvas.drawText(context.getString(R.string.bt_download),
                    downloadRect.centerX(), downloadRect.centerY()
                            + paint.getTextSize() / 3, paint);
        }
        if (null != checkNetRect) {
            canvas.drawText(context.getString(R.string.bt_check_net),
                    checkNetRect.centerX(), checkNetRect.centerY()
                            + paint.getTextSize() / 3, paint);
        }
        canvas.drawText(context.getString(R.string.bt_cancel),
                cancelRect.centerX(), cancelRect.centerY()
                        + paint.getTextSize() / 3, paint);
    }

    /**
     * 构造函数
     */
    private DrawerCache(TouchPanel tp) {
        view = tp;
        // The application context is kept, not the panel's own context.
        context = view.getContext().getApplicationContext();
        dotIndex = 0;
        networkError = false;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    // 下载、检查网络、取消按钮区域
    private RectF downloadRect, checkNetRect, cancelRect;
    // 状态成员
    private int dotIndex;// 点位置
    // 是否显示网络错误提示
    private boolean networkError;
    private TouchPanel view;
    private Context context;
    private Paint paint;

    /**
     * 获取高效绘制类（主要用来绘制  下载界面、进度条）
     */
    public final static DrawerCache getInstance(TouchPanel t) {
        // The first call creates the instance under the class lock. Later calls with another panel
        // rebind view, so repaints go to the newest panel while context stays from the first.
        if (instance == null) {
            synchronized (DrawerCache.class) {
                if (instance == null) {
                    instance = new DrawerCache(t);
                }
            }
        } else if (t != instance.view) {
            instance.view = t;
        }
        return instance;
    }

    /**
     * 清理缓存类
     */
    private final void clean() {
        // After clear has run, the next getInstance builds a fresh instance with a new Paint.
        view = null;
        context = null;
        dotIndex = 0;
        paint = null;
    }

    /**
     * 清理绘制类
     */
    public final static void clear() {
        synchronized (DrawerCache.class) {
            if (instance != null) {
                instance.clean();
                instance = null;
            }
        }
    }

    /**
     * 标识出现网络错误
     */
    public static final void markNetworkError() {
        // Has no effect when no instance exists; the flag only lasts until the end of the next
        // draw.
        if (instance != null) {
            instance.networkError = true;
        }
    }

    /**
     * 绘制下载界面、进度条、下载失败界面
     */
    public final void draw(Canvas canvas) {
        // With the core file present, nothing is drawn. Otherwise rectangles are reset first, so a
        // progress frame leaves no tappable buttons.
        if (!hasCoreFile()) {
            canvas.drawColor(0xaa000000);
            downloadRect = null;
            checkNetRect = null;
            cancelRect = null;
            BaseDownloadTask task = TaskManager.getTask(TaskManager.TYPE_ID);
            if (task != null) {
                // Only these two task types report real progress; any other task shows 0 percent.
                drawProgress(canvas, (task instanceof NotificationTask)
                        || (task instanceof NetDownloadTask) ? task
                        .getProgress() : 0);
            } else {
                drawPrompt(canvas);
            }
        }
        // Clearing the flag here means the error text appears only on the draw right after it was
        // set.
        networkError = false;// 恢复状态
    }
}
