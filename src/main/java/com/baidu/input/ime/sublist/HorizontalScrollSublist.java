/*
 * Wraps one horizontal SublistView in a scroll container and passes its taps, long presses and
 * touches to item listeners set by the caller. Each constructor runs initView, which attaches
 * ViewClickListener, ViewLongClickListener and ViewTouchListener to the child and
 * ScrollTouchListener to the container. The touch listener saves the down point in clickX and
 * clickY. The click listeners then divide that point by the item width to get an index, so
 * setOnListInit must supply items and their size first.
 */
package com.baidu.input.ime.sublist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.baidu.input_epd.R;

import java.util.ArrayList;

/*
 * The View for the sublist 
 */
public final class HorizontalScrollSublist extends HorizontalScrollView implements SublistMarker {

	/**
	 * The only child view; bitmaps, labels, sizes and selection all live there.
	 */
	SublistView sublistView;
	/**
	 * Last ACTION_DOWN point in SublistView coordinates, written by ViewTouchListener and read by
	 * both click listeners.
	 */
	int clickX, clickY;
	/**
	 * Package-visible so the listener classes can read them; each stays null until its setter
	 * runs.
	 */
	OnItemClickListener onItemClickListener;
	OnItemLongClickListener onItemLongClickListener;
	OnItemTouchListener onItemTouchListener;
	Context mContext;
	
	public HorizontalScrollSublist(Context context) {
		super(context);
		initView(context);
	}
	
	public HorizontalScrollSublist (Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public HorizontalScrollSublist (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
    @SuppressLint("NewApi")
	private void initView(Context context)
    {
    	mContext = context;
    	sublistView = new SublistView(context, Orientation.HORIZONTAL);
    	
    	sublistView.setOnClickListener(new ViewClickListener(this));
    	sublistView.setOnLongClickListener(new ViewLongClickListener(this));
    	sublistView.setOnTouchListener(new ViewTouchListener(this));

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setBackgroundResource(R.drawable.mm_bottom_btn);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(sublistView);
        
        // setOverScrollMode first exists at API level 9, hence the guard.
        if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);			
		}
        
		setOnTouchListener(new ScrollTouchListener(this));
    }
    
    public void getListClickCoordinate(int[] coordinate){
    	coordinate[0] = clickX;
    	coordinate[1] = clickY;    
    }

    /**
     * Also re-lays out the child, so new item counts or sizes go through SublistView.onMeasure
     * again.
     */
    public void requestLayout () {
    	super.requestLayout();
    	if(sublistView != null) {
    		sublistView.requestLayout();
    	}
    }

    public void setHideIndex(int index) {
    	sublistView.setHideIndex(index);
    }

    /*
     * Set Init Params
     */
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.onItemClickListener = itemClickListener;
	}
	public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
		this.onItemLongClickListener = itemLongClickListener;
	}
	public void setOnItemToucheEventListener(OnItemTouchListener itemTouchListener) {
		this.onItemTouchListener = itemTouchListener;
	}
	/**
	 * The first list is labels and the second bitmaps, matching SublistView.setItems.
	 */
	public void setOnListInit(Bitmap listBackGround, 
			Bitmap listItemFocusBackGround,
			int tintColor,			
			ArrayList list, ArrayList drawable_list, int itemWidth, int itemHeight)
	{
		sublistView.setNinePatchBitmaps(listBackGround, listItemFocusBackGround,tintColor);
		sublistView.setItems(list, drawable_list, itemWidth, itemHeight);		
	}
	public void setSelectIndex(int index) {
		sublistView.setSelectIndex(index);
	}
 
}
