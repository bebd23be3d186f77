/*
 * Reads the host input method's version name, packs the fixed library version string into an int,
 * and runs startup setup for a plugin context. Only the static methods use no instance state;
 * mContext is stored but the shown methods take their own context.
 */
package com.baidu.input.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.KeyMapBase;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.PIAbsGlobal;

public class PISysInit {
	private Context mContext;

	private static final String VERSION_NAME = "1.0.0.6";

	public PISysInit(Context context) {
		mContext = context;
	}

	/**
	 * 获取ANDROID当前包名版本
	 * 
	 * @param context
	 * @return
	 */
	public static String getImeInputVersionName(Context context) {
		String api = null;
		Context imeContext = PIAbsGlobal.getImeApplicationContext(context);
		// Returns null when no host context is found or its package is not known to the package
		// manager.
		if (null == imeContext) {
			return api;
		}
		PackageManager pmManager = imeContext.getPackageManager();
		PackageInfo appInfo = null;
		try {
			appInfo = pmManager.getPackageInfo(imeContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return api;
		}
		if (appInfo != null) {
			api = appInfo.versionName;
		}
		return api;
	}

	/**
	 * 获入口与插件的公用库的版本说明
	 * 
	 * @return
	 */
	public static int getPlugInPubVersionName() {
		int api = 0;
		String[] apiStrings = VERSION_NAME.split("\\.");
		api = Byte.valueOf(apiStrings[0]) << 24;
		api |= Byte.valueOf(apiStrings[1]) << 16;
		api |= Byte.valueOf(apiStrings[2]) << 8;
		api |= Byte.valueOf(apiStrings[3]);
		return api;
	}

	/**
	 * APP INIT
	 */
	public static void plugin_onStartInit(Context context) {
		// Strings load first, then storage dirs, network state and device data, and KeyMapBase
		// gets the context last.
		AppStrings.load(context, false);
		// 初始化存储路径
		DeviceInfo.initStorageDirs(context);
		DeviceInfo.isOnline(context);
		DeviceInfo.changeAP(context);
		DeviceInfo.getSysParam(context.getResources());
		DeviceInfo.initAppInfo(context);
		DeviceInfo.initDeviceParams(context);
		KeyMapBase.setContext(context);
	}
}
