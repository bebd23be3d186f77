/*
 * Runnable that ends a recognition session by calling finishSession on it, on whichever thread
 * executes it.
 */
package com.baidu.voicerecognition.android;

/**
 * 用于结束识别器。
 */
class RecognizerFinishTask implements Runnable {
  final RecognitionSession recognizer;

  /**
   * @param rec  识别器
   */
  RecognizerFinishTask(RecognitionSession rec) {
    recognizer = rec;
  }

  @Override
  public void run() {
    recognizer.finishSession();
  }
}
