/*
 * Static helpers for the switch guide: its private preference file, whether this input method is
 * the default, whether GuideService is running, and app initialization.
 */
package com.baidu.input.switchguide;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;

import java.util.List;
import java.util.regex.Pattern;

public class GuideUtils {

	/**
	 * 清除配置文件
	 * 
	 */
	public static void clearPrefs(Context context) {
		// Removing every key makes loadPrefs treat the next start as a first run.
		getPrefs(context).edit().clear().commit();
	}

	/**
	 * 获取配置文件
	 * 
	 */
	public static SharedPreferences getPrefs(Context context) {
		// The file name is the package name plus _guideswitch, and mode 0 keeps it private to the
		// app.
		return context.getApplicationContext().getSharedPreferences(
				context.getApplicationContext().getPackageName()
						+ "_guideswitch", 0);
	}
	
	/**
	 * 判断本输入法是否为默认输入法
	 * 
	 */
	public static boolean isOwnImeDefault(Context context) {
		String id = Settings.Secure
				.getString(context.getContentResolver(),
						Settings.Secure.DEFAULT_INPUT_METHOD);
		// id is null when no default is set. The whole id must match:
		// com.baidu.input_epd/.ImeService_EPD does. The unescaped dots match any character.
		if (id != null
				&& Pattern.compile("com.baidu.(.*)input(.*)/.ImeService_EPD")
						.matcher(id).matches()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取GuideService是否正在运行
	 * 
	 */
	public static boolean isGuideServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Searches at most 30 running services and matches them by class name.
		List<ActivityManager.RunningServiceInfo> urs = am.getRunningServices(30);
		for (int i = 0; i < urs.size(); i++) {
			if ("com.baidu.input.switchguide.GuideService".equals(urs.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 参数初始化
	 * 
	 */
	public static void init(Context context) {
		// GuideService calls this before starting its timer.
		AppStrings.init(context, true);
		DeviceInfo.initStorageDirs(context);
		DeviceInfo.getSysParam(context.getResources());
		DeviceInfo.initAppInfo(context);
		DeviceInfo.initDeviceParams(context);
		DeviceInfo.isOnline(context);
		AbsLinkHandler.setContext(context);
	}
}
