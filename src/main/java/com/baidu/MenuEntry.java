/*
 * Contract every menu entry fulfils: a label, icon accessors, selection state, a ClickIndex
 * identifying the entry, and execute, which performs its action when chosen.
 */
package com.baidu;

import android.graphics.Bitmap;

public interface MenuEntry
{
	/**
	 * 菜单项的动作
	 */
	public abstract void execute();

	/**
	 * 
	 * @return UI 上显示的字符串
	 */
	public abstract String getDisplayName();

	public abstract boolean isSelected();

	public abstract boolean isCheckable();
    
	public abstract Object getTag();
	
	public abstract Bitmap getBitmap2();
	
	public abstract ClickIndex getClickIndex();
	
	public abstract IconScaleType getScaleType();
}
