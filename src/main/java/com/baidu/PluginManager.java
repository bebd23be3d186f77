/*
 * Connects the input method to the plugin framework: it fills PluginItem records with names, sizes
 * and versions, merges server version lists into them, works out install and update state, and
 * launches plugins. Each plugin's saved files ("description" and "token") sit in a per-package
 * folder under AppStrings.paths[89]; saveDescription writes them, and applyPluginInfo and
 * isTokenMismatch read them back. A launch goes from openPlugin through canStartPlugin to either
 * the kit launcher or startPlugin. startPlugin registers this object as the framework manager's
 * listener, and a start failure recorded in startFailed is later shown by onChanged as a toast on
 * the main thread.
 */
package com.baidu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.network.SimpleDownloadReq;
import com.baidu.input.plugin.InstallState;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginInfo;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input.plugin.StateListener;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that reads plugin metadata and starts plugins. It listens to com.baidu.input.plugin.PluginManager to
 * report start failures.
 */
public class PluginManager implements StateListener {

    /**
     * Lazily created by getInstance, which also calls init, so pluginMenu is set before any caller
     * gets the instance.
     */
    private static PluginManager instance;
    /**
     * Launcher for kit-type plugins; openPlugin sends a package here whenever getTypeOf returns
     * non-zero.
     */
    private PluginKitLauncher pluginMenu;
    /**
     * Shared between startPlugin, which clears it before a launch and sets it when the launch
     * throws, and onChanged, which shows the error toast and clears it again.
     */
    private boolean startFailed;

    /**
     * Scans the running processes for one named after the package plus ":plugin". The result is
     * true only when that process is found with importance 100, Android's foreground level. The
     * loop stops at the first name match, and a null process list gives false.
     */
    private static final boolean isPluginProcessForeground(Context context) {
        boolean isForeground = false;
        ActivityManager amService = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List localList = amService.getRunningAppProcesses();
        if (localList != null) {
            String processName = context.getPackageName() + ":plugin";
            Iterator it = localList.iterator();

            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) it
                        .next();
                if (processName.equals(info.processName)) {
                    if (info.importance == 100) {
                        isForeground = true;
                    }
                    break;
                }
            }
        }

        return isForeground;
    }

    /**
     * Returns arr[index], or null when the array is null or the index is past its end; callers use
     * indexes 0 to 4 for the fields of a built-in entry.
     */
    private String splitField(byte index, String[] arr) {
        String field = null;
        if (arr != null && index < arr.length) {
            field = arr[index];
        }
        return field;
    }

    /**
     * Merges the item's fields into the "application" object of an existing description JSON, or
     * into a new one when orig is null, keeping every other key. Throws JSONException when orig is
     * not valid JSON.
     */
    private String buildDescriptionJson(String orig, PluginItem item) throws JSONException {
        JSONObject origRoot;
        if (orig != null) {
            origRoot = new JSONObject(orig);
        } else {
            origRoot = new JSONObject();
        }
        JSONObject object = origRoot.optJSONObject("application");
        if (object == null) {
            object = new JSONObject();
            origRoot.put("application", object);
        }
        // A size of 0 counts as unknown, so any size already stored in the JSON is kept.
        int size = item.getSize();
        if (size != 0) {
            object.put("size", size);
        }
        String name = item.getDisplayName();
        if (name != null) {
            object.put("name", name);
        }
        String summary = item.getSummary();
        if (summary != null) {
            object.put("summary", summary);
        }
        String detail = item.getDescription();
        if (detail != null) {
            object.put("detail", detail);
        }
        String versionName = item.getVersionName();
        // Version name also skips the empty string, while the other text fields skip only null.
        if (versionName != null && !versionName.equals("")) {
            object.put("version_name", versionName);
        }
        return origRoot.toString();
    }

    /**
     * Refuses a start while the IME is in multimedia editing, while the ":plugin" process is in
     * the foreground, or when the package is com.baidu.lifenote and AppState.userDataDir equals
     * that same name. A null package name passes the last test.
     */
    public static final boolean canStartPlugin(String packageName) {
        return !AppState.imeService.isMmEdit() &&
                !isPluginProcessForeground(AppState.imeService.getApplicationContext()) &&
                (packageName == null || !packageName.equals("com.baidu.lifenote") ||
                        AppState.userDataDir == null ||
                        !AppState.userDataDir.equals("com.baidu.lifenote"));
    }

    /**
     * Fills the item from the built-in resource table and returns true only when a matching entry
     * was found and applied.
     */
    private boolean applyBuildinInfo(PluginItem item) {
        String packageName;
        packageName = null;
        if (item == null || item.getPackageName() == null) {
            return false;
        }

        packageName = item.getPackageName();
        // Only these nine packages can have built-in entries; any other name returns false without
        // reading the resources.
        if (packageName == null ||
                (!packageName.equals("com.baidu.input.plugin.kit.emojidiy") &&
                        !packageName.equals("com.baidu.input.plugin.kit.graffiti") &&
                        !packageName.equals("com.baidu.input.plugin.kit.locate") &&
                        !packageName
                                .equals("com.baidu.input.plugin.kit.offlinevoicerec") &&
                        !packageName.equals("com.baidu.input.plugin.kit.picture") &&
                        !packageName.equals("com.baidu.input.plugin.kit.qrcode") &&
                        !packageName.equals("com.baidu.input.plugin.kit.record") &&
                        !packageName.equals("com.baidu.input.plugin.kit.write") &&
                        !packageName.equals(com.baidu.input.plugin.PluginManager.lifenotePackage))) {
            return false;
        }

        String[] entries = AppState.imeService.getResources()
                .getStringArray(R.array.buildin_plugin);
        for (int i = 0; i < entries.length; ++i) {
            if (entries[i] != null) {
                // Entries are split on single spaces into package, display name, size, version
                // name and description, so each field is one token. For example, "pkg Name 2048
                // 1.0 text" sets size 2048 and version "1.0".
                String[] elements = entries[i].split(" ");
                String s = splitField((byte) 0, elements);
                if (s != null && s.equals(packageName)) {
                    item.setDisplayName(splitField((byte) 1, elements));
                    s = splitField((byte) 2, elements);
                    if (s != null) {
                        int sz = 0;
                        try {
                            // A size that is not a number is stored as 0.
                            sz = Integer.valueOf(s);
                        } catch (NumberFormatException e1) {
                        }
                        item.setSize(sz);
                    }

                    item.setVersionName(splitField((byte) 3, elements));
                    item.setDescription(splitField((byte) 4, elements));
                    // The first entry whose package matches wins, and later entries are not
                    // checked.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the saved description JSON and copies its "application" fields into the item. It
     * succeeds only when name, detail and a non-zero size are all present; summary and version
     * name are optional. Fields set before a missing one stay set even when it returns false, and
     * parse errors give false.
     */
    private boolean applyDescriptionFile(PluginItem item) {
        boolean success = false;
        // Same path that saveDescription writes, so the two calls stay paired.
        String descriptionPath = AppStrings.paths[89] +
                item.getPackageName() + File.separator + "description";
        if (new File(descriptionPath).exists()) {
            byte[] data = SysFileManager.open(descriptionPath, false);
            String description = data != null ? new String(data) : null;
            if (description != null) {
                try {
                    JSONObject root = new JSONObject(description);
                    JSONObject object = null;
                    if (root != null) {
                        object = root.optJSONObject("application");
                    }

                    if (object != null) {
                        description = object.optString("name");
                        // optString returns "" for absent keys, so the empty-string checks, not
                        // the null checks, decide whether a field is applied.
                        if (description != null && !description.equals("")) {
                            item.setDisplayName(description);
                            description = object.optString("summary");
                            if (description != null && !description.equals("")) {
                                item.setSummary(description);
                            }
                            description = object.optString("detail");
                            if (description != null && !description.equals("")) {
                                item.setDescription(description);

                                int size = object.optInt("size");
                                if (size != 0) {
                                    item.setSize(size);
                                    description = object.optString("version_name");
                                    if (description != null && !description.equals("")) {
                                        item.setVersionName(description);
                                    }
                                    success = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return success;
    }

    private void init() {
        this.pluginMenu = new PluginKitLauncher();
    }

    /**
     * Synchronized, so two threads racing on the first call still share one instance.
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Reads the file that saveUpdateFile writes; returns null when it cannot be opened.
     */
    private String readUpdateFile() {
        byte[] data = SysFileManager.open(AppState.sysFilePath
                + "plugin_update", false);
        return data != null ? new String(data) : null;
    }

    /**
     * Hides the floating window, the soft keyboard and the editor, and resets the candidate touch
     * state, so a plugin launched from the logo is not covered by the keyboard UI.
     */
    private void closeInputViews() {
        FloatWindowManager.getInstance(AppState.imeService).hideContent();
        AppState.imeService.hideSoft(true);
        CandidateView.resetTouchState();
        AppState.editor.dismiss();
    }

    /**
     * Fetches the logo into the menu icon path; nothing is requested when either string is null.
     */
    private void updateImageFile(String imageUrl, String localPath) {
        if (imageUrl != null && localPath != null) {
            SimpleDownloadReq imageReq = new SimpleDownloadReq(null, (byte) 0,
                    imageUrl, localPath, false, false);
            imageReq.connect();
        }
    }

    /**
     * Returns false when either argument is null, or when the saved token file exists and its text
     * equals serviceToken exactly. A missing or unreadable file, or different text, gives true.
     */
    public boolean isTokenMismatch(String packageName, String serviceToken) {
        boolean mismatch = false;
        if (packageName != null && serviceToken != null) {
            String fileToken = null;
            String tokenPath = AppStrings.paths[89] +
                    packageName + File.separator + "token";
            if (new File(tokenPath).exists()) {
                byte[] data = SysFileManager.open(tokenPath, false);
                if (data != null) {
                    fileToken = new String(data);
                    if (fileToken.equals(serviceToken)) {
                        return mismatch;
                    }
                }
            }

            mismatch = true;
        }

        return mismatch;
    }

    /**
     * Gives NO_INSTALL when the framework manager or the plugin is absent, or when its versionCode
     * is null. Otherwise it gives INSTALLED_UPDATE only if all four conditions hold, and INSTALLED
     * in every other case.
     */
    public InstallState getInstallState(String packageName,
            int serviceVersion, boolean valid, byte type) {
        InstallState state = InstallState.NO_INSTALL;
        if (com.baidu.input.plugin.PluginManager.getInstance() == null) {
            return state;
        } else {
            ExtendedPluginInfo info = com.baidu.input.plugin.PluginManager.getInstance()
                    .getPluginByName(packageName);
            if (info == null) {
                return state;
            } else {
                Integer versionLocal = info.versionCode;
                if (versionLocal != null) {
                    try {
                        // Example: a local version of 3 and a service version of 5, with a
                        // compatible minimum input version, valid true and a matching
                        // internalVersion, give INSTALLED_UPDATE; a local version of 5 gives
                        // INSTALLED.
                        if (versionLocal.intValue() < serviceVersion
                                && this.isVersionCompatible(info.minInputVersion) && valid
                                && info.internalVersion == type) {
                            state = InstallState.INSTALLED_UPDATE;
                        } else {
                            state = InstallState.INSTALLED;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        return state;
    }

    /**
     * Saves the item's details as the plugin's description JSON and stores serviceToken beside it.
     * It then downloads the logo to the menu icon path. Null arguments do nothing, and any
     * exception ends the call silently.
     */
    public void saveDescription(PluginItem item, String serviceToken) {
        try {
            String descriptionPath;
            if (item != null && item.getPackageName() != null
                    && serviceToken != null) {
                descriptionPath = AppStrings.paths[89] +
                        item.getPackageName() + File.separator + "description";
                String localToken = null;
                if (new File(descriptionPath).exists()) {
                    byte[] newJson = SysFileManager.open(descriptionPath,
                            false);
                    if (newJson != null) {
                        localToken = new String(newJson);
                        // Merges into the existing file so keys this class does not write survive
                        // the save.
                        localToken = this.buildDescriptionJson(localToken, item);
                    }
                } else {
                    localToken = this.buildDescriptionJson(null, item);
                }

                // If the description file exists but cannot be opened, the JSON stays null, so
                // neither the description nor the token is written.
                if (localToken != null) {
                    SysFileManager.save(descriptionPath, localToken.getBytes());
                    SysFileManager.save(AppStrings.paths[89] +
                            item.getPackageName() +
                            File.separator + "token", serviceToken.getBytes());
                }
                // if the plugin dir is not created
                File pluginDir = new File(AppStrings.paths[89]
                        + item.getPackageName());
                if (!pluginDir.exists()) {
                    pluginDir.mkdirs();
                }
                updateImageFile(item.getLogoUrl(), item.getMenuIconPath());
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Starts a plugin by package name. A null callback means START_FROM_DEFAULT, and the callback
     * picks which framework launch method is used.
     */
    public void startPlugin(String packageName, Intent intent,
            LaunchCallback callback) {
        if (callback == null) {
            callback = LaunchCallback.START_FROM_DEFAULT;
        }

        boolean isFromLogo = (callback == LaunchCallback.START_FROM_LOGO);

        // The offline voice plugin is started through IME action 127 rather than the plugin
        // framework, whatever the callback.
        if (packageName != null &&
                packageName.equals("com.baidu.input.plugin.kit.offlinevoicerec")) {
            if (isFromLogo) {
                closeInputViews();
            }
            AppState.imeService.inputController.dispatchAction(127);
        } else if (isFromLogo
                && packageName != null && packageName.equals("com.baidu.input.plugin.kit.emojidiy")) {
            AppState.editor.dismiss();
            // Outside mode 50 it stores the emoji manager's DIY index in pref 1702, then
            // dispatches action 7 and updates. In mode 50 it only refreshes the open EmojiPanel's
            // group.
            if (AppState.imeService.imeSettings.currentMode != 50) {
                AppState.prefs
                        .setData(1702,
                                AppState.emojiManager.findDiyIndex());
                AppState.imeService.inputController.dispatchAction(7);
                AppState.imeService.inputController.update();
            } else if (AppState.imeService.keyboardView.keyboard instanceof EmojiPanel) {
                ((EmojiPanel) AppState.imeService.keyboardView.keyboard).refreshGroup();
            }
        } else if (com.baidu.input.plugin.PluginManager.getInstance() != null && packageName != null) {
            if (isFromLogo) {
                closeInputViews();
            }
            // Cleared before each launch so a failure left from an earlier launch does not trigger
            // the toast again.
            this.startFailed = false;
            try {
                if (AppState.imeService != null) {
                    AppState.imeService.registerMmRec();
                    AppState.imeService.registerDiyRec();
                }
                // Registering this object is what routes framework events to onChanged, where the
                // start error is reported.
                com.baidu.input.plugin.PluginManager.getInstance().setListener(this);
                if (intent == null) {
                    intent = new Intent();
                    // With no intent supplied, one is built that targets the package with an empty
                    // class name.
                    intent.setClassName(packageName, "");
                }

                switch (callback) {
                    case START_FROM_STORE:
                        com.baidu.input.plugin.PluginManager.getInstance().launchFromStore(intent);
                        break;
                    case START_FROM_FLOATDESK:
                        com.baidu.input.plugin.PluginManager.getInstance().launchFromFloat(intent);
                        break;
                    case START_FROM_LOGO:
                        com.baidu.input.plugin.PluginManager.getInstance().launchFromLogo(intent);
                        break;
                    case START_FROM_SOFTVIEW:
                        com.baidu.input.plugin.PluginManager.getInstance().launchFromSoftview(intent);
                        break;
                    case START_FROM_DEFAULT:
                        com.baidu.input.plugin.PluginManager.getInstance().launchFromHome(intent);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                // The error is only recorded here; the toast is shown later when onChanged
                // receives event 3.
                this.startFailed = true;
            }
        }
    }

    /**
     * Shows a short toast when canStartPlugin refuses. Kit-type plugins go to pluginMenu; all
     * others first finish the current composition, then go to startPlugin with no intent.
     */
    public void openPlugin(String packageName, LaunchCallback callback) {
        if (!canStartPlugin(packageName)) {
            Toast.makeText(AppState.imeService,
                    AppState.imeService.getString(R.string.plugin_multimedia_menu_click),
                    Toast.LENGTH_SHORT).show();
        } else if (this.pluginMenu.getTypeOf(packageName) != 0) {
            this.pluginMenu.launch(packageName, callback, false);
        } else {
            AppState.imeService.inputController
                    .finishComposing();
            this.startPlugin(packageName, null, callback);
        }
    }

    /**
     * Picks an entry from the server's version list for the item and copies its size, download,
     * md5, version and install state into it. The start index is the item's plugin type, or the
     * installed plugin's internal version when the item has none. A later sized entry overwrites
     * an earlier one.
     */
    public void applyVersionList(JSONArray array, PluginItem item) {
        if (array != null && array.length() > 0 && item != null) {
            boolean needRemain;
            byte type;
            if (item.hasPluginType()) {
                type = (byte) item.getPluginType();
            } else {
                type = this.getPluginType(item.getPackageName());
            }

            // -1: the plugin is not installed, so the first supported entry is searched
            if (type == -1) {
                needRemain = true;
                type = 0;
            } else if (type >= array.length()) {
                needRemain = false;
                type = 0;
            } else {
                needRemain = false;
            }

            // Cleared first so the reason can only come from this list.
            item.setUnsupportedReason(null);

            for (int i = type; i < array.length(); ++i) {
                if (array.optJSONObject(i) != null) {
                    boolean compatible = true;
                    JSONObject entry = array.optJSONObject(i);
                    int versionCode = 0;
                    // optString gives "" for a missing key, which fails the integer parse and
                    // leaves versionCode at 0.
                    String version = entry.optString("version");

                    try {
                        versionCode = Integer.valueOf(version);
                    } catch (NumberFormatException ex) {
                    }

                    // For an installed plugin, compatibility follows the installed copy's minimum
                    // input version; otherwise it needs the entry's "support" to be "1".
                    if (!needRemain) {
                        if (com.baidu.input.plugin.PluginManager.getInstance() != null) {
                            ExtendedPluginInfo info = com.baidu.input.plugin.PluginManager
                                    .getInstance().getPluginByName(
                                            item.getPackageName());
                            if (info != null) {
                                compatible = getInstance().isVersionCompatible(info.minInputVersion);
                            }
                        }
                    } else {
                        String s = entry.optString("support");
                        if (s != null) {
                            compatible = s.equals("1");
                        }
                    }

                    // Only the first incompatible entry supplies the reason, so later entries
                    // cannot overwrite it.
                    if (item.getUnsupportedReason() == null && !compatible) {
                        item.setUnsupportedReason(entry.optString("reason"));
                    }

                    int size = 0;
                    String s = entry.optString("size");
                    try {
                        size = Integer.valueOf(s);
                    } catch (NumberFormatException ex) {
                    }
                    String versionName = entry.optString("version_name");
                    // Entries with a missing or zero size are skipped entirely.
                    if (size != 0) {
                        item.updateDetails(
                                size,
                                entry.optString("download"),
                                entry.optString("md5"),
                                compatible);
                        item.setVersionCode(versionCode);
                        item.setVersionName(versionName);
                        // The entry index is passed as the type, so getInstallState can report an
                        // update only when the index equals the installed internalVersion.
                        item.setInstallState(this.getInstallState(
                                item.getPackageName(), versionCode, true, (byte) i));
                        item.setVersionIndex(i);
                        // Installed plugins stop at the first sized entry. Uninstalled ones keep
                        // going until a sized entry is compatible. Example: with [support 0 size
                        // 10, support 1 size 12], index 0 is applied and sets the reason, then
                        // index 1 replaces its fields and the loop stops.
                        if (!needRemain) {
                            break;
                        }

                        if (compatible) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Written to the same path that readUpdateFile reads; a null string is ignored.
     */
    public void saveUpdateFile(String updateJson) {
        if (updateJson != null) {
            SysFileManager.save(AppState.sysFilePath + "plugin_update", updateJson.getBytes());
        }
    }

    /**
     * Returns -1 when the framework manager or the plugin is absent, which applyVersionList treats
     * as not installed.
     */
    public byte getPluginType(String packageName) {
        byte type = -1;
        if (com.baidu.input.plugin.PluginManager.getInstance() != null) {
            ExtendedPluginInfo info = com.baidu.input.plugin.PluginManager.getInstance().getPluginByName(packageName);
            if (info != null) {
                type = info.internalVersion;
            }
        }
        return type;
    }

    /**
     * Defaults to true for a null or unknown package; otherwise it follows the plugin's
     * hasEntrance flag.
     */
    public boolean isEnabled(String packageName) {
        boolean enabled = true;
        if (packageName != null && com.baidu.input.plugin.PluginManager.getInstance() != null) {
            ExtendedPluginInfo info = com.baidu.input.plugin.PluginManager.getInstance().getPluginByName(packageName);
            if (info != null) {
                enabled = info.hasEntrance;
            }
        }
        return enabled;
    }

    /**
     * Uses only the built-in resource table, so it returns null for packages that have no built-in
     * entry.
     */
    public String getPluginDisplayName(String packageName) {
        PluginItem item = new PluginItem(
                packageName);
        this.applyBuildinInfo(item);
        return item.getDisplayName();
    }

    /**
     * A null or blank range counts as compatible, and so does any parse error. Otherwise the
     * running app version must not be lower than the parsed minimum; for example, a current 5.1
     * against a minimum of 5.2 gives false.
     */
    public boolean isVersionCompatible(String rangeStr) {
        boolean compatible = true;
        if (rangeStr != null && !rangeStr.trim().equals("")) {
            try {
                double current = AppState.prefs
                        .parseVersion(AppState.verName);
                double versionGreatThan = AppState.prefs.parseVersion(rangeStr);
                if (current < versionGreatThan) {
                    compatible = false;
                }
            } catch (Exception e) {
            }
        }

        return compatible;
    }

    /**
     * Copies the bitmap's pixels, has AppState.core apply the night transform in place, and builds
     * a new ARGB_8888 bitmap from them. On an exception the input bitmap is returned; a null or
     * recycled input gives null.
     */
    public Bitmap applyNightMode(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int[] pixels = new int[0];
                if (pixels.length < w * h) {
                    pixels = new int[w * h];
                }

                // The stride equals the width, so the w * h array holds every row packed without
                // gaps.
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                AppState.core.GlSetNight(pixels, w * h);
                bitmap = Bitmap.createBitmap(pixels, w, h,
                        Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
            }
            return bitmap;
        }

        return null;
    }

    /**
     * Tries the saved description file first and falls back to the built-in table only when that
     * file does not fill the item.
     */
    public boolean applyPluginInfo(PluginItem item) {
        return item != null && item.getPackageName() != null && !this.applyDescriptionFile(item) ?
                this.applyBuildinInfo(item) : false;
    }

    /**
     * Acts only on event 3. A failure reported here, or one recorded earlier by startPlugin, posts
     * StartErrorToast to the main looper so the toast is shown on the UI thread, then clears the
     * flag.
     */
    @Override
    public void onChanged(int event, boolean success) {
        if (event == 3) {
            if (!success) {
                this.startFailed = true;
            }

            if (this.startFailed) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new StartErrorToast(this));
                this.startFailed = false;
            }
        }
    }

    /**
     * Needs the plugin to be installed and a saved update list to exist. It finds the first JSON
     * entry whose "id" equals the package and returns true when that entry's "version" is above
     * serviceVersion. A non-numeric version or malformed JSON gives false.
     */
    public boolean isUpdateAvailable(String packageName, int serviceVersion) {
        boolean available = false;
        if (com.baidu.input.plugin.PluginManager.getInstance() != null
                && com.baidu.input.plugin.PluginManager.getInstance().hasPlugin(packageName)) {
            String updateJson = readUpdateFile();
            if (updateJson != null) {
                try {
                    JSONArray array = new JSONArray(updateJson);
                    if (array != null) {
                        for (int i = 0; i < array.length(); ++i) {
                            Object object = array.get(i);
                            if (object != null && object instanceof JSONObject) {
                                JSONObject json = (JSONObject) array.get(i);
                                String id = json.optString("id");
                                if (id != null && id.equals(packageName)) {
                                    int versionLocal = 0;
                                    String version = json.optString("version");

                                    try {
                                        versionLocal = Integer.valueOf(version);
                                    } catch (NumberFormatException ex) {
                                        break;
                                    }

                                    available = versionLocal > serviceVersion;
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }

        return available;
    }

    public PluginKitLauncher getPluginMenu() {
        return this.pluginMenu;
    }

    /**
     * nextInt(18) gives 0 to 17, so the result always falls from 1 to 18.
     */
    public byte randomTheme() {
        Random random = new Random();
        return (byte) (random.nextInt(18) % 18 + 1);
    }

}
