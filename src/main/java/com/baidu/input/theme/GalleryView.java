/*
 * Gallery that replaces any horizontal fling faster than a scaled threshold with a fixed scaled
 * speed of the same sign, so quick and very quick flings move it alike. Slower flings pass through
 * unchanged, and setSpeed replaces both values.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.baidu.input.pub.AppState;

/**
 * 速度可调的Gallery
 */

public class GalleryView extends Gallery {
    /**
     * 判断是否使用固定滑动速度的临界速度
     */
    private int flingThreshold = (int) (20 * AppState.sysScale + 0.5f);

    /**
     * 滑动切换图片的速度
     */
    private float flingVelocity = 500F * AppState.sysScale;

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With sysScale 1 (threshold 20, speed 500): velocityX 3000 becomes 500, -45 becomes -500, and
     * 15 or exactly 20 stays as it is. velocityY is never changed.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {

        /*
         * velocityX超过阈值时以固定速度向后转，低于负阈值时以固定速度向前转，其余按原速度处理
         */
        if (velocityX > flingThreshold) {
            return super.onFling(e1, e2, flingVelocity, velocityY);
        } else if (velocityX < -flingThreshold) {
            return super.onFling(e1, e2, -flingVelocity, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * 设置速度
     * 
     * @param flingThreshold 阀值,超过此阀值的滑动使用固定速度
     * @param flingVelocity 实际执行的速度
     */
    public void setSpeed(float flingThreshold, int flingVelocity) {
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel, e.g. 7 *
        // 1.5 = 10.5 gives 11.
        this.flingThreshold = (int) (flingThreshold * AppState.sysScale + 0.5f);
        this.flingVelocity = flingVelocity * AppState.sysScale;
    }
}
