/*
 * Holds static debug settings: a BDVRDebug folder on external storage, levels starting at -1, a
 * 4096 buffer, 24-hour retention, and an echo URL.
 */
package com.baidu.voicerecognition.android;

import android.os.Environment;

final class DebugConfig {
  static final String debugDir = Environment.getExternalStorageDirectory() + "/BDVRDebug";

  static int logLevel = -1;
  static int dumpLevel = -1;
  static int bufferSize = 4096;
  static int retentionMillis = 86400000;
  static String echoUrl = "http://203.0.113.15:8002/echo.fcgi";
}
