/*
 * Bound service that keeps one PluginServiceBinder per plugin directory path, taken from the
 * "_PLUGIN_dir_path_" extra, and hands the same binder to repeat binds for that path.
 */
package com.baidu.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PluginManagerService extends Service {
	private static WeakReference<PluginManagerService> serviceRef;
	private HashMap<String, PluginServiceBinder> binders = new HashMap<String, PluginServiceBinder>();

	public IBinder onBind(Intent intent) {
		String pluginPath = intent.getStringExtra("_PLUGIN_dir_path_");
		PluginServiceBinder binder = (PluginServiceBinder) binders.get(pluginPath);
		if (binder == null) {
			binder = new PluginServiceBinder(this);
			binders.put(pluginPath, binder);
		}
		return binder;
	}

	public void onCreate() {
		serviceRef = new WeakReference<PluginManagerService>(this);
	}

	/**
	 * Drops that path's binder; returning false means onRebind is not called for later binds.
	 */
	public boolean onUnbind(Intent intent) {
		binders.remove(intent.getStringExtra("_PLUGIN_dir_path_"));
		return false;
	}
}
