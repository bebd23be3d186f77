package com.baidu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the entries of an archive that a resolver places.
 */
public class ZipHelper {

    /**
     * Writes each file entry to the file the resolver gives for it, creating its directories.
     * Returns the number of entries written, 0 when the archive cannot be read.
     */
    public static int extract(File zip, ZipEntryResolver resolver) {
        int count = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Directory entries write nothing; the directories a file needs come from mkdirs
                // below.
                if (entry.isDirectory()) {
                    continue;
                }
                File target = resolver.resolve(entry);
                if (target == null) {
                    continue;
                }
                // If the directories cannot be made, the FileOutputStream below throws and
                // extraction stops.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[4096];
                    int length;
                    // The loop runs until read returns -1 at the end of the entry.
                    while ((length = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    FileHelper.close(in);
                    FileHelper.close(out);
                }
                // An entry is counted only after it is copied in full and both of its streams are
                // closed.
                count++;
            }
        } catch (IOException e) {
            // An IOException ends the extraction; the returned count covers only the entries
            // completed before it.
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
        return count;
    }
}
