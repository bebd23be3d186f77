/*
 * Compresses a byte array into a complete gzip stream in memory, with finish writing the trailer
 * before the bytes are read. Any exception is printed and the method returns null.
 */
package com.baidu.voicerecognition.android;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

final class GzipUtil {
  public static byte[] gzip(byte[] in) {
    byte[] bytes = null;
    try {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
      gzipOutputStream.write(in);
      gzipOutputStream.finish();
      gzipOutputStream.close();
      bytes = byteArrayOutputStream.toByteArray();
      byteArrayOutputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return bytes;
  }
}
