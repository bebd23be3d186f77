/*
 * Holds one upload unit (audio bytes, sequence index and session id), and getLength reports null
 * audio as zero bytes.
 */
package com.baidu.voicerecognition.android;

class DataChunk {

  byte[] audioData = null;
  int index;
  String sessionId;

  public DataChunk(byte[] audioData, int index, String sessionId) {
    this.audioData = audioData;
    this.index = index;
    this.sessionId = sessionId;
  }

  public int getLength() {
    return (audioData == null ? 0 : audioData.length);
  }

}
