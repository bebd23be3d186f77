/*
 * Mutable sample with integer coordinates, a float weight and the painter that created it.
 */
package com.baidu;

// 笔迹上的一个采样点，pressure 为该点的运笔速度
class StrokePoint {
    int x, y;
    float pressure;
    final BrushPainter owner;
    StrokePoint(BrushPainter o) {
        owner = o;
        x = y = 0;
    }
}
