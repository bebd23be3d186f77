package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Emoji的显示
 * @see EmojiLoader
 */
public final class EmojiAssetLoader extends EmojiLoader
{
	
	public EmojiAssetLoader(Context c) {
		super(c);
	}
	
	/**
	 * Text table read from the "emoji" resource; it must hold at least 2*count entries for the
	 * path lookups.
	 */
	@Override
	protected String[] loadTexts() {
		return SysFileManager.read(mContext, "emoji");
	}
	
	@Override
	protected int getCount() {
		return 100;
	}
	
	@Override
	protected InputStream openStream(int index) throws IOException {
		InputStream in = null;
		// Asset files are numbered from 1, so index 0 opens file 1.
		if (mContext != null && index >= 0 && index < count) {
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append(AppStrings.pathStrings[68])
					.append(index + 1)
					.append(AppStrings.suffixes[4]);
			in = mContext.getAssets().open(pathBuilder.toString());
		}
		return in;
	}
}
