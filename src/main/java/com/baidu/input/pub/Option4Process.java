/*
 * Keeps a fixed-size byte log in the inherited data buffer, backed by a file chosen by the
 * constructor's log type. logResetVer stamps a version at offset 0, and save writes the buffer
 * back.
 */
package com.baidu.input.pub;

import com.baidu.input.plugin.PIAbsOption;

public class Option4Process extends PIAbsOption implements IOption4MM {
  public static final byte LOG_TYPE_MM = 0;
  public static final byte LOG_TYPE_SEARCH = 1;

  private static final short LOG_MM_LEN = 1024;
  private static final short LOG_SEARCH_LEN = 1024;

  private short mLogLen = 1024;

  public Option4Process(byte logType) {
    switch (logType) {
      case LOG_TYPE_MM:
        filepath = AppState.sysFilePath + AppStrings.fileNames[50];
        mLogLen = 1024;
        break;
      case LOG_TYPE_SEARCH:
        filepath = AppState.sysFilePath + AppStrings.fileNames[95];
        mLogLen = 1024;
        break;
    }
    checkProcessLogFile(mLogLen);
  }

  /**
   * A missing file, or one of another size, is replaced by a zeroed buffer of logSize bytes.
   */
  private final void checkProcessLogFile(short logSize) {
    data = SysFileManager.open(filepath, false);
    if (data == null || data.length != logSize) {
      data = new byte[logSize];
    }
  }

  /**
   * Digits accumulate in base 10 and each dot counts as a 0 digit, so "1.2.3" goes 1, 10, 102,
   * 1020, 10203. Other characters are ignored.
   */
  public final void logResetVer(String ver) {
    int nVer = 0;
    for (int i = 0, len = ver.length(); i < len; i++) {
      char c = ver.charAt(i);
      if (c >= '0' && c <= '9') {
        c -= '0';
        nVer *= 10;
        nVer += c;
      } else if (c == '.') {
        nVer *= 10;
      }
    }

    // the version number is stored at offset 0; a new version clears the log
    if (toLong((short) 0) != nVer) {
      for (int i = 0; i < LOG_MM_LEN; i++) {
        data[i] = 0;
      }

      toBytes((short) 0, nVer);
    }
  }

  @Override
  public void save(boolean finalsave) {
    // Writes only on a final save or once the inherited bufferSize exceeds 128, then resets that
    // counter.
    if (finalsave || bufferSize > 128) {
      bufferSize = 0;
      SysFileManager.save(filepath, data);
    }
  }
}
