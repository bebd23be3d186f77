/*
 * Menu entry whose execute opens ImeUserExperienceActivity in a new task, passing its url, id and
 * name plus a key byte of 14 as extras. It always reports CLICK_INDEX_OTHER and SCALE_TYPE_SDCARD,
 * and is never selected or checkable.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeUserExperienceActivity;

public class UserExperienceItem implements MenuEntry
{
	public int id;	// 对应的具体ID
	public String name; // 显示器件：用于展现在activity的名称
	public String url; 	// 具体的功能URL
	public int priority; // 优先级
	public long[] values;

	private BitmapDrawable iconDrawable;

	public UserExperienceItem(
		Context context, 
		int id, String name, String url, int priority, long[] values)
	{
		this.id = id;
		this.name = name;
		this.url = url;
		this.priority = priority;
		this.values = values;
	}

	/**
	 * 
	 * @return UI 上显示的字符串
	 */
	@Override
	public String getDisplayName()
	{
		return name;
	}

	@Override
	public boolean isSelected()
	{
		return false;
	}

	public boolean isCheckable()
	{
		return false;
	}

	public void execute()
	{
		Intent intent = new Intent();
		intent.setClass(AppState.imeService, ImeUserExperienceActivity.class);
		intent.putExtra("key", (byte) 14);
		intent.putExtra("url", url);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		// NEW_TASK is required because the activity is started from the input service rather than
		// from an Activity; MULTIPLE_TASK is added on top of it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		AppState.imeService.startActivity(intent);
	}

	@Override
	public Object getTag()
	{
		return getDrawable();
	}
	
	@Override
	public Bitmap getBitmap2()
	{
		// A null drawable yields a null bitmap instead of calling getBitmap on it.
		return getDrawable() != null ? getDrawable().getBitmap() : null;
	}
	
	@Override
	public ClickIndex getClickIndex()
	{
		return ClickIndex.CLICK_INDEX_OTHER;
	}
	
	@Override
	public IconScaleType getScaleType()
	{
		return IconScaleType.SCALE_TYPE_SDCARD;
	}

	public BitmapDrawable getDrawable()
	{
		return iconDrawable;
	}
}
