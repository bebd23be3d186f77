/*
 * Holds a skin image's bitmap, rectangles, paddings and color, parsed through readField from
 * "x,y,w,h" lists. For keys 0x03 and 0x19 the lists are turned into rectangles with right = x + w
 * and bottom = y + h. The alpha field caches a blended opacity.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;

import com.baidu.input.pub.AppState;

public final class SkinImage extends TextParser {
	public Rect rect, padRect = new Rect();
	public Bitmap bitmap;
	public int[] paddings;
	public NinePatch ninePatch = null;

	// 0 means fully opaque, see getAlpha()
	private short alpha = 0;
	public int color = 0;

	public final void updateAlpha(boolean mix) {
		if (mix) {
			// A value that is already computed is kept until mix is false resets it.
			if (alpha != 0) return;
			if (ninePatch != null) {
				int amount = (color >> 24) & 0xFF;
				// A nine-patch takes roughly 0x88/256 of the color's alpha, and only when that
				// alpha is above 0x88; otherwise it stays opaque. For example, 0xFF gives 255 ×
				// 136 >> 8 = 135.
				if (amount > 0x88) alpha = (short) (amount * 0x88 >> 8);
				else alpha = 0; 
			} else if (bitmap != null) alpha=0x88;
		} else {
			alpha = 0;
		}
	}
	public final void readField(int key, byte[] b, int h) {
		int[] lim;
		switch (key) {
		case 0x03:
			lim = parseIntList(b, h, 4);
			padRect.left = lim[0];
			padRect.top = lim[1];
			padRect.right = lim[0] + lim[2];
			padRect.bottom = lim[1] + lim[3];
			break;
		case 0x19:
			lim = parseIntList(b, h, 4);
			rect = new Rect();
			rect.left = lim[0];
			rect.top = lim[1];
			rect.right = lim[0] + lim[2];
			rect.bottom = lim[1] + lim[3];
			break;
		case 0x2A:
			paddings = parseIntList(b, h, 4);
			break;
		}
	}
	public final void clean() {
		padRect = null;
		rect = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		ninePatch = null;
	}

	public final int getAlpha() {
		return alpha == 0 ? 255 : alpha;
	}

	/**
	 * Scaling narrows back to int through compound assignment, truncating toward zero. Depends on
	 * padRect, so it must not be called after clean.
	 */
	public final int[] getSize() {
		int[] size = new int[] { padRect.width(), padRect.height() };
		if (AppState.skinresScale != 1) {
			size[0] *= AppState.skinresScale;
			size[1] *= AppState.skinresScale;
		}
		return size;
	}
}
