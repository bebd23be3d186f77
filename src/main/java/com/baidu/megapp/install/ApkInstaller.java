package com.baidu.megapp.install;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where installed plugins live: the plugin files in the plugin directory on external storage,
 * named "<package>-<n>.jar" with n counting the installs, and each plugin's private data (its
 * dex output and native libraries) in the app's data.
 */
public class ApkInstaller {

    /**
     * Fixed once, at class load, from the external storage root.
     */
    private static final String apksDir = Environment.getExternalStorageDirectory().getPath()
            + "/baidu/ime/plugins/apks";

    public static File getDataRoot(Context context) {
        // getDir creates the directory on first use, named "app_megapp" in the app's data.
        return context.getDir("megapp", Context.MODE_PRIVATE);
    }

    /**
     * The latest install of the package, or a file that does not exist when there is none.
     */
    public static File getInstalledApkFile(Context context, String packageName) {
        // Returned when no numbered install is found, whether or not it exists.
        File latest = new File(apksDir, packageName + ".jar");
        // Starting at 0 means only numbers of 1 or more win. pkg-2.jar and pkg-10.jar give
        // pkg-10.jar, as numbers are compared, not names.
        int latestVersion = 0;
        // null when the directory is missing or unreadable; the unnumbered file is then returned.
        File[] files = new File(apksDir).listFiles();
        if (files != null) {
            String prefix = packageName + "-";
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith(prefix) && name.endsWith(".jar")) {
                    try {
                        int version = Integer.parseInt(name.substring(prefix.length(),
                                name.length() - ".jar".length()));
                        if (version > latestVersion) {
                            latestVersion = version;
                            latest = file;
                        }
                    } catch (NumberFormatException e) {
                        // another package whose name starts with this one
                    }
                }
            }
        }
        return latest;
    }
}
