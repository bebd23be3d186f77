package com.baidu;

import android.graphics.Bitmap;

import com.baidu.input.pub.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * LRU bitmap cache, capped at 32 entries; evicted bitmaps are recycled, so callers must not keep
 * using them.
 */
public class BitmapLruCache
{
	private static BitmapLruCache instance = null;
	
	private final int maxSize;
	
	private HashMap bitmaps;
	/**
	 * Most recently used key sits at the front; eviction removes the last.
	 */
	private List mList; // 按最后使用时间排序
	
	private BitmapLruCache(int maxSize) {
		this.maxSize = maxSize;
		bitmaps = new HashMap();
		mList = new ArrayList();
	}
	
	public static final void clearCache() {
		synchronized (BitmapLruCache.class) {
			if (instance != null) {
				instance.clear();
			}
		}
	}
	
	public static final BitmapLruCache getInstance() {
		if (instance == null) {
			synchronized (BitmapLruCache.class) {
				if (instance == null) {
					instance = new BitmapLruCache(32);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Not synchronized itself; it runs only from the synchronized put and get.
	 */
	private void touch(String k, Bitmap b) {
		if (bitmaps != null && mList != null) {
			if (mList.contains(k)) {
				mList.remove(k);
			} else if (mList.size() >= maxSize) {
				String keyToRemove = (String) mList.remove(mList.size() - 1);
				Bitmap bitmapToRecycled = (Bitmap) bitmaps.remove(keyToRemove);
				if (bitmapToRecycled != null) {
					bitmapToRecycled.recycle();
				}
			}
			mList.add(0, k);
			// On a repeat put the existing bitmap stays and the new one is ignored.
			if (!bitmaps.containsKey(k)) {
				bitmaps.put(k, b);
			}
			// The size is mirrored into a status byte; it fits because maxSize is 32.
			AppState.initStage[20] = (byte) mList.size();
		}
	}
	
	public synchronized void put(String key, Bitmap value) {
		if (bitmaps != null && mList != null) {
			touch(key, value);
		}
	}
	
	public synchronized Bitmap get(String key) {
		Bitmap b = null;
		if (bitmaps != null && mList != null) {
			if (bitmaps.containsKey(key)) {
				b = (Bitmap) bitmaps.get(key);
				touch(key, b);
			}
		}
		return b;
	}
	
	public synchronized void clear() {
		if (bitmaps != null) {
			bitmaps.clear();
		}
		if (mList != null) {
			mList.clear();
		}
		AppState.initStage[20] = 0;
	}
}
