/*
 * Lazily builds one shared SyncManager from the first caller's context and returns it for every
 * username.
 */
package com.baidu;

import android.content.Context;

public class CacheManager {
	private static SyncManager instance;
	public static synchronized ImageCache getImageCache(String username, Context context) {
		if (instance == null) {
			instance = new SyncManager(context);
		}
		return instance;
	}
}
