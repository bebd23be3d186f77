/*
 * Static pass-throughs to DeviceInfo and the input service, inheriting NetUtil's members.
 */
package com.baidu.input.plugin;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.util.NetUtil;

public class PISysInfo extends NetUtil {

	// CHANGE AP
	public static final void changeAP(Context context) {
		// changeAP, getSysParam and isOnline repeat calls that PISysInit.plugin_onStartInit also
		// makes at startup.
		DeviceInfo.changeAP(context);
	}

	// GET SYSTEM PARAMS
	public static final void getSysParam(Resources resouce) {
		DeviceInfo.getSysParam(resouce);
	}

	// HIDE SOFT INPUT
	public static final void hideSoft(boolean toDo) {
		// Does nothing while AppState.imeService is null.
		if (AppState.imeService != null)
			AppState.imeService.hideSoft(toDo);
	}

	// IS ON LINE
	public static final void isOnline(Context context) {
		DeviceInfo.isOnline(context);
	}

	// DO TILE
	public static final boolean needTile(int lcdHeight, int pakHeight) {
		return DeviceInfo.needTile(lcdHeight, pakHeight);
	}

}
