/*
 * Builds a keyboard skin preview bitmap on a background thread and passes the result back through
 * a static field and a TaskQueue callback. startGeneration starts a thread only when none is
 * running or pending. A request that arrives during a run only sets pending, and the running
 * thread then loops to generate again with the theme it started with. Generation switches global
 * skin state and AppState.ciKuMode around the capture and resets modes afterwards, then reports to
 * the callback.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.theme.ThemeFileUtil;

/**
 * 皮肤预览缩略图生成线程。
 */
public class PreviewThread extends BackgroundTask {

    /**
     * 预览图文件名
     */
    final public static String previewPath = AppStrings.fileNames[39] + "preview.png";

    // 线程重入控制
    private static boolean running2 = false;
    /**
     * Set by a request made during a run; the running loop clears it and copies it into running2
     * under the class lock.
     */
    private static boolean pending = false;

    // 进行中的主题
    private ThemeFileUtil theme;

    // 上下文
    private Context mContext;

    // 缩略图缓冲区
    private static Bitmap previewBitmap;

    /**
     * 缩略图生成结果。
     */
    private static int resultCode = 0;

    private PreviewThread(TaskQueue callBack, ThemeFileUtil theme, Context context) {
        // Task id 0x66 is what the callback receives as taskId.
        super(callBack, 0x66);
        this.theme = theme;
        mContext = context;
    }

    /**
     * 生成缩略图。生成进行中时只标记需要重新生成。
     * 
     * @param callBack
     * @param theme
     * 要生成缩略图的主题。
     */
    public static final synchronized void startGeneration(TaskQueue callBack, ThemeFileUtil theme,
            Context context) {
        // While a run is active, calls only mark pending; the old bitmap is dropped just before a
        // new thread starts.
        if (pending || running2) {
            pending = true;
        } else {
            previewBitmap = null;
            new PreviewThread(callBack, theme, context).start();
        }
    }

    public static Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public static void recyclePreviewBitmap() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
    }

    /**
     * 子线程主体。
     */
    private final int generatePreview() {
        int result = 0;

        if (AppState.imeService != null)
            AppState.imeService.cleanKeyMaps(true);
        BoardSkin.setSkinEnabled((byte) 0, false);
        AppState.configFlags[42] = true;
        DeviceInfo.getSysParam(mContext.getResources());
        BoardSkin.setSkinEnabled((byte) 0, true);
        // ciKuMode is zeroed for the capture and the saved bits are ORed back afterwards, so bits
        // set during the capture are kept.
        byte savedMode = AppState.ciKuMode;
        AppState.ciKuMode = 0;
        BoardSkin.themeMode = theme.type; // 生成预览
        Bitmap bitmap = BoardSkin.captureBoard();
        AppState.ciKuMode |= savedMode;
        // A null capture gives result 2; the static bitmap is replaced in either case.
        if (bitmap == null)
            result = 2;
        previewBitmap = bitmap;
        return result;
    }

    /**
     * 启动缩略图生成任务。
     */
    @Override
    protected final void execute() {
        // Codes: 2 for a missing theme or context or a failed capture, 32 for a theme type outside
        // 0 to 2, 1 when a run is already active, and 0x40 when generation threw.
        int result = 0;

        do {
            if (theme == null || mContext == null) {
                result = 2;
                break;
            }

            if (theme.type != 2
                    && theme.type != 1
                    && theme.type != 0) {
                result = 32;
                break;
            }

            if (running2) {
                result += 1;
                break;
            }
            AppState.cycleCount++;
            do {
                pending = false;
                running2 = true;
                // 0x40 remains the result only if generatePreview throws.
                result = 0x40;
                try {
                    result = generatePreview();
                } catch (Exception e) {
                }
                synchronized (PreviewThread.class) {
                    // running2 takes the pending value under the same lock startGeneration uses,
                    // so a request that arrives after this point starts a new thread instead of
                    // being lost.
                    running2 = pending;
                }
            } while (running2);

            // When prefs exist and item 70 is 0, the value 4 is ORed into ciKuMode; otherwise,
            // including when prefs is null, ciKuMode becomes 3.
            if (AppState.prefs != null && AppState.prefs.getData(70) == 0)
                AppState.ciKuMode |= 4;
            else
                AppState.ciKuMode = 3;
            AppState.fastMode = true;
            AppState.enableHints = true;

            AppState.cycleCount--;

        } while (false);

        // 回馈
        int flag = (result == 0) ? 1 : 0;
        // The callback gets 1 only for result 0 and 0 for any other code; the code itself is kept
        // in resultCode.
        resultCode = result;
        if (callback != null)
            callback.onTaskResult(taskId, flag);
    }
}
