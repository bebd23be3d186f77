/*
 * Keeps the index of installed plugins, installs and uninstalls plugin archives, and launches
 * plugins either directly or through a bound plugin service. The index maps package names to
 * PluginInfo, is written to the private file plugin_index after each change, and is pruned against
 * the archive directory whenever that directory's modification time differs from the one saved in
 * preferences. Parsed ExtendedPluginInfo objects are cached per package and evicted when files
 * change, and blocking loads run as tasks on one worker thread. Launches go through
 * launchWithIntent, which holds a pending intent until the service is bound and onServiceConnected
 * starts it.
 */
package com.baidu.input.plugin;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.plugin.IPluginManager;
import com.baidu.plugin.PluginInfo;
import com.baidu.plugin.PluginManagerService;
import com.baidu.plugin.PluginManagerStub;
import com.baidu.FileHelper;
import com.baidu.PluginLoader;
import com.baidu.ZipHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PluginManager implements ServiceConnection {
    /**
     * Stays null while construction fails, so getInstance retries on the next call.
     */
    private static PluginManager sInstance = null;
    /**
     * Archive directory: installPlugin copies versioned jars here, refreshIndex and
     * loadInstalledPlugins scan it, and isDirChanged tracks its modification time.
     */
    private static final String apksDir = Environment
            .getExternalStorageDirectory().getPath()
            + "/baidu/ime/plugins/apks";
    /**
     * An empty .nomedia file keeps the Android media scanner out of the plugin folders.
     */
    private static final String noMediaPath = Environment
            .getExternalStorageDirectory().getPath()
            + "/baidu/ime/plugins/.nomedia";
    static final String tempDir = Environment.getExternalStorageDirectory()
            .getPath() + "/baidu/ime/temp";
    /**
     * Root of per-package resource folders; getPlugin parses pluginsDir/<package> and
     * installLifenotePlugin writes there.
     */
    static final String pluginsDir = Environment
            .getExternalStorageDirectory().getPath() + "/baidu/ime/plugins";
    public static String lifenotePackage = "com.baidu.lifenote";
    public static String lifenoteDescriptionPath = "life/description";
    public static String lifenoteMenuIconPath = "life/menu_icon.png";

    private StateListener listener;
    /**
     * Application context taken in the constructor; because it is not an Activity, activities
     * started from it need FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context mContext;
    /**
     * One worker thread, so tasks from submitTask run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Package name to parsed ExtendedPluginInfo, filled by getPlugin and evicted when a package's
     * files are replaced or removed.
     */
    private final HashMap pluginCache = new HashMap();
    /**
     * Guards structural changes to pluginIndex; the index file is written after the lock is
     * released.
     */
    private final Object indexLock = new Object();
    private PluginPackageMap pluginIndex;
    /**
     * Real APK archives found in the apk directory; null until first needed.
     */
    private ArrayList availablePlugins;
    private File pluginDirFile;
    private IPluginManager remoteService;
    /**
     * Launch waiting for the service; cleared only once startPendingIntent has submitted it.
     */
    private Intent pendingIntent;
    /**
     * Lets sendStatOnce fire once per bind cycle; dismissProgress resets it.
     */
    public static boolean statSent = false;

    /**
     * Creates the apk directory and throws if it is still not a directory, then loads plugin_index
     * and repairs it: real APK entries whose package is no longer installed are dropped, and
     * non-APK entries still stored under a .apk name are renamed on disk to .jar. The index file
     * is rewritten only when a rename succeeded.
     */
    private PluginManager(Context context) {
        mContext = context.getApplicationContext();
        File pluginDir = new File(apksDir);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        if (!pluginDir.isDirectory()) {
            throw new RuntimeException(
                    "Couldn't create directory for plugin management: "
                            + pluginDir);
        }
        // Saving the time now keeps a just-created directory from counting as changed.
        saveDirTimestamp();

        File indexFile = context.getFileStreamPath("plugin_index");
        // An index path that exists but is unreadable or not a regular file aborts construction
        // instead of being overwritten.
        if (indexFile.exists()
                && (!indexFile.canRead() || !indexFile.isFile())) {
            throw new RuntimeException(
                    "Couldn't read index file for plugin management: "
                            + indexFile);
        }
        pluginIndex = new PluginPackageMap();
        pluginDirFile = pluginDir;
        if (indexFile.exists()) {
            pluginIndex.loadPackages(indexFile);

            boolean indexChanged = false;
            Iterator iterator = pluginIndex.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                PluginInfo value = (PluginInfo) entry.getValue();
                // Iterator.remove is needed because the entry set is modified during the walk.
                if (value.realApk
                        && !this.isInstalled((String) entry.getKey())) {
                    iterator.remove();
                } else if (!value.realApk
                        && value.apkPath != null) {
                    String path = value.apkPath;
                    // Example: an entry at pkg-2.apk is renamed to pkg-2.jar and its apkPath
                    // updated; a failed rename leaves the entry unchanged.
                    if (path.endsWith(".apk")) {
                        File apk = new File(path);
                        String jar = path.replace(".apk", ".jar");
                        boolean result = apk.renameTo(new File(jar));
                        if (result) {
                            indexChanged = true;
                            value.apkPath = jar;
                        }
                    }
                }
            }
            if (indexChanged) {
                pluginIndex.savePackages(mContext
                        .getFileStreamPath("plugin_index"));
            }
        }
        ensureNoMediaFile();
        ensurePluginDir();
    }

    /**
     * Returns the cached info for the item's package, parsing pluginsDir/<package> on first use; a
     * null item gives null. The cache is keyed only by package name, so code that changes a
     * plugin's files removes the entry first to force a new parse.
     */
    final ExtendedPluginInfo getPlugin(PluginInfo item) {
        if (item == null) {
            return null;
        }
        ExtendedPluginInfo info2 = (ExtendedPluginInfo) pluginCache
                .get(item.packageName);
        if (info2 == null) {
            File pluginDir = new File(pluginsDir, item.packageName);
            info2 = ExtendedPluginInfo.parse(item, pluginDir);
            pluginCache.put(item.packageName, info2);
        }
        return info2;
    }

    private Future submitTask(PluginTask task) {
        return executor.submit(task);
    }

    /**
     * Derives the next versioned jar number from the old entry's path. Only paths inside the apk
     * directory ending in .jar count: the text between the last '-' and .jar is parsed and
     * incremented, so com.example.x-3.jar gives 4. Anything else, including a suffix that is not a
     * number, yields 1.
     */
    private final int getNextVersion(PluginInfo old) {
        int version = 1;
        if (old != null
                && old.apkPath != null
                && old.apkPath.startsWith(pluginDirFile
                        .getAbsolutePath())
                && old.apkPath.endsWith(".jar")) {
            if (old.apkPath.lastIndexOf('-') >= 0) {
                try {
                    version = Integer.parseInt(old.apkPath
                            .substring(old.apkPath.lastIndexOf("-") + 1,
                                    old.apkPath.indexOf(".jar"))) + 1;
                } catch (Exception e) {
                }

            }
        }
        return version;
    }

    /**
     * An unknown package makes getPackageInfo throw NameNotFoundException, which is logged and
     * gives false; a null name also gives false.
     */
    private final boolean isInstalled(String pluginPackage) {
        boolean result = false;
        if (pluginPackage != null) {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(pluginPackage, 16385);
                if (packageInfo != null) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * True only when the intent's package is indexed as a real APK; runPlugin starts those with
     * startActivity, so they need no bound service. A null intent gives false, but a non-null one
     * must carry a component, which is dereferenced unchecked.
     */
    private final boolean isInternalPlugin(Intent value) {
        boolean result = false;
        if (value != null) {
            String packageName = value.getComponent().getPackageName();
            PluginInfo result2 = (PluginInfo) pluginIndex
                    .get(packageName);
            result = result2 == null ? false : result2.realApk;
        }
        return result;
    }

    /**
     * Repeated bind attempts send the action only once until dismissProgress clears statSent.
     */
    private final void sendStatOnce() {
        if (!statSent) {
            statSent = true;
            ImeIntentFactory.launchAction(mContext, (byte) 51, null);
        }
    }

    /**
     * Returns null without external storage, since every plugin directory lives there. Otherwise
     * the manager is built on the first call after AppState.appContext is set; if the constructor
     * throws, null is returned and construction is retried next time.
     */
    public static PluginManager getInstance() {
        if (AppState.hasSDcard) {
            if (AppState.appContext != null && sInstance == null) {
                try {
                    sInstance = new PluginManager(AppState.appContext);
                } catch (Exception e) {
                    sInstance = null;
                }
            }
            return sInstance;
        }
        return null;
    }

    public static int getEngineVersion() {
        return PluginLoader.getVersionCode();
    }

    /**
     * Acts only when the directory time differs from the saved one: the available list is rebuilt,
     * then either the missing directory is recreated and the index emptied, since its archives are
     * gone, or refreshIndex prunes entries without an archive. Returns false only when the
     * directory is missing and cannot be created.
     */
    private final boolean ensurePluginDir() {
        if (isDirChanged()) {
            loadInstalledPlugins();
            File apkDir = new File(apksDir);
            if (!apkDir.exists()) {
                if (apkDir.mkdirs()) {
                    synchronized (indexLock) {
                        // After clearing, the empty index and the new directory time are stored so
                        // the next check sees no change.
                        pluginIndex.clear();
                    }
                    pluginIndex.savePackages(mContext
                            .getFileStreamPath("plugin_index"));
                    saveDirTimestamp();
                } else {
                    return false;
                }
            } else {
                refreshIndex();
            }
        }
        return true;
    }

    /**
     * Changed means missing, or a lastModified different from the value saved by saveDirTimestamp.
     */
    private final boolean isDirChanged() {
        File apkDir = new File(apksDir);
        return !apkDir.exists()
                || apkDir.lastModified() != AppState.prefs
                        .toLong((short) 2486);
    }

    /**
     * Called after every change the manager makes to the directory or index, so its own copies and
     * deletions are not later taken for outside changes; nothing is stored when the directory is
     * missing.
     */
    private final void saveDirTimestamp() {
        File apkDir = new File(apksDir);
        if (apkDir.exists()) {
            AppState.prefs.toBytes((short) 2486,
                    apkDir.lastModified());
        }
    }

    /**
     * Drops index entries whose package has no .apk or .jar archive in the apk directory, saves
     * the index and directory time, and returns the remaining entry count, or 0 when the directory
     * is unusable.
     */
    private final int refreshIndex() {
        int value = 0;
        File apkDir = new File(apksDir);
        if (apkDir.exists() && apkDir.isDirectory()) {
            File lists[] = apkDir.listFiles();
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo;
            ArrayList indexPkgs = new ArrayList();
            for (int i = 0; i < lists.length; i++) {
                String name = lists[i].getName();
                if (name.endsWith(".apk") || name.endsWith(".jar")) {
                    packageInfo = pm.getPackageArchiveInfo(
                            lists[i].getAbsolutePath(), 0);
                    if (packageInfo != null
                            && !indexPkgs.contains(packageInfo.packageName)) {
                        indexPkgs.add(packageInfo.packageName);
                    }
                }
            }
            // With an empty index nothing is pruned or written; only the time is saved.
            if (pluginIndex.size() > 0) {
                // The list ends as the symmetric difference of archive and index packages;
                // removing those names deletes only index entries without an archive. Example:
                // archives A, B and index B, C turn the list from [A, B] into [A, C]; removing A
                // does nothing and C is dropped, leaving B.
                for (Map.Entry entry : (Set<Map.Entry>) pluginIndex
                        .entrySet()) {
                    String key = (String) entry.getKey();
                    if (indexPkgs.contains(key)) {
                        indexPkgs.remove(entry.getKey());
                    } else {
                        indexPkgs.add(key);
                    }
                }
                synchronized (indexLock) {
                    for (String name : (ArrayList<String>) indexPkgs) {
                        pluginIndex.remove(name);
                    }
                }
                pluginIndex.savePackages(mContext
                        .getFileStreamPath("plugin_index"));
            }
            saveDirTimestamp();
            value = pluginIndex.size();
        }
        return value;
    }

    /**
     * Ends a bind cycle: resets statSent so the next bind sends the action again, and closes the
     * shared progress dialog if it is showing.
     */
    private final void dismissProgress() {
        statSent = false;
        if (AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
            AppState.alertDialog.dismiss();
        }
    }

    /**
     * Rebuilds the list by parsing every file in the apk directory and keeping real APKs only,
     * skipping entries PluginInfo.equals finds already present; a missing directory leaves the
     * list empty, not null.
     */
    private final void loadInstalledPlugins() {
        File apkDir = new File(apksDir);
        availablePlugins = new ArrayList();
        if (apkDir.exists() && apkDir.isDirectory()) {
            File files[] = apkDir.listFiles();
            for (File file : files) {
                PluginInfo value = PluginInfo
                        .parseArchive(mContext, file.getAbsolutePath());
                if (value != null && value.realApk
                        && !availablePlugins.contains(value)) {
                    availablePlugins.add(value);
                }
            }
        }
    }

    /**
     * Submits the launch only when it can run now, as a real APK or with a live service. The field
     * is cleared after a successful submit, so a rejected submission stays pending.
     */
    private final void startPendingIntent() {
        if (pendingIntent != null
                && (isInternalPlugin(pendingIntent) || isServiceBound())) {
            try {
                submitTask(new IntentLoadTask(this, pendingIntent));
                pendingIntent = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Adds or replaces the entry, writes plugin_index, and saves the directory time so the archive
     * installPlugin just copied is not seen as an outside change. Null does nothing.
     */
    public final void registerPlugin(PluginInfo pluginInfo) {
        if (pluginInfo != null) {
            synchronized (indexLock) {
                pluginIndex.put(pluginInfo.packageName,
                        pluginInfo);
            }
            pluginIndex.savePackages(mContext
                    .getFileStreamPath("plugin_index"));
            saveDirTimestamp();
        }
    }

    /**
     * Folder and file creation failures are only logged.
     */
    public final void ensureNoMediaFile() {
        File noMedia = new File(noMediaPath);
        if (!noMedia.exists()) {
            File pluginDir = new File(pluginsDir);
            if (!pluginDir.exists()) {
                pluginDir.mkdirs();
            }
            if (pluginDir.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reconciles the directory, then requires that the package be indexed and parse through
     * getPlugin; an empty index gives false without parsing.
     */
    public final boolean hasPlugin(String name) {
        if (ensurePluginDir() && pluginIndex != null && pluginIndex.size() > 0) {
            return (getPluginByName(name) != null);
        }
        return false;
    }

    public final ExtendedPluginInfo getPluginByName(String name) {
        return getPlugin((PluginInfo) pluginIndex.get(name));
    }

    /**
     * Returns the first real APK archive for this package whose versionCode beats the indexed one,
     * or any match when the package is not indexed; null if none qualifies. The first match wins,
     * not the highest: with index version 5 and archives 4, 7, 6 in list order, 4 is skipped and 7
     * returned.
     */
    public final PluginInfo findLatestPlugin(String name) {
        PluginInfo latest = null;
        if (availablePlugins == null || isDirChanged()) {
            loadInstalledPlugins();
        }
        PluginInfo old = (PluginInfo) pluginIndex
                .get(name);
        for (PluginInfo value : (ArrayList<PluginInfo>) availablePlugins) {
            if (value.packageName.equals(name)
                    && (old == null || old.versionCode < value.versionCode)) {
                latest = value;
                break;
            }
        }
        return latest;
    }

    /**
     * Runs a PluginFileLoadTask on the worker thread and blocks until it ends; interruption or a
     * task exception is logged and gives null. With one worker thread, calling this from a task
     * already on the executor would make it wait on itself.
     */
    public final ExtendedPluginInfo loadPluginFromFile(String path) {
        ExtendedPluginInfo info = null;
        try {
            info = (ExtendedPluginInfo) submitTask(new PluginFileLoadTask(this, path))
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public final void openPluginApk(String name) {
        Intent intent = createInstallIntent(name);
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * VIEW intent on the newer archive with the package-archive MIME type, which the system
     * installer handles; null when findLatestPlugin finds nothing.
     */
    public final Intent createInstallIntent(String name) {
        Intent intent = null;
        PluginInfo latest = findLatestPlugin(name);
        if (latest != null) {
            intent = new Intent("android.intent.action.VIEW");
            Uri data = Uri.fromFile(new File(latest.apkPath));
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(data, type);
            // Needed because mContext is the application context.
            intent.addFlags(268435456); // Intent.FLAG_ACTIVITY_NEW_TASK
            return intent;
        }
        return intent;
    }

    public final void startPluginActivity(String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, "");
        launchWithIntent(intent);
    }

    /**
     * Same blocking pattern and null-on-failure rule as loadPluginFromFile, with a
     * PackageLoadTask.
     */
    public final ExtendedPluginInfo loadPluginByPackage(String name) {
        ExtendedPluginInfo info = null;
        try {
            info = (ExtendedPluginInfo) submitTask(new PackageLoadTask(this, name))
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @SuppressLint("InlinedApi")
    public PluginInfo installPlugin(String apkPath) {
        PluginInfo info = PluginInfo.parseArchive(
                mContext, apkPath);
        if (info != null && info.packageName != null) {
            PluginInfo old = (PluginInfo) pluginIndex.get(info.packageName);
            int versionCode = getNextVersion(old);
            File pluginDir = new File(pluginDirFile, info.packageName + "-"
                    + versionCode + ".jar");
            pluginDir.getParentFile().mkdirs();
            boolean result = FileHelper.copy(new File(apkPath), pluginDir);
            if (result) {
                try {
                    // Replacing a plugin: the service unloads the running copy before the old file
                    // and cached info are removed.
                    if (old != null) {
                        if (remoteService != null) {
                            remoteService.unloadPlugin(old.packageName);
                        }
                        new File(old.apkPath).delete();
                        pluginCache.remove(old.packageName);
                    }
                    info = PluginInfo.parseArchive(
                            mContext, pluginDir.getAbsolutePath());
                    File dir = new File(com.baidu.megapp.install.ApkInstaller
                            .getDataRoot(mContext),
                            info.packageName);
                    // A failed mkdirs is accepted when the folder exists anyway.
                    if (!dir.exists()) {
                        if (!dir.mkdirs() && !dir.isDirectory()) {
                            return null;
                        }
                    }
                    if (!info.realApk) {
                        File libDir = new File(dir, "lib");
                        if (!libDir.exists()) {
                            if (!libDir.mkdirs() && !libDir.isDirectory()) {
                                return null;
                            }
                        }
                        // Extracts libraries for the primary ABI into lib; if none match, tries
                        // the secondary ABI, whose Build field exists only from API level 8.
                        int count = ZipHelper.extract(pluginDir,
                                new NativeLibExtractor(Build.CPU_ABI, libDir));
                        if (count <= 0) {
                            if (Build.VERSION.SDK_INT >= 8) {
                                ZipHelper.extract(pluginDir,
                                        new NativeLibExtractor(Build.CPU_ABI2,
                                                libDir));
                            }
                        }
                    } else {
                        // An unbuilt list gets a full scan that finds the new file; an existing
                        // one gets the entry appended.
                        if (availablePlugins == null) {
                            loadInstalledPlugins();
                        } else {
                            availablePlugins.add(info);
                        }
                        return info;
                    }
                } catch (Exception e) {
                    // Any failure removes the package from the index entirely and saves that.
                    e.printStackTrace();
                    synchronized (indexLock) {
                        pluginIndex.remove(info.packageName);
                    }
                    pluginIndex.savePackages(mContext
                            .getFileStreamPath("plugin_index"));
                    saveDirTimestamp();
                    info = null;
                }
                if (info != null) {
                    registerPlugin(info);
                }
            } else {
                info = null;
            }
        } else {
            info = null;
        }
        return info;
    }

    /**
     * Only indexed real APKs that parse through getPlugin are preloaded, and the call blocks until
     * the load task ends.
     */
    public final void preloadPlugin(String name) {
        ExtendedPluginInfo pluginInfo = getPluginByName(name);
        if (pluginInfo != null && pluginInfo.realApk
                && PluginManager.getInstance() != null) {
            PluginManager.getInstance().loadPluginByPackage(name);
        }
    }

    /**
     * Notifies the plugin if it subscribed to uninstall, unloads it from the service, deletes its
     * archive, drops it from index, cache and available list, then saves. Returns the removed
     * entry, or null with nothing changed when the name is not indexed.
     */
    public PluginInfo uninstallPlugin(String name) {
        PluginInfo info = (PluginInfo) pluginIndex
                .get(name);

        if (info != null) {
            // The '|'-separated list is trimmed per token and compared ignoring case, so 'install
            // | Uninstall' matches on its second token; a single space means no events.
            if (info.inputCallback != null && !info.inputCallback.equals(" ")) {
                String events[] = info.inputCallback.split("\\|");
                for (String event : events) {
                    event = event.trim();
                    if (event.equalsIgnoreCase("uninstall")) {
                        PluginLoader.notifyUninstall(mContext, name, event);
                        System.gc();
                        break;
                    }
                }
            }
            if (remoteService != null) {
                try {
                    remoteService.unloadPlugin(name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (info.apkPath != null) {
                new File(info.apkPath).delete();
            }
            synchronized (indexLock) {
                pluginIndex.remove(name);
                pluginCache.remove(name);

                int size = availablePlugins == null ? 0 : availablePlugins
                        .size();
                if (size > 0) {
                    // The break right after remove keeps the iterator from advancing over the
                    // changed list.
                    for (PluginInfo value : (ArrayList<PluginInfo>) availablePlugins) {
                        if (value.packageName.equals(name)) {
                            availablePlugins.remove(value);
                            break;
                        }
                    }
                }
            }
            pluginIndex.savePackages(mContext
                    .getFileStreamPath("plugin_index"));
            saveDirTimestamp();
        }
        return info;
    }

    /**
     * Null when the package is not installed.
     */
    public final PluginInfo getInstalledPluginInfo(String name) {
        PackageInfo pinfo = null;
        PluginInfo info = null;
        try {
            pinfo = AppState.appContext.getPackageManager().getPackageInfo(
                    name, 16513);
            info = PluginInfo.fromPackageInfo(pinfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Only lifenotePackage is accepted: its description and menu icon are loaded through
     * SysFileManager and written into pluginsDir/<package>, where getPlugin's parse reads them.
     * The cache entry is removed before registering so getPlugin parses the new files. Other
     * packages give false.
     */
    public final boolean installLifenotePlugin(PluginInfo info) {
        if (info != null) {
            String packageName = info.packageName;
            if (lifenotePackage.equals(info.packageName)) {
                File dir = new File(pluginsDir, packageName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                byte desc[] = SysFileManager.load(mContext,
                        lifenoteDescriptionPath);
                SysFileManager.save(pluginsDir + File.separator + packageName
                        + File.separator + "description", desc);
                byte icon[] = SysFileManager.load(mContext,
                        lifenoteMenuIconPath);
                SysFileManager.save(pluginsDir + File.separator + packageName
                        + File.separator + "menu_icon.png", icon);
                pluginCache.remove(packageName);
                registerPlugin(info);
                getPlugin(info);
                return true;
            }
        }
        return false;
    }

    /**
     * The intent becomes the pending launch and the service is told to quit its current plugin. A
     * real APK or live service means an immediate submit; otherwise binding starts and
     * onServiceConnected submits. Another call before binding completes replaces the pending
     * intent.
     */
    public final void launchWithIntent(Intent intent) {
        pendingIntent = intent;
        notifyRemoteService();

        if (isInternalPlugin(pendingIntent) || isServiceBound()) {
            startPendingIntent();
        } else {
            bindPluginService();
        }
    }

    /**
     * The origin tag is read by runPlugin and passed to resolveIntent; the other launchFrom
     * methods differ only in its value. A null intent is passed on untagged.
     */
    public final void launchFromLogo(Intent intent) {
        if (intent != null) {
            intent.putExtra("input_plugin_start_arg", "input_plugin_from_logo");
        }
        launchWithIntent(intent);
    }

    public final void launchFromFloat(Intent intent) {
        if (intent != null) {
            intent.putExtra("input_plugin_start_arg", "input_plugin_from_float");
        }
        launchWithIntent(intent);
    }

    public final void launchFromStore(Intent intent) {
        if (intent != null) {
            intent.putExtra("input_plugin_start_arg", "input_plugin_from_store");
        }
        launchWithIntent(intent);
    }

    public final void launchFromSoftview(Intent intent) {
        if (intent != null) {
            intent.putExtra("input_plugin_start_arg",
                    "input_plugin_from_softview");
        }
        launchWithIntent(intent);
    }

    public final void launchFromHome(Intent intent) {
        if (intent != null) {
            intent.putExtra("input_plugin_start_arg", "input_plugin_from_home");
        }
        launchWithIntent(intent);
    }

    /**
     * A dead binder is forgotten, so callers bind again instead of calling a dead proxy.
     */
    public boolean isServiceBound() {
        if (this.remoteService == null
                || !this.remoteService.asBinder().pingBinder()) {
            this.remoteService = null;
        }
        return (this.remoteService != null);
    }

    /**
     * Starts an indexed plugin: real APKs via startActivity, others through the service with the
     * archive path. Returns the info on launch; null when the apk directory is missing, the intent
     * has no component, the package is not indexed, a non-APK plugin lacks a service or
     * compatibility, or the service call fails. The finally block notifies the listener on every
     * path, including early returns and exceptions from startActivity.
     */
    public PluginInfo runPlugin(Intent intent) {
        // Only a launch handed to the remote service is reported as success.
        boolean launched = false;
        try {
            if (!new File(apksDir).exists()) {
                return null;
            } else if (intent != null && intent.getComponent() != null) {
                String packageName = intent.getComponent().getPackageName();
                PluginInfo info = (PluginInfo) pluginIndex
                        .get(packageName);
                if (info != null
                        && (remoteService != null || info.realApk)) {
                    if (info.realApk || info.isCompatible()) {
                        Intent internalIntent = info.resolveIntent(
                                intent,
                                intent.getStringExtra("input_plugin_start_arg"));

                        try {
                            if (info.realApk) {
                                mContext.startActivity(internalIntent);
                            } else {
                                internalIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                remoteService.launchPlugin(internalIntent, info.apkPath);
                                launched = true;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            return null;
                        }
                        return info;

                    }
                }

            }
        } finally {
            if (listener != null) {
                listener.onChanged(3, launched);
            }
        }
        return null;
    }

    /**
     * With fromPlugin the newer archive in the apk directory is used, and nothing happens without
     * one; otherwise only a real APK entry is refreshed from the installed package, keeping the
     * old entry if it is no longer installed. The result is indexed and looked up through
     * getPlugin, which parses only when no cache entry exists.
     */
    public final void refreshPlugin(String pluginName, boolean fromPlugin) {
        PluginInfo info = null;
        if (fromPlugin) {
            info = findLatestPlugin(pluginName);
        } else if (pluginIndex != null) {
            PluginInfo old = (PluginInfo) pluginIndex
                    .get(pluginName);

            if (old != null && old.realApk) {
                PackageInfo pinfo;
                try {
                    pinfo = AppState.appContext.getPackageManager()
                            .getPackageInfo(
                                    pluginName,
                                    16513);
                    info = PluginInfo.fromPackageInfo(pinfo);
                    if (info != null) {
                        pluginCache.remove(info.packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    info = old;
                    e.printStackTrace();
                }
            }
        }
        if (info != null) {
            registerPlugin(info);
            getPlugin(info);
        }
    }

    /**
     * Wraps the binder, submits the launch that caused the bind, and ends the bind cycle.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        remoteService = PluginManagerStub.asInterface(service);
        startPendingIntent();
        dismissProgress();
    }

    /**
     * Drops proxy and binding; a waiting launch triggers a new bind, otherwise the cycle ends.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        remoteService = null;
        mContext.unbindService(this);
        if (pendingIntent != null) {
            bindPluginService();
        } else {
            dismissProgress();
        }
    }

    /**
     * Passes the apk directory to the service and creates it if needed; the result arrives in
     * onServiceConnected.
     */
    public final void bindPluginService() {
        sendStatOnce();
        Intent intent = new Intent(mContext, PluginManagerService.class);
        intent.putExtra("_PLUGIN_dir_path_", apksDir);
        mContext.bindService(intent, this,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns indexed plugins that parse, oldest installTime first; failures are skipped and the
     * array compacted, so three entries with one failing give two. Null, not an empty array, when
     * the directory check fails or the index is empty.
     */
    public final ExtendedPluginInfo[] getAllPlugins() {
        if (ensurePluginDir()) {
            if (pluginIndex != null && pluginIndex.size() > 0) {
                PluginInfo[] pkgs = (PluginInfo[]) pluginIndex
                        .values().toArray(new PluginInfo[0]);
                if (pkgs == null) {
                    return null;
                }
                Arrays.sort(pkgs, new PluginComparator(this));
                ExtendedPluginInfo[] result = new ExtendedPluginInfo[pkgs.length];
                int size = 0;
                for (int i = 0; i < pkgs.length; i++) {
                    ExtendedPluginInfo avour_value = getPlugin(pkgs[i]);
                    if (avour_value != null) {
                        result[size++] = avour_value;
                    }
                }
                ExtendedPluginInfo[] values = new ExtendedPluginInfo[size];
                for (int i = 0; i < size; i++) {
                    values[i] = result[i];
                }
                return values;
            }
        }
        return null;
    }

    /**
     * A failed quit is only logged; remoteService is left set.
     */
    public final void notifyRemoteService() {
        if (remoteService != null) {
            try {
                remoteService.quit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
