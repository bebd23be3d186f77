package com.baidu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying.
 */
public class FileHelper {

    /**
     * Copies src over dst. On failure a partly written dst is deleted and false returned.
     */
    public static boolean copy(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // dst is truncated and overwritten, not appended.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[4096];
            int length;
            // With a non-empty buffer, read never returns 0, so the loop ends only at -1.
            while ((length = in.read(buffer)) >= 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            // If src cannot be opened, a dst that existed before the copy is deleted as well.
            dst.delete();
            return false;
        } finally {
            // Both streams close after the result is chosen; a failed close does not change it.
            close(in);
            close(out);
        }
    }

    static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
