/*
 * Defines a Thread whose run method returns at once, together with a detection directory path
 * under external storage and two static flags.
 */
package com.baidu;

import android.os.Environment;

public final class DetectThread extends Thread {
	private static final String DETECT_DIR = Environment
			.getExternalStorageDirectory() + "/baidu/ime/detect/";
	private static boolean detectRunning = false;
	private static boolean detectReady = false;

	@Override
	public final void run() {
	}
}
