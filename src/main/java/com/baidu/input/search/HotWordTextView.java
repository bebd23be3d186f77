/*
 * Single-line, centered text cell for one hot word, ellipsized at the end, whose background
 * darkens while it is touched.
 */
package com.baidu.input.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

class HotWordTextView extends TextView {
    final SearchHotWordsView hotWordsView;

    public HotWordTextView(SearchHotWordsView search,Context context) {
        super(context);
        this.hotWordsView = search;
        setBackgroundColor(0xFFF5F7F9);
        setTextSize(16.0f);
        setTextColor(0xFF403E40);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move, hover-enter and pointer-down show the pressed shade; any other action, such
        // as up or cancel, restores the normal colour.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_POINTER_DOWN){
            setBackgroundColor(0xFFE4E4E4);
        }else{
        	setBackgroundColor(0xFFF5F7F9);
        }
        // Handing the event to the superclass keeps normal click handling, so the attached click
        // listener still fires.
        return super.onTouchEvent(event);
    }
}
