/*
 * Provides an image button with two states, OPEN and CLOSE, each with its own drawable, taken from
 * XML attributes or from default drawables. A click disables the button and plays a 50 ms
 * rotation: +90 degrees when OPEN and -90 degrees when CLOSE. The rotation's animation listener
 * receives the clicked view, and onClick leaves the state field unchanged. Callers register start
 * and end listeners for both directions and reset the button with close().
 */
package com.baidu.input.ime.front;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.baidu.input_epd.R;
import com.baidu.input_epd.ResStyleableIds;

public class RotateButton extends ImageView implements View.OnClickListener {
    Drawable closeDrawable;
    View.OnClickListener closeEndListener;
    View.OnClickListener closeStartListener;
    Drawable openDrawable;
    View.OnClickListener openEndListener;
    View.OnClickListener openStartListener;
    RotateState state;
    private Animation reverseAnimation;
    private Animation forwardAnimation;

    public RotateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, context);
    }

    public RotateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, context);
    }

    public RotateButton(Context context) {
        super(context);
        initFromAttributes(null, context);
    }

    private void initFromAttributes(AttributeSet attrs, Context context) {
        // Attribute index 0 holds the initial state name, which must match a RotateState constant
        // exactly or valueOf throws; indexes 1 and 2 hold the open and close drawables.
        TypedArray array = context.obtainStyledAttributes(attrs, ResStyleableIds.rotateButton);
        if (array != null) {
            this.openDrawable = array.getDrawable(1);
            this.closeDrawable = array.getDrawable(2);
            String s = array.getString(0);
            if (!TextUtils.isEmpty(s)) {
                this.state = RotateState.valueOf(s);
            }
            array.recycle();
        }
        // Missing attributes fall back to CLOSE and to the default more-button drawables, so all
        // three fields are non-null after this method.
        if (this.state == null) {
            this.state = RotateState.CLOSE;
        }
        if (this.openDrawable == null) {
            this.openDrawable = context.getResources().getDrawable(R.drawable.front_quickinput_more_pressed);
        }
        if (this.closeDrawable == null) {
            this.closeDrawable = context.getResources().getDrawable(R.drawable.front_quickinput_more);
        }
        if (this.state == RotateState.OPEN) {
            setImageDrawable(this.openDrawable);
        } else {
            setImageDrawable(this.closeDrawable);
        }
        // The button handles its own clicks; setting another click listener would replace this one
        // and disable the rotation.
        setOnClickListener(this);
    }

    public void close(boolean isInit) {
        // close(true) forces CLOSE with its drawable, while close(false) switches to OPEN and the
        // open drawable.
        if (isInit) {
            this.state = RotateState.CLOSE;
            setImageDrawable(this.closeDrawable);
            return;
        }
        this.state = RotateState.OPEN;
        setImageDrawable(this.openDrawable);
    }

    public boolean isClosed() {
        return this.state == RotateState.CLOSE;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The button stays disabled until something re-enables it, which stops repeated taps from
        // starting overlapping rotations.
        setEnabled(false);
        if (this.state == RotateState.OPEN) {
            if (this.forwardAnimation == null) {
                // The animation is built once, with its pivot at the center measured on the first
                // click; a 48 by 48 button pivots at 24, 24, and later size changes keep that
                // pivot.
                this.forwardAnimation = new RotateAnimation(0.0f, 90.0f, getWidth() / 2, getHeight() / 2);
                this.forwardAnimation.setDuration(50L);
                this.forwardAnimation.setAnimationListener(new RotateCloseAnimListener(this, v));
            }
            // Clearing any running animation first lets the new rotation start from its first
            // frame.
            clearAnimation();
            startAnimation(this.forwardAnimation);
            return;
        }
        if (this.reverseAnimation == null) {
            this.reverseAnimation = new RotateAnimation(0.0f, -90.0f, getWidth() / 2, getHeight() / 2);
            this.reverseAnimation.setDuration(50L);
            this.reverseAnimation.setAnimationListener(new RotateOpenAnimListener(this, v));
        }
        clearAnimation();
        startAnimation(this.reverseAnimation);
    }

    public void reverse() {
        // Runs the click path with the button itself as the clicked view, so listeners receive
        // this button.
        onClick(this);
    }

    public void setCloseEndClickListener(View.OnClickListener closeEndListener) {
        this.closeEndListener = closeEndListener;
    }

    public void setCloseStartClickListener(View.OnClickListener closeStartListener) {
        this.closeStartListener = closeStartListener;
    }

    public void setOpenEndClickListener(View.OnClickListener openEndListener) {
        this.openEndListener = openEndListener;
    }

    public void setOpenStartClickListener(View.OnClickListener openStartListener) {
        this.openStartListener = openStartListener;
    }
}
