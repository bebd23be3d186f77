/*
 * Builds PluginInfo values from an APK file, from an installed PackageInfo and from JSON, and
 * turns one back into JSON. Both package paths read the same manifest meta-data keys. Each key is
 * read in its own try block, so a missing Bundle or a value of the wrong type leaves that field at
 * its default instead of failing the whole call. Unlike the Parcel form, JSON keeps the apk path
 * and checksum.
 */
package com.baidu.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.baidu.HashUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class PluginInfoFactory
{
  public static PluginInfo fromArchive(Context context, String paramString)
  {
    // Null when the archive cannot be parsed.
    PackageInfo localPackageInfo = context.getPackageManager().getPackageArchiveInfo(paramString, 16513);
    if (localPackageInfo == null) {
      return null;
    }
    File localFile = new File(paramString);
    // The stored checksum is the hex MD5 of the file as it is now, which verifyMd5 later
    // recomputes.
    String str1 = HashUtil.toHex(HashUtil.fileMd5(localFile));
    // Install time is the file's last-modified time; update time is the current time.
    long localLong1 = localFile.lastModified();
    long localLong2 = System.currentTimeMillis();
    ApplicationInfo localApplicationInfo = localPackageInfo.applicationInfo;
    String str2 = null;
    try {
      str2 = localApplicationInfo.metaData.getString("min_input_version");
    }
    catch (Exception localException1)
    {
    }
    
    String str3 = null;
    try {
      str3 = localApplicationInfo.metaData.getString("input_callback");
    }
    catch (Exception localException2)
    {
    }
    
    byte b = 0;
    try {
      Object localObject1 = localApplicationInfo.metaData.get("internal_version");
      if (localObject1 != null) {
        // Only an Integer is accepted and narrowed to a byte, so 300 becomes 44; any other type
        // throws, is caught, and leaves 0.
        b = ((Integer)localObject1).byteValue();
      } else {
        b = 0;
      }
      
    }
    catch (Exception localException3)
    {
    }
    
    boolean bool = false;
    try {
      // getBoolean returns false when the key is absent.
      bool = localApplicationInfo.metaData.getBoolean("real_apk");
    } catch (Exception localException4) {
      bool = false;
    }
    
    String str4 = null;
    try {
      str4 = localApplicationInfo.metaData.getString("input_plugin_config");
    }
    catch (Exception localException5)
    {
    }
    
    return new PluginInfo(localPackageInfo.packageName, localPackageInfo.versionName, localPackageInfo.versionCode, paramString, str1, localLong1, localLong2, str2, str3, b, bool, str4);
  }
  
  /**
   * Describes an installed package with no apk path, an empty checksum, both times set to now and
   * realApk forced true. As a result verifyMd5 always returns false, and resolveIntent starts from
   * the package's launch intent.
   */
  public static PluginInfo fromPackageInfo(PackageInfo paramPackageInfo)
  {
    if (paramPackageInfo == null) {
      return null;
    }
    long l = System.currentTimeMillis();
    ApplicationInfo localApplicationInfo = paramPackageInfo.applicationInfo;
    String str1 = null;
    try {
      str1 = localApplicationInfo.metaData.getString("min_input_version");
    } catch (Exception localException1) {
      str1 = null;
    }
    
    String str2 = null;
    try {
      str2 = localApplicationInfo.metaData.getString("input_callback");
    }
    catch (Exception localException2)
    {
    }
    
    byte b = 0;
    try {
      Object localObject = localApplicationInfo.metaData.get("internal_version");
      if (localObject != null) {
        b = ((Integer)localObject).byteValue();
      } else {
        b = 0;
      }
      
    }
    catch (Exception localException3)
    {
    }
    
    String str3 = null;
    try {
      str3 = localApplicationInfo.metaData.getString("input_plugin_config");
    }
    catch (Exception localException4)
    {
    }
    
    return new PluginInfo(paramPackageInfo.packageName, paramPackageInfo.versionName, paramPackageInfo.versionCode, null, "", l, l, str1, str2, b, true, str3);
  }
  
  /**
   * org.json drops keys whose value is null, so null fields are absent from the result;
   * internalVersion is stored as an int, and a JSONException gives null.
   */
  public static JSONObject toJson(PluginInfo paramPluginInfo)
  {
    try {
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("package_name", paramPluginInfo.packageName);
      localJSONObject.put("version_name", paramPluginInfo.versionName);
      localJSONObject.put("version_code", paramPluginInfo.versionCode);
      localJSONObject.put("package_path", paramPluginInfo.apkPath);
      localJSONObject.put("package_md5", paramPluginInfo.apkMd5);
      localJSONObject.put("install_time", paramPluginInfo.installTime);
      localJSONObject.put("update_time", paramPluginInfo.updateTime);
      localJSONObject.put("min_input_version", paramPluginInfo.minInputVersion);
      localJSONObject.put("input_callback", paramPluginInfo.inputCallback);
      localJSONObject.put("internal_version", paramPluginInfo.internalVersion);
      localJSONObject.put("real_apk", paramPluginInfo.realApk);
      localJSONObject.put("input_plugin_config", paramPluginInfo.pluginConfig);

      return localJSONObject;
    } catch (JSONException localJSONException) {
    }
    return null;
  }
  
  /**
   * Null for a null object or one without package_name; every other field falls back to a default.
   */
  public static PluginInfo fromJson(JSONObject paramJSONObject) {
    if (paramJSONObject == null)
      return null;
    String str1 = paramJSONObject.optString("package_name", null);
    if (str1 == null) {
      return null;
    }
    String str2 = paramJSONObject.optString("version_name", null);
    int i = paramJSONObject.optInt("version_code");
    String str3 = paramJSONObject.optString("package_path", null);
    String str4 = paramJSONObject.optString("package_md5", null);
    long l1 = paramJSONObject.optLong("install_time");
    long l2 = paramJSONObject.optLong("update_time");
    // Without a default, optString gives an empty string, so a null min version saved by toJson
    // comes back as "" rather than null.
    String str5 = paramJSONObject.optString("min_input_version");
    String str6 = paramJSONObject.optString("input_callback");
    // The int is cast back to a byte, matching how toJson stored it.
    byte b = (byte) paramJSONObject.optInt("internal_version");
    boolean bool = paramJSONObject.optBoolean("real_apk");
    // Likewise a missing config becomes "", which parseConfig fails to parse and prints, leaving
    // configMap null.
    String str7 = paramJSONObject.optString("input_plugin_config");

    return new PluginInfo(str1, str2, i, str3, str4, l1, l2, str5, str6, b, bool, str7);
  }
}
