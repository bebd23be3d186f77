/*
 * Callback receiving raw touch events forwarded from the sublist and its container.
 */
package com.baidu.input.ime.sublist;

import android.view.MotionEvent;
import android.view.View;

public interface OnItemTouchListener {
    boolean onTouch(View v, MotionEvent event);
}
