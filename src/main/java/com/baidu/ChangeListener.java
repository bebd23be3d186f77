/*
 * Reports a download's outcome: a new-message count, or an error code and text.
 */
package com.baidu;

public interface ChangeListener {
  public abstract void onDownloadSuccess(int newMsgCount);

  public abstract void onDownloadFail(int errorCode, String errorMessage);
}
