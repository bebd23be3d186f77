/*
 * Holds PluginInfo records keyed by package name and stores them in a file as Base64-encoded JSON
 * of the form {"package":[...]}. loadPackages adds entries from the file to what the map already
 * holds. savePackages writes every current entry back to the file.
 */
package com.baidu.input.plugin;

import com.baidu.input.pub.SysFileManager;
import com.baidu.plugin.PluginInfo;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以包名为键的插件信息表
 */
final class PluginPackageMap extends HashMap {

    /**
     * 从文件中读取插件列表
     *
     * @param file 插件列表文件
     */
    public void loadPackages(File file){
        byte[] bytes = SysFileManager.open(file.getAbsolutePath(), false);
        if (bytes == null)
            return;
        String packageStr = new String(Base64Encoder.B64Decode(bytes));
        // A JSONException stops loading without any report; entries added before it stay in the
        // map.
        try {
            JSONObject jsonObject = new JSONObject(packageStr);
            JSONArray packageArray = jsonObject.optJSONArray("package");
            PluginInfo packageInfo;
            // A missing "package" array gives zero iterations rather than an exception.
            int i, len = (packageArray == null) ? 0 : packageArray.length();
            for (i = 0; i < len; i++) {
                JSONObject itemObject = packageArray.optJSONObject(i);
                packageInfo = PluginInfo.fromJson(itemObject);
                // An entry is kept only when fromJson returns it and either its MD5 check passes
                // or it is a real APK. A later entry with the same package name replaces an
                // earlier one.
                if (packageInfo != null && (packageInfo.verifyMd5() || packageInfo.realApk))
                    this.put(packageInfo.packageName, packageInfo);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 将Plugin列表写入文件
     *
     * @param file 文件
     */
    public void savePackages(File file){
        byte bytes[] = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray plugins = new JSONArray();
            for (Iterator it = this.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                JSONObject item = PluginInfo.toJson((PluginInfo) entry.getValue());
                plugins.put(item);
            }

            jsonObject.put("package", plugins);
            bytes = Base64Encoder.B64Encode(jsonObject.toString().getBytes());
        } catch (JSONException e) {
        }
        // If building the JSON fails, bytes is still null and that null is passed to
        // SysFileManager.save.
        SysFileManager.save(file.getAbsolutePath(), bytes);
    }

}
