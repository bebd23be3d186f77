/*
 * Keeps four string-keyed tables in memory, each backed by a text file of "key,value" lines:
 * integer versions, integer record counts, times in seconds and namespace times. getInstance
 * builds the single instance under the class lock and loads all four files, first trying to move
 * the versions, records and times files from NotificationCenter.baseDir into the system file
 * folder. release writes every table back and drops the instance. recordVersion merges one
 * CachedResource into the time, version and record tables, while updateSoftTime writes the "soft"
 * time and saves at once. The getters return 0 for keys never loaded or recorded.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class MsgRecordCache {
    /**
     * Set only after a full load succeeds and cleared by release; getInstance and release touch it
     * under the class lock.
     */
    private static MsgRecordCache instance;
    /**
     * Key to highest version seen, as Integer; written back to msgVer.txt.
     */
    private Map versions = new HashMap();
    /**
     * Key to how many times the current highest version has been recorded, as Integer.
     */
    private Map records = new HashMap();
    /**
     * Key to last update time in seconds, not milliseconds, as Long; recordVersion scales it by
     * 1000 before comparing.
     */
    private Map times = new HashMap();
    /**
     * Namespace to a Long read from and written to the ns file; callers only see it as a copy
     * through getNamespaces.
     */
    private Map namespaces = new HashMap();

    private MsgRecordCache() {
    }

    /**
     * Returns true when the new path should be read: the old file is absent, the new file already
     * exists (the old one is then deleted unread), or the rename worked. Returns false, so the
     * caller keeps the old path, on a null path or a failed rename.
     */
    private final boolean migrateFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null) return false;

        boolean success = false;
        File oldFile = new File(oldPath);

        // No old file means nothing to move; the new path is used even if it does not exist yet,
        // and the loader then finds no file and returns.
        if (!oldFile.exists()) return true;

        File newFile = new File(newPath);
        if (newFile.exists() || oldFile.renameTo(newFile)) {
            success = true;
            oldFile.delete();
        }
        return success;
    }

    private void loadAll() throws IOException {
        loadVersions();
        loadRecords();
        loadTimes();
        loadNamespaces();
    }

    static MsgRecordCache getInstance() throws IOException {
        synchronized (MsgRecordCache.class) {
            if (instance == null) {
                // Building and loading under the class lock makes concurrent first calls load
                // once. instance is assigned only after loadAll returns, so an IOException leaves
                // it null and the next call retries the load.
                MsgRecordCache cache = new MsgRecordCache();
                cache.loadAll();
                instance = cache;
            }
            return instance;
        }
    }

    private void loadVersions() throws IOException {
        String oldPath = NotificationCenter.baseDir + "msgVer.txt";
        String newPath = AppState.sysFilePath + AppStrings.filePaths[101]
                + "msgVer.txt";
        // Falls back to reading the old location when the move failed; saveVersions always writes
        // to the new one.
        String path = migrateFile(oldPath, newPath) ? newPath
                : oldPath;

        File file = new File(path);
        if (file.exists() == false || file.canRead() == false) return;

        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;

        while ((line = reader.readLine()) != null) {
            // Splits at the first comma: "abc,12" stores abc=12, while "a,b,3" stores a=0 because
            // "b,3" does not parse. Lines with no comma are skipped, and a later line with the
            // same key replaces an earlier one.
            if (line.indexOf(',') >= 0) {
                String name = line.substring(0, line.indexOf(','));
                int version = 0;
                try {
                    // A bad number stores 0 for that key instead of failing the whole load.
                    version = Integer
                            .parseInt(line.substring(line.indexOf(',') + 1));
                } catch (NumberFormatException ignored) {
                }
                versions.put(name, version);
            }
        }
        reader.close();
    }

    private void loadRecords() throws IOException {
        String oldPath = NotificationCenter.baseDir + "msgRecord.txt";
        String newPath = AppState.sysFilePath + AppStrings.filePaths[101]
                + "msgRecord.txt";
        String path = migrateFile(oldPath, newPath) ? newPath
                : oldPath;

        File file = new File(path);
        if (file.exists() == false || file.canRead() == false) return;

        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;

        while ((line = reader.readLine()) != null) {
            if (line.indexOf(',') >= 0) {
                String name = line.substring(0, line.indexOf(','));
                int version = 0;
                try {
                    version = Integer
                            .parseInt(line.substring(line.indexOf(',') + 1));
                } catch (NumberFormatException ignored) {
                }
                records.put(name, version);
            }
        }
        reader.close();
    }

    private void loadTimes() throws IOException {
        String oldPath = NotificationCenter.baseDir + "msgTime.txt";
        String newPath = AppState.sysFilePath + AppStrings.filePaths[101]
                + "msgTime.txt";
        String path = migrateFile(oldPath, newPath) ? newPath
                : oldPath;

        File file = new File(path);
        if (file.exists() == false || file.canRead() == false) return;

        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;

        while ((line = reader.readLine()) != null) {
            if (line.indexOf(',') >= 0) {
                String name = line.substring(0, line.indexOf(','));
                long timestamp = 0;
                try {
                    timestamp = Long
                            .parseLong(line.substring(line.indexOf(',') + 1));
                } catch (NumberFormatException ignored) {
                }
                times.put(name, timestamp);
            }
        }
        reader.close();
    }

    private void loadNamespaces() throws IOException {
        // Unlike the other three files, the namespace file is read from one fixed path with no
        // migration step.
        File file = new File(AppState.sysFilePath + "ns");
        if (file.exists() == false || file.canRead() == false) return;

        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;

        while ((line = reader.readLine()) != null) {
            if (line.indexOf(',') >= 0) {
                String ns = line.substring(0, line.indexOf(','));
                long time = 0;
                try {
                    time = Long
                            .parseLong(line.substring(line.indexOf(',') + 1));
                } catch (NumberFormatException ignored) {
                }
                namespaces.put(ns, time);
            }
        }
        reader.close();
    }

    private void saveVersions() throws IOException {
        if (versions != null) {
            File file = new File(AppState.sysFilePath
                    + AppStrings.filePaths[101] + "msgVer.txt");
            if (!file.exists()) file.createNewFile();
            // FileWriter truncates the file, so each save rewrites it in full from the map.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            for (Iterator it = versions.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Writes each entry as key,value, the format the matching loader splits at the
                // first comma.
                writer.write((String) entry.getKey() + String.valueOf(',')
                        + entry.getValue());
                writer.newLine();
            }
            writer.close();
        }
    }

    private void saveRecords() throws IOException {
        if (records != null) {
            File file = new File(AppState.sysFilePath
                    + AppStrings.filePaths[101] + "msgRecord.txt");
            if (!file.exists()) file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            for (Iterator it = records.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                writer.write((String) entry.getKey() + String.valueOf(',')
                        + entry.getValue());
                writer.newLine();
            }
            writer.close();
        }
    }

    private void saveTimes() throws IOException {
        if (times != null) {
            File file = new File(AppState.sysFilePath
                    + AppStrings.filePaths[101] + "msgTime.txt");
            if (!file.exists()) file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            for (Iterator it = times.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                writer.write((String) entry.getKey() + String.valueOf(',')
                        + entry.getValue());
                writer.newLine();
            }
            writer.close();
        }
    }

    private void saveNamespaces() throws IOException {
        if (namespaces != null) {
            File file = new File(AppState.sysFilePath + "ns");
            if (!file.exists()) file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                writer.write((String) entry.getKey() + String.valueOf(',')
                        + entry.getValue());
                writer.newLine();
            }
            writer.close();
        }
    }

    static void release() throws IOException {
        synchronized (MsgRecordCache.class) {
            // If save throws, the exception leaves before instance is cleared, so the cached
            // instance stays in place.
            if (instance != null) instance.save();
            instance = null;
        }
    }

    private void save() throws IOException {
        saveVersions();
        saveRecords();
        saveTimes();
        saveNamespaces();
    }

    public int getVersion(String rid) {
        return versions.containsKey(rid)
                ? ((Integer) versions.get(rid)).intValue()
                : 0;
    }

    public int getRecord(String rid) {
        return records.containsKey(rid)
                ? ((Integer) records.get(rid)).intValue()
                : 0;
    }

    public long getTime(String rid) {
        // The value is in seconds as stored, not milliseconds.
        return times.containsKey(rid)
                ? ((Long) times.get(rid)).longValue()
                : 0;
    }

    public void updateSoftTime(long timePrompt) throws IOException {
        // Converts milliseconds to seconds by integer division, e.g. 1500 becomes 1, to match the
        // unit of the times table.
        times.put("soft", timePrompt / 1000);
        // Writes all four tables, not just the times file.
        save();
    }

    public void recordVersion(CachedResource cache) {
        // Stored seconds are scaled to milliseconds to compare with cache.updateTime; e.g. stored
        // 100 gives 100000, and an updateTime of 101500 replaces it with 101.
        long lastTime = times.containsKey(cache.name)
                ? (long) ((Long) times.get(cache.name)).longValue() * 1000
                : 0;
        if (cache.updateTime > lastTime)
            times.put(cache.name, cache.updateTime / 1000);

        // version keeps the previous highest value and is not refreshed after the put, so the
        // record logic below compares against the old value.
        int version = versions.containsKey(cache.name)
                ? ((Integer) versions.get(cache.name)).intValue()
                : 0;
        if (cache.version > version)
            versions.put(cache.name, cache.version);

        int record = records.containsKey(cache.name)
                ? ((Integer) records.get(cache.name)).intValue()
                : 0;
        // Counts repeats of the same version and restarts at 1 when a higher one arrives: stored
        // version 3 with record 2 becomes record 3 for version 3, record 1 for version 4, and
        // stays 2 for version 2. An unknown key reported with version 0 gets record 1.
        if (cache.version == version) {
            record += 1;
        } else if (cache.version > version) {
            record = 1;
        }
        records.put(cache.name, record);
    }

    public Map getNamespaces() {
        // Returns a shallow copy, so callers can change the map without altering the cached table.
        return new HashMap(namespaces);
    }
}
