/*
 * Placement phases of the content panel, used by FloatContentView to choose its offsets.
 */
package com.baidu.input.ime.front.floatwindow;

/**
 * 浮窗状态
 */
enum ContentState {
    INIT,
    MOVABLE,
    UP
}
