/*
 * Repeats the upload of the DataPoster held by its RetryTimerTask by calling postPacket.
 */
package com.baidu.voicerecognition.android;

/**
 * 重试上传线程
 */
class RetryPostRunnable implements Runnable {

  final RetryTimerTask task;

  RetryPostRunnable(RetryTimerTask rttt) {
    task = rttt;
  }

  @Override
  public void run() {
    task.poster.postPacket();
  }
}
