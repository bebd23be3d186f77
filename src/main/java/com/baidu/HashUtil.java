package com.baidu;

import com.baidu.input.pub.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * MD5 of a file and its hex text.
 */
public class HashUtil {

    /**
     * Null when the file cannot be read.
     */
    public static byte[] fileMd5(File file) {
        try {
            // Any IOException, a missing file included, gives null.
            return DeviceInfo.computeMd5(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        return DeviceInfo.bytesToHex(bytes);
    }
}
