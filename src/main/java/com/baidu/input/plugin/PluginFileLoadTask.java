/*
 * Task for the manager's single-thread executor that installs a plugin shipped inside a zip:
 * ApkEntryFinder extracts the embedded archive to a file, installPlugin installs it,
 * ZipEntryFileResolver unpacks the remaining entries for that package, and the extracted archive
 * is then deleted.
 */
package com.baidu.input.plugin;

import com.baidu.ZipHelper;
import com.baidu.plugin.PluginInfo;

import java.io.File;

final class PluginFileLoadTask extends PluginTask {
    final PluginManager manager;
    private String filePath;

    public PluginFileLoadTask(PluginManager manager, String path) {
        super(manager, 1);
        this.manager = manager;
        filePath = path;
    }

    @Override
    public Object call() {
        return loadPluginFile();
    }

    public ExtendedPluginInfo loadPluginFile() {
        ExtendedPluginInfo pluginInfo = null;
        if (filePath != null) {
            File file = new File(filePath);
            ApkEntryFinder entryFinder = new ApkEntryFinder();
            ZipHelper.extract(file, entryFinder);
            if (entryFinder.getApkFile() != null) {
                PluginInfo info = manager.installPlugin(entryFinder
                        .getApkFile().getAbsolutePath());
                if (info != null) {
                    ZipHelper.extract(file, new ZipEntryFileResolver(
                            info.packageName));
                }
                // The extracted archive is deleted whether or not the install worked.
                entryFinder.getApkFile().delete();
                // A failed install gives null through getPlugin; real APKs are wrapped directly.
                if (info == null || !info.realApk) {
                    pluginInfo = manager.getPlugin(info);
                } else {
                    pluginInfo = new ExtendedPluginInfo(info);
                }
            }
        }
        return pluginInfo;
    }
}
