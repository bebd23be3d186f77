/*
 * A horizontal LinearLayout holding one centred ImageView and made clickable and focusable, so the
 * whole layout acts as a button. The background is set on the layout and the icon on the inner
 * image, each through its own method.
 */
package com.baidu.input.ime.inputtype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 概述：定制的 ImageButton
 */
public class CustImageButton extends LinearLayout{

    private ImageView imageView;//按钮

    public CustImageButton(Context context) {
        this(context, null);
    }

    public CustImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setGravity(Gravity.CENTER);
        this.setClickable(true);
        this.setFocusable(true);
        this.setOrientation(HORIZONTAL);

        // The image keeps its natural size and is centred in the layout through these params,
        // together with the layout's own centre gravity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        imageView = new ImageView(context);
        // The image starts with zero padding, so the icon fills its wrap-content size until
        // setImagePadding changes it.
        imageView.setPadding(0, 0, 0, 0);

        params.gravity = Gravity.CENTER;
        this.addView(imageView, params);
    }

    /**
     * @param resId 背景资源
     */
    public void setCustBackground(int resId) {
        // Applied to the layout, so the background covers the whole button and not just the icon.
        this.setBackgroundResource(resId);
    }

    /**
     * @param resId 图标
     */
    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        imageView.setPadding(left, top, right, bottom);
    }
}
