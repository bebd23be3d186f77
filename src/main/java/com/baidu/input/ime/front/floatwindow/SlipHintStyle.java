/*
 * Holds the hint overlay's sizes and x positions, each a fixed value scaled by AppState.sysScale
 * and truncated to int: sysScale 1.5 gives textSize 21 and knownWidth 120. FloatSideIcon shifts
 * some of these fields after construction.
 */
package com.baidu.input.ime.front.floatwindow;

import com.baidu.input.pub.AppState;

class SlipHintStyle {
    final FloatSideIcon hintView;

    public int textX;
    public int textSize;
    public int handX;
    public int knownWidth;
    public int knownHeight;
    public int textBaseX;

    public SlipHintStyle(FloatSideIcon hintView) {
        this.hintView = hintView;
        this.textX = (int) (8.0f * AppState.sysScale);
        this.textSize = (int) (14.0f * AppState.sysScale);
        this.handX = (int) (42.0f * AppState.sysScale);
        this.knownWidth = (int) (80.0f * AppState.sysScale);
        this.knownHeight = (int) (30.0f * AppState.sysScale);
        this.textBaseX = (int) (15.0f * AppState.sysScale);
    }
}
