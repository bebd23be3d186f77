/*
 * Keeps an in-memory SparseArray of UserExperienceItem records, mirrored by one record file per
 * resource id plus a payload file named by id and suffix in a shared directory. The singleton
 * loads every record file when it is built. updateRecord compares incoming data with the cached
 * item to decide whether to rewrite the record file and start a download, and removeStale drops
 * ids missing from a given list. Map changes run under a static lock; record writes and downloads
 * in updateRecord run after it is released. Each record file holds six Base64 lines: two strings,
 * the priority and three long values.
 */
package com.baidu;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.pub.AppStrings;
import com.baidu.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 经验库缓存管理类<br>
 * 
 */
public class ResCache {

    /**
     * Keyed by resource id; values are UserExperienceItem objects.
     */
    private SparseArray entries;

    private Context mContext;

    /**
     * Guards entries in the constructor, updateRecord and removeStale.
     */
    private static final Object lock = new Object();

    private static ResCache instance;

    private ResCache(Context context) {
        mContext = context;

        // entries is always null at this point, so each construction loads all records from disk
        // under the lock.
        if (entries == null) {
            entries = new SparseArray();
            synchronized (lock) {
                loadRecords();
            }
        }
    }

    /**
     * 写文件记录
     * 
     * @param bOpCode 1-更新记录，2-新增记录
     * @param id id号
     * @param btxt 资源相对地址
     * @param url 资源完整地址
     * @param url2 提示语
     * @param priority 优先级
     * @param values 标志位:0-progress;1-state;2-deadline
     */
    private final void writeRecord(byte bOpCode, int id, String btxt, String url, String url2,
            int priority, long[] values) {
        String path = getPath((byte) 1, id);

        File file = new File(path);
        FileWriter fileWriter = null;
        try {
            // 记录首次应检查更新时间
            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter truncates any earlier content, so a rewrite replaces all six lines.
            fileWriter = new FileWriter(path);
            // Line order must match loadRecords: resource path, description, priority, then
            // values[0], values[1], values[2].
            fileWriter.write(encodeOrDecode(true, btxt) + "\n");
            fileWriter.write(encodeOrDecode(true, url2) + "\n");
            fileWriter.write(encodeOrDecode(true, String.valueOf(priority)) + "\n");
            fileWriter.write(encodeOrDecode(true, String.valueOf(values[0])) + "\n");
            fileWriter.write(encodeOrDecode(true, String.valueOf(values[1])) + "\n");
            fileWriter.write(encodeOrDecode(true, String.valueOf(values[2])) + "\n");
            fileWriter.close();
        } catch (IOException e) {
            // After a write error the partly written file is deleted, so loadRecords will not
            // parse it; if the writer never opened, the file is kept.
            if (fileWriter != null) {
                file.delete();

                try {
                    fileWriter.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * 移除记录
     */
    private void removeRecord(int resId) {
        // Drops the map entry, the record file and the payload file; both callers hold the lock.
        entries.remove(resId);

        // 删除记录文件
        String path = getPath((byte) 1, resId);
        File fileEntry = new File(path);

        if (fileEntry.exists()) {
            fileEntry.delete();
        }

        // 删除资源文件
        path = getPath((byte) 2, resId);
        fileEntry = new File(path);
        if (fileEntry.exists()) {
            fileEntry.delete();
        }
    }

    public static final String getPath(byte bRootType, int id) {
        // Each call makes sure the base directory exists, replacing a plain file of that name with
        // a directory.
        String path = AppStrings.pathTable[8] + AppStrings.pathTable[94];

        File file = new File(path);
        if (!file.exists()) {
            // 不存在则新建目录
            file.mkdirs();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdir();
        }

        // Type 0 returns the directory, 1 the record file dir/id, 2 the payload dir/id plus
        // suffix, any other type null; example: getPath(1, 42) ends in the separator and 42.
        if (bRootType != 0) {
            if (bRootType == 1) {
                path += File.separator + id;
            } else if (bRootType == 2) {
                path += File.separator + id + AppStrings.suffixTable[4];
            } else {
                path = null;
            }
        }

        return path;
    }

    private final String encodeOrDecode(boolean encode, String instr) {
        String out;
        if (encode) {
            out = Base64Encoder.B64Encode(instr, "UTF-8");
        } else {
            out = Base64Encoder.B64Decode(instr, "UTF-8");
        }
        return out;
    }

    // 返回是否已过期
    private boolean isExpired(long expire) {
        // expire is in seconds since the epoch; example: at 1,000,000,000,000 ms the current
        // second is 1,000,000,000, so an expiry of 999,999,999 has passed.
        return expire < System.currentTimeMillis() / 1000;
    }

    /**
     * 加载所有记录文件
     */
    private final void loadRecords() {
        String path = getPath((byte) 0, 0);

        File dir = new File(path);
        String[] filenames = dir.list();

        // File.list returns null when the directory cannot be listed, leaving the cache empty.
        if (filenames == null) {
            return;
        }

        int resId = -1;
        String desc = null;

        long values[] = new long[3];
        File entry = null;

        BufferedReader reader = null;

        for (int i = 0; i < filenames.length; i++) {
            // Names containing a dot are skipped; record files are named by the bare numeric id.
            if (filenames[i].indexOf('.') != -1) {
                continue;
            }

            try {
                resId = Integer.valueOf(filenames[i]);
            } catch (NumberFormatException e) {
            }

            if (resId == -1) {
                continue;
            }

            entry = new File(getPath((byte) 1, resId));
            try {
                // Lines are read in writeRecord's order; any exception while reading, decoding or
                // parsing goes to the catch.
                reader = new BufferedReader(new FileReader(entry));

                desc = encodeOrDecode(false, reader.readLine());

                String lookup = encodeOrDecode(false, reader.readLine());
                int priority = Integer.valueOf(encodeOrDecode(false, reader.readLine()));
                values[0] = Long.valueOf(encodeOrDecode(false, reader.readLine()));
                values[1] = Long.valueOf(encodeOrDecode(false, reader.readLine()));
                values[2] = Long.valueOf(encodeOrDecode(false, reader.readLine()));

                entries.append(resId, new UserExperienceItem(mContext, resId, desc, lookup,
                        priority, values));

                reader.close();
                reader = null;
            } catch (Exception e) {
                // A file that fails after it was opened is treated as corrupt and deleted; one
                // that could not be opened leaves reader null and is kept.
                if (reader != null) {
                    // corrupted file
                    if (entry != null) {
                        entry.delete();
                    }

                    try {
                        reader.close();
                    } catch (IOException e1) {
                    }

                    reader = null;
                }
            }
        }
    }

    public static ResCache getInstance(Context context) {
        // The first call creates the instance with its context; later contexts are ignored.
        if (instance == null) {
            instance = new ResCache(context);
        }

        return instance;
    }

    /**
     * 根据检查结果更新记录
     * 
     * @param resId 资源唯一ID
     * @param resPath 资源相对地址
     * @param fullPath 资源完整地址
     * @param desc 提示语
     * @param priority 优先级
     * @param values 状态参数
     */
    public void updateRecord(int resId, String resPath, String fullPath, String desc, int priority,
            long[] values) {

        boolean download = false;

        byte bOpCode = 0;

        synchronized (lock) {
            // For a known id: expired means remove without download; a changed priority or state
            // (values[1]) means rewrite, downloading only on a state change; otherwise rewrite and
            // download only if the payload file is missing. Example: cached state 1, incoming
            // state 2, same priority gives bOpCode 1 and download true.
            if (entries.indexOfKey(resId) >= 0) {
                UserExperienceItem item = (UserExperienceItem) entries.get(resId);

                // 1、检查是否过期
                if (isExpired(values[2])) {

                    // 2、移除记录
                    removeRecord(resId);

                    // 3、无需下载
                    download = false;
                } else if (item.priority != priority || values[1] != item.values[1]) {
                    // 4、优先级或状态改变则更新记录，状态改变时需重新下载
                    download = (values[1] != item.values[1]);

                    bOpCode = 1;
                    entries.put(resId, new UserExperienceItem(mContext, resId, resPath, desc,
                            priority, values));
                } else {
                    // 下载情况：5、资源文件已无
                    String path = getPath((byte) 2, resId);
                    File entryFile = new File(path);

                    if (!entryFile.exists()) {
                        download = true;
                        bOpCode = 1;
                    }
                }
            } else {
                // 新特写信息
                bOpCode = 2;
                entries
                        .append(resId, new UserExperienceItem(mContext, resId, resPath, desc,
                                priority, values));

                download = false;
            }
        }

        // File work and the download run outside the lock; bOpCode 0, which covers expired or
        // unchanged-with-payload, writes nothing.
        if (bOpCode > 0) {
            writeRecord(bOpCode, resId, resPath, fullPath, desc, priority, values);

            if (bOpCode == 2 || download) {
                // Fetches fullPath into this id's payload path.
                DownloadResReq downloadReq = new DownloadResReq(null, (byte) 0,
                        fullPath, getPath((byte) 2, resId), false, true);

                downloadReq.connect();
            }
        }
    }

    /**
     * 移除无效的特写信息
     * 
     * @param resIdList 有效的资源ID
     */
    public void removeStale(ArrayList resIdList) {
        synchronized (lock) {
            int resId;
            // 倒序遍历，移除记录时不会跳过后续项
            for (int i = entries.size() - 1; i >= 0; i--) {
                resId = entries.keyAt(i);

                // contains compares boxed Integer values, so the list must hold Integer ids to
                // match.
                if (!resIdList.contains(resId)) {
                    removeRecord(resId);
                }
            }
        }
    }
}
