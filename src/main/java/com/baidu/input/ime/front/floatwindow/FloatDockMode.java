/*
 * Four constants, NONE, HALF, FULL and PART, with no fields or methods attached.
 */
package com.baidu.input.ime.front.floatwindow;

/**
 * 悬浮框吸边的几种模式
 */
enum FloatDockMode {
    NONE,

    HALF,

    FULL,

    PART
}
