/*
 * A LinearLayout hint panel with an image, a message and an action button, found by id among
 * children that must already be inflated into it. One init overload hides the button; the other
 * sets the button's text and listener. The styling setters use the hintTextView field that init
 * fills, so init has to run before them.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input_epd.R;

public class ErrorHintView extends LinearLayout {
    protected String hintText;
    protected TextView hintTextView;
    protected String buttonText;
    protected Button actionButton;
    protected OnClickListener clickListener;

    public ErrorHintView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     *  初始化控件(不会显示一个按钮)
     */
    public void init(int resId, String message) {
        ImageView image = (ImageView) findViewById(R.id.imageView);
        // The image is applied only for positive ids, so 0 keeps the layout's image.
        if (resId > 0)
            image.setImageResource(resId);
        this.hintText = message;
        this.hintTextView = (TextView) findViewById(R.id.hintText);
        // A null message keeps the layout's text, although hintText is still stored as null.
        if (message != null) {
            hintTextView.setText(message);
        }
        this.actionButton = (Button) findViewById(R.id.btn);
        // GONE, so the hidden button takes no space in the layout.
        this.actionButton.setVisibility(View.GONE);
    }

    /**
     * 初始化控件
     */
    public void init(int resId, String message, String buttonText, OnClickListener listener) {
        ImageView image = (ImageView) findViewById(R.id.imageView);
        if (resId > 0) image.setImageResource(resId);
        this.hintText = message;
        this.hintTextView = (TextView) findViewById(R.id.hintText);
        if (message != null) {
            hintTextView.setText(message);
        }
        this.buttonText = buttonText;
        this.clickListener = listener;
        this.actionButton = (Button) findViewById(R.id.btn);
        // A null listener or null text keeps the button's existing one. Visibility is not touched
        // here, so a button hidden by the other overload stays hidden.
        if (listener != null) {
            actionButton.setOnClickListener(listener);
        }
        if (buttonText != null) {
            actionButton.setText(buttonText);
        }
    }

    /**
     * 设置背景颜色
     */
    public void setBackground(String color) {
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for
        // strings it doesn't recognise.
        setBackgroundColor(Color.parseColor(color));
    }

    /**
     * 设置图片的上边距和尺寸
     */
    public void setImageView(int topMargin, int w, int h) {
        // Replaces the image's layout params entirely, so margins other than the top one and any
        // weight are reset.
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(w, h);
        pa.topMargin = topMargin;
        ((ImageView) findViewById(R.id.imageView)).setLayoutParams(pa);
    }
    
    /**
     * 设置文本颜色
     */
    public void setTextColor(String color) {
        hintTextView.setTextColor(Color.parseColor(color));
    }

    /**
     *  分别为文本设置内间距(left,top,right,bottom)
     */
    public void setTextPadding(int left, int top, int right, int bottom) {
        hintTextView.setPadding(left, top, right, bottom);
    }

    /**
     * 设置文本size
     */
    public void setTextSize(int textSize) {
        // The size is taken in dip units, not sp.
        hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
}
