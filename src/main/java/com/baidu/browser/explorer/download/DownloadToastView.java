/*
 * Builds a fixed-height horizontal bar in code: a logo, a text column holding a one-line title and
 * a ToastSubtitleView, a filled OK button and a close button. All sizes are given in dp and
 * converted with the display density, and onMeasure forces the bar's height. The buttons get no
 * listeners here; callers fetch them through getOkButton and getCloseButton to react to taps.
 */
package com.baidu.browser.explorer.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ResourceUtils;
import com.baidu.browser.explorer.frame.widget.BdImageButton;
import com.baidu.browser.explorer.frame.widget.BdTextButton;

/**
 * Toast
 *
 */
public class DownloadToastView extends LinearLayout {

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 副标题
     */
    private ToastSubtitleView subtitleView;

    /**
     * 确定
     */
    private BdTextButton okButton;

    /**
     * 关闭
     */
    private BdImageButton closeButton;

    /**
     * @param context
     */
    public DownloadToastView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        // 设置背景颜色
        setBackgroundColor(0xffe9e9e9);

        // Density scales every dp size below; at density 2.0 the 10 dp left padding becomes 20 px
        // and the 33.33 dp logo becomes Math.round(66.66) = 67 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // 设置边距 10 0 0 0
        setPadding(Math.round(10 * dm.density), Math.round(0 * dm.density),
                Math.round(0 * dm.density), Math.round(0 * dm.density));

        // Logo
        ImageView logoView = new ImageView(context);
        logoView.setBackgroundResource(context.getResources().getIdentifier(
                "appswitch_logo_baidu_browser", "drawable",
                context.getPackageName()));
        int logoRect = Math.round(33.33f * dm.density);

        LayoutParams lp = new LayoutParams(logoRect, logoRect);
        lp.gravity = Gravity.CENTER_VERTICAL;

        addView(logoView, lp);

        LinearLayout textArea = new LinearLayout(context);
        textArea.setOrientation(VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 gives the text column all the width left after the logo and buttons, which
        // pushes the buttons to the right end.
        lp.weight = 1;
        lp.leftMargin = Math.round(10 * dm.density);
        addView(textArea, lp);

        // 主标题
        titleView = new TextView(context);
        // TextView.setTextSize(float) takes scaled pixels, while the subtitle's own setTextSize
        // converts from dp.
        titleView.setTextSize(13.33f);
        titleView.setTextColor(0xff0954a7);

        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // setText receives the resource id found by getIdentifier, so the string is loaded from
        // resources.
        titleView.setText(getResources().getIdentifier("explorer_toast_main_title",
                "string", context.getPackageName()));
        textArea.addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 副标题
        subtitleView = new ToastSubtitleView(context);
        subtitleView.setTextSize(11.67f);
        subtitleView.setTextColor(0xff595f6e);
        // The subtitle draws its two strings in different colours, and the percent text uses the
        // same colour as the title.
        subtitleView.setPercentColor(0xff0954a7);
        subtitleView.setText(getResources().getString(getResources().getIdentifier(
                "explorer_toast_sub_title_text", "string",
                context.getPackageName())));
        subtitleView.setPercentText(getResources().getString(
                getResources().getIdentifier("explorer_toast_sub_title_percent",
                        "string", context.getPackageName())));
        textArea.addView(subtitleView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 确定按钮
        okButton = new BdTextButton(context);
        okButton.setTextSize(12.0f);
        okButton.setTextColor(0xffffffff);
        okButton.setBgColor(0xffdb3429);
        okButton.setPressBgColor(0xffb62a21);
        // The corner radius is passed already scaled by density.
        okButton.setCorner(2.67f * dm.density);
        okButton.setText(getResources().getString(
                getResources().getIdentifier("explorer_toast_ok",
                        "string", context.getPackageName())));
        // The OK button has a fixed size of 66.67 by 29.33 dp and sits 6 dp to the right of the
        // text column.
        lp = new LayoutParams(Math.round(66.67f * dm.density),
                Math.round(29.33f * dm.density));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = Math.round(6 * dm.density);
        addView(okButton, lp);

        // 关闭按钮
        closeButton = new BdImageButton(context); 
        closeButton.setIcon(ResourceUtils.getDrawable(context,context.getResources().getIdentifier("explorer_toastview_close",
                "drawable", context.getPackageName())));
        
        // The close button is added last with no margin, so it sits at the right end, right after
        // the OK button.
        lp = new LayoutParams(Math.round(37.33f * dm.density),
                Math.round(17.33f * dm.density));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(closeButton, lp);

    }

    /**
     * 取得关闭按钮
     * @return button
     */
    public BdImageButton getCloseButton() {
        return closeButton;
    }

    /**
     * 取得确定按钮
     * @return 确定按钮
     */
    public BdTextButton getOkButton() {
        return okButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The parent's height spec is replaced by an exact 46.33 dp, so the bar has that height
        // whatever its layout params ask; at density 3.0 that is Math.round(138.99) = 139 px. The
        // width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.round(46.33f * dm.density), MeasureSpec.EXACTLY));
    }
}
