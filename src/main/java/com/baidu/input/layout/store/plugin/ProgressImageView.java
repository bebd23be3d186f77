/*
 * Layers an image over a centred progress spinner, creating both lazily. showProgressBar adds and
 * shows the spinner, and setImageBitmap adds a full-size image view, shows the bitmap and hides
 * the spinner.
 */
package com.baidu.input.layout.store.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.input.pub.AppState;

/**
 * 带进度条的图片View
 */
public class ProgressImageView extends RelativeLayout {

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
        bitmapLoaded = false;
    }

	private ImageView imageView;
    
	private ProgressBar progressBar;
	
	private Context mContext;
	
	/**
	 * True only after setImageBitmap receives a non-null bitmap; isLoadBmp reports it.
	 */
	private boolean bitmapLoaded;

    public boolean isLoadBmp()
    {
        return bitmapLoaded;
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (imageView == null) {
        	imageView = new ImageView(mContext);
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// -1 is MATCH_PARENT for both dimensions, so with FIT_XY the image stretches over the
			// whole layout.
			addView(imageView, -1, -1);
		}
        imageView.setImageBitmap(bitmap);
        bitmapLoaded = bitmap != null;
        imageView.setVisibility(View.VISIBLE);
        if (progressBar != null) {
        	progressBar.setVisibility(View.GONE);
		}
    }
    
    public void showProgressBar() {
    	if (progressBar == null) {
			progressBar = new ProgressBar(mContext);
			// The spinner is 20 units scaled by AppState.sysScale, for example 40 pixels square
			// when the scale is 2.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(AppState.sysScale * 20.0F),(int)(AppState.sysScale * 20.0F));
		    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(progressBar, lp);
		}
    	progressBar.setVisibility(View.VISIBLE);
    	
    }
}
