/*
 * A radio-style control built as a horizontal layout with an indicator image followed by a text
 * label. Both indicator bitmaps are decoded once in the constructor, and setChecked just swaps
 * which one the image shows. No listener is told of changes, so callers must read isChecked or
 * update the state themselves.
 */
package com.baidu.input.ime.inputtype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * 概述：定制的RadioButton
 */
public class CustRadioButton extends LinearLayout {

    private boolean checked;

    private ImageView imageView;

    private TextView textView;

    private Bitmap checkedBitmap;

    private Bitmap uncheckedBitmap;

    public CustRadioButton(Context context) {
        this(context, null);
    }

    //构造方法
    public CustRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.CENTER);
        this.setClickable(true);
        this.setFocusable(true);
        this.setOrientation(HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        //添加图片
        imageView = new ImageView(context);
        // The right padding separates the indicator from the text and scales with
        // AppState.sysScale, for example 10 × 1.5 = 15 px.
        imageView.setPadding(0, 0, (int) (10.0F * AppState.sysScale), 0);
        this.addView(imageView, params);
        // Both bitmaps must be decoded before setChecked(false) runs, since it assigns one of them
        // to the image.
        uncheckedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ipt_guide_radio_bg);
        checkedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ipt_guide_radio_sel);
        setChecked(false);

        //文字
        textView = new TextView(context);
        // setTextSize(float) takes scaled-pixel units, so 20 follows the user's font scale.
        textView.setTextSize(20.0F);
        this.addView(textView, params);
    }
    //获取选择状态
    public final boolean isChecked() {
        return this.checked;
    }
    //设置选择状态
    public final void setChecked(boolean flag) {
        // Only the field and the indicator image change; the text and any other button are left
        // untouched.
        this.checked = flag;
        imageView.setImageBitmap(checked ? checkedBitmap : uncheckedBitmap);
    }

    public final void setImagePadding(int left, int top, int right, int bottom) {
        imageView.setPadding(left, top, right, bottom);
    }
    //设置文字
    public final void setText(String str) {
        textView.setText(str);
    }
    //设置文字颜色
    public final void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

}
