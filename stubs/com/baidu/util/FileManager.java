// Stand-in (replacement) for com.baidu.util.FileManager, the maker's file library, which is not
// available. Written from this project's callers; not the maker's code.
package com.baidu.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileManager {

    /**
     * Whole content of a file, or null when it is missing or unreadable. With deleteAfterRead the
     * file is removed once it has been read (callers use this to take a file over).
     */
    public static final byte[] open(String path, boolean deleteAfterRead) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data;
        try {
            data = readAll(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
        if (deleteAfterRead) {
            file.delete();
        }
        return data;
    }

    /** Writes data as the whole file, making missing folders; false when nothing was written. */
    public static final boolean save(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try { out.close(); } catch (Exception e) {}
            }
        }
    }

    public static final boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /** Whole content of an asset of the application, or null when there is none. */
    public static final byte[] load(Context context, String assetName) {
        if (context == null || assetName == null) {
            return null;
        }
        try {
            return readAll(context.getAssets().open(assetName));
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
