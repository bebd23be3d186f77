/*
 * Brush size variants; configure keeps the full stamp for FULL and shrinks it to 90% for HALF.
 */
package com.baidu;

/**
 * 笔刷大小，半角或全角
 */
public enum BrushScale {
    HALF,FULL
}
