/*
 * Brush placement modes; in BLESS, drawPoint maps stamp positions through an origin and a scale.
 */
package com.baidu;

public enum BrushMode {
    NORMAL,BLESS
}
