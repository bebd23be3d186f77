/*
 * Reads a JSON file named "description" from a plugin directory and copies its fields onto an
 * ExtendedPluginInfo. Values that start with "./" are turned into absolute paths under that
 * directory. parseDescription returns true when the JSON is read, and false if anything throws
 * while parsing. When the file cannot be opened it instead returns isInstalled, which asks the
 * PackageManager whether the plugin's package exists. Missing JSON keys keep the instance's
 * current values, so the instance passed in supplies the defaults.
 */
package com.baidu.input.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.plugin.PluginInfo;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件数据解析
 */
final class DescriptionParser {

    /**
     * 解析description，对示例进行扩展
     *
     * @param descriptionLocation description所在目录
     * @param instance            已有的插件实例
     * @return 解析是否成功
     */
    public static boolean parseDescription(File descriptionLocation, ExtendedPluginInfo instance) {
        File location = new File(descriptionLocation, "description");
        byte[] bytes = SysFileManager.open(location.getAbsolutePath(), false);

        if (bytes == null) // 没有描述信息
            return instance.realApk && isInstalled(instance); // 是自安装插件即可用

        try {
            // The bytes are decoded with the platform default charset; malformed JSON throws and
            // is caught below, making the result false.
            JSONObject description = new JSONObject(new String(bytes));

            JSONObject application = description.optJSONObject("application");
            if (application != null) {
                // 应用名称，用于显示给用户
                instance.name = application.optString("name", instance.name);
                // logo路径，用于应用图标
                instance.logoPath = resolvePath(
                        descriptionLocation,
                        application.optString("logo", instance.logoPath));
                // 商店标题图标路径，用于商店标题图标
                instance.storeIconPath = resolvePath(
                        descriptionLocation,
                        application.optString("storeIcon", instance.storeIconPath));
                // 简介
                instance.summary = application.optString("summary", instance.summary);
                // 详细描述
                instance.detail = application.optString("detail", instance.detail);
                // 链接
                instance.linkUrl = resolvePath(
                        descriptionLocation,
                        application.optString("link", instance.linkUrl));
                // 缩略图
                JSONArray thumbnail = application.optJSONArray("thumbnail");
                int i, len = (thumbnail == null) ? 0 : thumbnail.length();
                // A non-empty thumbnail array replaces the old array with a new one of the same
                // length. An absent or empty array leaves instance.thumbnails as it was rather
                // than clearing it.
                instance.thumbnails = (len > 0) ? new String[len] : instance.thumbnails;
                for (i = 0; i < len; i++) {
                    instance.thumbnails[i] = resolvePath(
                            descriptionLocation,
                            thumbnail.optString(i, null)
                    );
                }
            }

            JSONObject extra = description.optJSONObject("extra");
            if (extra != null) {
                // names() is null for an empty object, hence the length guard. Each value goes
                // through resolvePath, so "./a.png" becomes "<dir>/a.png". Keys already in extras
                // are overwritten.
                JSONArray names = extra.names();
                int i, len = (names == null) ? 0 : names.length();
                for (i = 0; i < len; i++) {
                    String name = names.getString(i);
                    String value = resolvePath(
                            descriptionLocation,
                            extra.optString(name, null)
                    );
                    instance.extras.put(name, value);
                }
            }

            JSONObject plugin = description.optJSONObject("plugin");
            if (plugin != null) {
                // 是否有入口地址
                instance.hasEntrance = !"N".equals(plugin.optString("has_entrance", "Y"));
            }
        } catch (Exception e) {
            // Fields assigned before the exception keep their new values on the instance even
            // though the parse reports failure.
            return false;
        }

        return true;
    }

    /**
     * 转换path为绝对路径
     *
     * @param location 当前文件的绝对路径
     * @param origin   相对路径字串
     * @return 替换后路径
     */
    private static String resolvePath(File location, String origin) {
        // Only strings beginning with "./" are rewritten; absolute paths, URLs and null pass
        // through unchanged. Example: directory /data/p/foo and "./img/a.png" give
        // /data/p/foo/img/a.png.
        if (location == null || origin == null || !origin.startsWith("./"))
            return origin;
        return location.getAbsolutePath() + File.separator + origin.substring("./".length());
    }

    /**
     * 查询指定的插件是否可用
     *
     * @param plugin 待检查插件
     * @return true 可用
     */
    public static boolean isInstalled(PluginInfo plugin) {
        // 检查插件是否可用
        if (plugin == null || !plugin.realApk)
            return false;

        // Depends on AppState.appContext being set before this is called.
        PackageManager pm = AppState.appContext.getPackageManager();
        try {
            // A missing package raises NameNotFoundException, which is handled below as not
            // installed; the null check covers a null return.
            PackageInfo packageInfo = pm.getPackageInfo(plugin.packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null)
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
