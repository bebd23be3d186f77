package com.baidu.input.plugin;

import com.baidu.input.network.DeviceInfoReporter;
import com.baidu.input.pub.AppState;

public class PIOptionLog {

	// ADD COUNT
	public static final void addCount(short id) {
		// Every call here is a no-op (or returns false) while AppState.prefs is null.
		if (AppState.prefs != null)
			AppState.prefs.addCount(id);
	}

	// ADD MESS RECORD
	public static final void addMessRecord(int prev, String pkgName) {
		DeviceInfoReporter.addMessRecord(prev, pkgName);
	}

	// GET FLAG
	public static final boolean getFlag(int position) {
		if (AppState.prefs != null)
			return AppState.prefs.getFlag(position);
		return false;
	}

	// SAVE
	public static final void save(boolean forceSave) {
		// forceSave is ignored, and a save is always forced.
		if (AppState.prefs != null)
			AppState.prefs.save(true);
	}

	// SET FLAG
	public static final void setFlag(int position, boolean value) {
		if (AppState.prefs != null)
			AppState.prefs.setFlag(position, value);
	}

}
