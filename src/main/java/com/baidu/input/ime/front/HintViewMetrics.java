/*
 * Pixel sizes for the hint overlay, computed once from base values scaled by AppState.sysScale.
 */
package com.baidu.input.ime.front;

import com.baidu.input.pub.AppState;

public class HintViewMetrics {
    public int hintWidth, hintHeight;
    public int textSize;
    public int textOffsetY;
    
    final ShoujiHintView owner;
    
    public HintViewMetrics(ShoujiHintView view) {
    	owner = view;
    	
    	hintWidth  = (int) (85*AppState.sysScale);
    	hintHeight = (int) (35*AppState.sysScale);
    	textSize = (int) (16*AppState.sysScale);
    	// Offset from the target's top: 64 scaled units plus half the text size, less
    	// AppState.fontOS; e.g. scale 1 and fontOS 0 give 64 + 8 = 72.
    	textOffsetY = (int) (64*AppState.sysScale) + (textSize >> 1) - AppState.fontOS;
    }
}
