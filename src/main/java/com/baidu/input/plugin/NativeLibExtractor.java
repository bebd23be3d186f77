/*
 * Maps zip entries under "lib/" plus the given prefix to files in outputDir, dropping that prefix
 * and the next character. It returns null for any other entry and for any path that canonically
 * resolves outside outputDir.
 */
package com.baidu.input.plugin;

import com.baidu.ZipEntryResolver;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

final class NativeLibExtractor implements ZipEntryResolver {
    private String libPrefix;
    private File outputDir;

    public NativeLibExtractor(String libPrefix, File outputDir) {
        this.libPrefix = "lib/" + libPrefix;
        this.outputDir = outputDir;
    }

    @Override
    public File resolve(ZipEntry entry) {
        String name = entry.getName();
        if (name.startsWith(libPrefix)) {
            // With prefix "armeabi", entry "lib/armeabi/libx.so" becomes outputDir/libx.so, since
            // the +1 drops the slash.
            File file = new File(outputDir, name.substring(libPrefix.length() + 1));
            return isInside(outputDir, file) ? file : null;
        }
        return null;
    }

    private static boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
