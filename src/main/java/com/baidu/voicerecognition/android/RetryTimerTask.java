/*
 * Fires from DataPoster's retry timer and, unless the session has stopped, starts a new
 * PostDataThread that posts the same chunk again, so network work stays off the timer thread.
 */
package com.baidu.voicerecognition.android;

import java.util.TimerTask;

class RetryTimerTask extends TimerTask {
  final DataPoster poster;

  RetryTimerTask(DataPoster poster) {
    this.poster = poster;
  }

  @Override
  public void run() {
    if (!poster.recognizer.stopped) {
      RetryPostRunnable postRunnable = new RetryPostRunnable(this);
      Thread t = new Thread(postRunnable);
      t.setName("PostDataThread");
      t.start();
    }
  }

}
