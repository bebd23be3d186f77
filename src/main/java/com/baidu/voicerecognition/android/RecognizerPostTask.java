/*
 * Starts an upload thread for an audio-free chunk at the given index. When autoFinish is set, it
 * then finishes the session without waiting for that upload.
 */
package com.baidu.voicerecognition.android;

class RecognizerPostTask implements Runnable {
  final RecognitionSession recognizer;
  final int index;

  RecognizerPostTask(RecognitionSession rec, int idx) {
    recognizer = rec;
    index = idx;
  }

  @Override
  public void run() {
    DataPoster poster = new DataPoster(recognizer,
        new DataChunk(null, index, recognizer.sessionId));
    poster.start();
    if (recognizer.autoFinish) {
      recognizer.finishSession();
    }
  }
}
