/*
 * Offers directory deletion, text formatting and file reading as static calls that forward to
 * SysFileManager, on top of the members inherited from FileManager.
 */
package com.baidu.input.pub;

import android.content.Context;

import com.baidu.util.FileManager;

public class PIFileSys extends FileManager {
  public static final void deleteDir(String path) {
    SysFileManager.deleteDir(path);
  }

  public static final String[] formatText(Context ctx, String text) {
    return SysFileManager.formatText(ctx, text);
  }

  public static final String[] read(Context ctx, String path) {
    return SysFileManager.read(ctx, path);
  }
}
