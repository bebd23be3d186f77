/*
 * Keeps a newest-first list of ThemeFileUtil entries for the files of one extension in one
 * directory. The constructor normalises the directory and extension, then scans. scanDirectory
 * loads each file from its side files without opening the zip. addOrUpdate renames an incoming
 * package after its token, loads it fully, and replaces the entry that matches by token or name.
 * If nothing matches, it puts the package first. removeAt can also delete a package's side files.
 */
package com.baidu.input.theme;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ThemeFileUtil的列表容器。
 * 
 */
public final class ThemeList {

    // 目录路径，非null时以分隔符结尾（可为null）
    public final String directory;

    // 文件扩展名，非null时以"."开头（可为null）
    public final String extension;

    // 文件类型
    public final byte fileType;

    // ThemeFileUtil列表
    private List items;

    // 按zip包中的token重命名文件，返回新的文件路径
    public static final String normalizeFileName(String path) {
        // "/d/abc.skn" splits into dir "/d/", name "abc" and ext ".skn"; an empty name such as
        // "/d/.skn" gives null, which makes addOrUpdate return -1.
        if (path == null) return null;
        int i = path.lastIndexOf(File.separator) + 1;
        String dir = path.substring(0, i);
        String name = path.substring(i, path.lastIndexOf("."));
        String ext = path.substring(path.lastIndexOf("."));
        if (name.length() == 0) return null;
        String normal = ThemeFileUtil.readEntryText(path, null);
        if (normal != null) {
            normal = dir + normal + ext;
            File normalFile = new File(normal);
            // A token whose joined path does not resolve directly inside dir, such as "../x",
            // leaves the file under its current name.
            if (!isDirectChild(normalFile, dir)) return path;
            if (normal.equals(path)) return normal;
            File file = new File(path);
            // Any file already at the target is deleted before the rename. The old name-text side
            // file is then deleted, and readEntryName writes the name again under the new thumb
            // path.
            if (normalFile.exists()) {
                normalFile.delete();
            }
            file.renameTo(normalFile);
            String thumbFilename = ThemeFileUtil.getThumbPath(path);
            file = new File(thumbFilename);
            if (file.exists()) {
                file.delete();
            }
            ThemeFileUtil.readEntryName(normal, ThemeFileUtil.getThumbPath(normal));
            return normal;
        } else return path;
    }

    // 判断文件是否直接位于指定目录中
    private static boolean isDirectChild(File file, String dir) {
        try {
            // An empty dir means the current directory; canonical paths resolve ".." before the
            // parents are compared, and an IOException counts as not inside.
            File base = new File(dir.length() == 0 ? "." : dir).getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            return base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    // 构造函数指定了要扫描的文件夹和文件类型
    public ThemeList(String dir, String ext, byte type) {
        // "/sdcard/skins" becomes "/sdcard/skins/" and "skn" becomes ".skn", so later
        // concatenation and endsWith work.
        if (dir != null && !dir.endsWith(File.separator)) dir += File.separator;
        directory = dir;
        extension = (ext != null && !ext.startsWith(".")) ? "." + ext : ext;
        fileType = type;
        items = new ArrayList();
        scanDirectory();
    }

    // 返回指定索引处的对象，越界时返回null
    public final ThemeFileUtil getItem(final int index) {
        if ((index < 0) || (index >= items.size())) return null;
        return ((ThemeFileUtil) items.get(index));
    }

    // 给定一个文件，把它插入恰当的位置上（同名或同token的文件会被remove掉）
    public final int addOrUpdate(final ThemeFileUtil oFile) {
        int i = 0;
        // The package is renamed before load so that path, thumbPath, extractDir and the side
        // files all use the token-based name.
        String normal = normalizeFileName(oFile.path);
        if (normal == null) return -1;
        oFile.load(normal, true);
        i = getIndex(oFile.name, oFile.token);
        if (i >= 0) {
            ThemeFileUtil old = getItem(i);
            // A different path means a different file: the old entry's files are deleted and the
            // new entry takes its index. With the same path, only the object is replaced, because
            // deleting would remove the new package itself.
            if (!oFile.path.equals(old.path)) {
                removeAt(i, true);
                items.add(i, oFile);
            } else items.set(i, oFile);
        } else {
            // New entries go first, in line with the newest-first order of scanDirectory.
            items.add(0, oFile);
            i = 0;
        }
        return i;
    }
 
    // 返回总文件数
    public final int getCount() {
        return items.size();
    }

    // 根据同名或同token的对象判断列表中是否包含匹配的项目，返回索引
    public final int getIndex(final String name, final String token) {
        // Scanning from the end returns the last match. Tokens are compared only when both are
        // non-null; otherwise names are compared, so an entry without a token can still match by
        // name.
        for (int i = items.size() - 1; i >= 0; i--) {
            ThemeFileUtil obj = (ThemeFileUtil) items.get(i);
            if (token != null && obj.token != null) {
                if (token.equals(obj.token)) return i;
            } else if (name != null && name.equals(obj.name)) return i;
        }
        return -1;
    }

    // 删除指定索引处的对象（参数指定是否同时删除文件），返回文件总数
    public final int removeAt(final int index, final boolean deleteFile) {
        // An out-of-range index returns -1 and deletes nothing.
        if (index < 0 || index >= items.size()) return -1;

        if (deleteFile) {
            ThemeFileUtil tfu = (ThemeFileUtil)items.get(index);
            // Deletes the package, the extracted binary file, the name-text file at thumbPath, and
            // then the numbered frame files.
            File file = new File(tfu.path);
            if (file.exists())
                file.delete();
            file = new File(tfu.extractDir);
            if (file.exists())
                file.delete();
            file = new File(tfu.thumbPath);
            if (file.exists())
                file.delete();

            if (tfu.frames != null) {
                int i = tfu.frames.size();            
                // With 3 frames, this deletes extractDir + "3", "2" and "1".
                while (i > 0) {
                    String ttt = tfu.extractDir + i;
                    file = new File(ttt);
                    if (file.exists())
                        file.delete();
                    i--;
                }
            }
        }
        items.remove(index);
        return getCount();
    }

    // 扫描目录，返回文件总数
    public final int scanDirectory() {
        int count = 0;
        if (directory != null) {
            // File.list returns null when the directory cannot be listed; items is then left as it
            // was and 0 is returned.
            String[] names = new File(directory).list();
            if (names != null) {
                List times = new ArrayList();
                List files = new ArrayList();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].endsWith(extension)) {
                        String s = directory + names[i];
                        ThemeFileUtil item = new ThemeFileUtil(fileType);
                        item.load(s, false);
                        // A null path means load rejected the file because of its type, a missing
                        // dot, or a missing file.
                        if (item.path != null) {
                            long lastTime = (new File(item.path)).lastModified();
                            // 按修改时间从新到旧排列
                            int j = 0;
                            // Insertion sort by modification time, newest first. Equal times go
                            // after existing ones, so ties keep listing order. For example, times
                            // [30, 20, 10] and a new 25 give j = 1.
                            while (j < count) {
                                if (lastTime > ((Long) times.get(j)).longValue()) {
                                    break;
                                } else j += 1;
                            }
                            times.add(j, lastTime);
                            files.add(j, item);
                            count += 1;
                        }
                    }
                }
                
                // The scan replaces the whole list, so entries not found on disk are dropped.
                items = files;
            }
        }
        return count;
    }
}
