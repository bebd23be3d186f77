/*
 * Runnable that performs one DataPoster upload by calling postPacket on whichever thread runs it.
 */
package com.baidu.voicerecognition.android;

/**
 * 上传线程
 */
class PostDataRunnable implements Runnable {

  final DataPoster poster;

  PostDataRunnable(DataPoster poster) {
    this.poster = poster;
  }

  @Override
  public void run() {
    poster.postPacket();
  }
}
