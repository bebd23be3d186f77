/*
 * Picks the first zip entry ending in ".apk" as a file under PluginManager.tempDir, but only if
 * its canonical path stays inside that directory. An entry that escapes is skipped, and once one
 * is picked every later entry resolves to null. getApkFile returns the pick, or null.
 */
package com.baidu.input.plugin;

import com.baidu.ZipEntryResolver;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

final class ApkEntryFinder implements ZipEntryResolver {
    private File apkFile = null;

    @Override
    public File resolve(ZipEntry entry) {
        if (apkFile == null) {
            if (entry.getName().endsWith(".apk")) {
                File file = new File(PluginManager.tempDir, entry.getName());
                if (isInside(new File(PluginManager.tempDir), file)) {
                    apkFile = file;
                    return apkFile;
                }
            }
        }
        return null;
    }

    private static boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // Without the trailing separator, a sibling directory such as tmp2 would pass as
            // inside tmp.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public File getApkFile() {
        return apkFile;
    }
}
