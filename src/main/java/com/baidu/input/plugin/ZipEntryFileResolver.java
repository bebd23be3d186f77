/*
 * Maps each ZIP entry to a target file under this package's folder in PluginManager.pluginsDir. It
 * returns null for entries that are not to be extracted: .apk files and paths that resolve outside
 * that folder.
 */
package com.baidu.input.plugin;

import com.baidu.ZipEntryResolver;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

/**
 * ZIP内部文件路径识别转换
 */
final class ZipEntryFileResolver implements ZipEntryResolver {

    /**
     * 所有解压出的文件将放在这里
     */
    private File baseDir;

    public ZipEntryFileResolver(String packageName) {
        baseDir = new File(PluginManager.pluginsDir, packageName);
    }

    @Override
    public File resolve(ZipEntry zipEntry) {
        // apk文件不解压
        if (zipEntry.getName().endsWith(".apk"))
            return null;
        File target = new File(baseDir, zipEntry.getName());
        // 不在解压目录内的文件不解压
        return isInsideBaseDir(target) ? target : null;
    }

    private boolean isInsideBaseDir(File target) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = target.getCanonicalPath();
            // Canonical paths are compared, so an entry like "../other/x" that resolves outside
            // baseDir is rejected. Adding the separator stops a sibling such as "<base>2/x" from
            // matching by prefix. An IOException counts as outside.
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
