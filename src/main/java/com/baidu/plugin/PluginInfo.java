/*
 * Describes one plugin package and carries it between processes as a Parcelable. Instances come
 * from the factory methods, the copy constructor or a Parcel. The Parcel and field-list
 * constructors parse pluginConfig, a JSON object, into configMap, and resolveIntent consults that
 * map to swap in a configured intent URI. The apk path and checksum stay out of the Parcel, so
 * verifyMd5 on a parcelled copy returns false.
 */
package com.baidu.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.HashUtil;
import com.baidu.input.pub.AppState;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PluginInfo
	implements Parcelable
{
	public final String packageName;
	public final String versionName;
	public final int versionCode;
	/**
	 * apkPath is the only public field that is not final, and it is not written to the Parcel.
	 */
	public String apkPath;
	public final String apkMd5;
	public final long installTime;
	public final long updateTime;
	public final String minInputVersion;
	public final String inputCallback;
	public final byte internalVersion;
	public final boolean realApk;
	public final String pluginConfig;
	/**
	 * Holds each top-level key of pluginConfig with its value as a string; stays null when
	 * pluginConfig is null, is not valid JSON, or has no keys.
	 */
	private HashMap configMap;
	/**
	 * Required by Parcelable; rebuilds instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new PluginInfoCreator();

	/**
	 * Fields must be read in exactly the order writeToParcel writes them; apkPath and apkMd5 are
	 * not in the stream and come back null.
	 */
	private PluginInfo(Parcel paramParcel)
	{
		this.packageName = paramParcel.readString();
		this.versionName = paramParcel.readString();
		this.versionCode = paramParcel.readInt();
		this.apkPath = null;
		this.apkMd5 = null;
		this.installTime = paramParcel.readLong();
		this.updateTime = paramParcel.readLong();
		// Null values were written as a single space, so they come back as " " rather than null.
		this.minInputVersion = paramParcel.readString();
		this.inputCallback = paramParcel.readString();
		this.internalVersion = paramParcel.readByte();
		this.realApk = paramParcel.readString().equals(String.valueOf(true));
		this.pluginConfig = paramParcel.readString();

		parseConfig();
	}

	/**
	 * Copies every field; a null argument gives an instance with null strings, zeros, false and no
	 * configMap.
	 */
	public PluginInfo(PluginInfo paramPluginInfo)
	{
		if (paramPluginInfo != null)
		{
			this.packageName = paramPluginInfo.packageName;
			this.versionName = paramPluginInfo.versionName;
			this.versionCode = paramPluginInfo.versionCode;
			this.apkPath = paramPluginInfo.apkPath;
			this.apkMd5 = paramPluginInfo.apkMd5;
			this.installTime = paramPluginInfo.installTime;
			this.updateTime = paramPluginInfo.updateTime;
			this.minInputVersion = paramPluginInfo.minInputVersion;
			this.inputCallback = paramPluginInfo.inputCallback;
			this.internalVersion = paramPluginInfo.internalVersion;
			this.realApk = paramPluginInfo.realApk;
			this.pluginConfig = paramPluginInfo.pluginConfig;
			// The map reference is shared with the source, so parseConfig is not run again.
			this.configMap = paramPluginInfo.configMap;
		}
		else
		{
			this.packageName = null;
			this.versionName = null;
			this.versionCode = 0;
			this.apkPath = null;
			this.apkMd5 = null;
			this.installTime = 0L;
			this.updateTime = 0L;
			this.minInputVersion = null;
			this.inputCallback = null;
			this.internalVersion = 0;
			this.realApk = false;
			this.pluginConfig = null;
		}
	}

	PluginInfo(String paramString1, String paramString2, int paramInt, String paramString3, String paramString4, long paramLong1, long paramLong2, String paramString5, String paramString6, byte paramByte, boolean paramBoolean, String paramString7)
	{
		this.packageName = paramString1;
		this.versionName = paramString2;
		this.versionCode = paramInt;
		this.apkPath = paramString3;
		this.apkMd5 = paramString4;
		this.installTime = paramLong1;
		this.updateTime = paramLong2;
		this.minInputVersion = paramString5;
		this.inputCallback = paramString6;
		this.internalVersion = paramByte;
		this.realApk = paramBoolean;
		this.pluginConfig = paramString7;

		parseConfig();
	}

	public static PluginInfo parseArchive(Context paramContext, String paramString) {
		return PluginInfoFactory.fromArchive(paramContext, paramString);
	}

	public static PluginInfo fromPackageInfo(PackageInfo paramPackageInfo) {
		return PluginInfoFactory.fromPackageInfo(paramPackageInfo);
	}

	public static JSONObject toJson(PluginInfo paramPluginInfo) {
		return PluginInfoFactory.toJson(paramPluginInfo);
	}

	public static PluginInfo fromJson(JSONObject paramJSONObject) {
		return PluginInfoFactory.fromJson(paramJSONObject);
	}

	/**
	 * Values are stored through optString, so a config of {"a":1} maps "a" to "1". A parse failure
	 * is printed and leaves configMap null, and because the map is created lazily, "{}" also
	 * leaves it null.
	 */
	private final void parseConfig() {
		if (this.pluginConfig != null)
			try {
				JSONObject localJSONObject = new JSONObject(this.pluginConfig);
				for (Iterator localIterator = localJSONObject.keys(); localIterator.hasNext(); ) {
					String str = (String)localIterator.next();
					if (this.configMap == null)
						this.configMap = new HashMap();
					this.configMap.put(str, localJSONObject.optString(str));
				}
			}
			catch (Exception localException) {
				localException.printStackTrace();
			}
	}

	public int describeContents()
	{
		return 0;
	}

	// Real APKs use their launch intent; a config entry for the key, if present, overrides it
	public final Intent resolveIntent(Intent paramIntent, String paramString) {
		// A null intent always yields null.
		if (paramIntent != null) {
			Object localObject = paramIntent;
			// For a real APK the passed intent is replaced by the package's launch intent from
			// AppState.imeService's package manager, which is null when the package has no
			// launcher activity.
			if (this.realApk)
				localObject = AppState.imeService.getPackageManager().getLaunchIntentForPackage(this.packageName);

			String str = null;
			if ((this.configMap != null) && (paramString != null)) {
				str = (String)this.configMap.get(paramString);
			}
			// A missing or blank entry keeps the base intent; for example, a config of {"k":"  "}
			// resolves key k to the base intent.
			if ((str == null) || (str.trim().length() <= 0)) {
				return (Intent) localObject;
			}
			try {
				// A non-blank value is parsed as an intent URI and returned in place of the base;
				// an unparsable one is printed and the base is returned.
				return Intent.parseUri(str, 0);
			}
			catch (URISyntaxException localObject1)
			{
				localObject1.printStackTrace();
			}
			return (Intent) localObject;
		}
        return null;
	}

	public final boolean verifyMd5()
	{
		// False when the path or checksum is null, as for any Parcel-made instance; otherwise the
		// file's hex MD5 is compared with apkMd5 ignoring case.
		return (this.apkPath != null) && (this.apkMd5 != null) && (this.apkMd5.equalsIgnoreCase(HashUtil.toHex(HashUtil.fileMd5(new File(this.apkPath)))));
	}

	/**
	 * Whether the running input method is at least the version the plugin asks for.
	 */
	public final boolean isCompatible() {
		return com.baidu.PluginManager.getInstance().isVersionCompatible(this.minInputVersion);
	}

	public void writeToParcel(Parcel paramParcel, int paramInt)
	{
		paramParcel.writeString(this.packageName);
		paramParcel.writeString(this.versionName);
		paramParcel.writeInt(this.versionCode);
		paramParcel.writeLong(this.installTime);
		paramParcel.writeLong(this.updateTime);

		if (this.minInputVersion != null)
			paramParcel.writeString(this.minInputVersion);
		else {
			paramParcel.writeString(" ");
		}

		if (this.inputCallback != null)
			paramParcel.writeString(this.inputCallback);
		else {
			paramParcel.writeString(" ");
		}

		paramParcel.writeByte(this.internalVersion);
		// Written as a string, which the reading side compares with "true".
		paramParcel.writeString(String.valueOf(this.realApk));
		paramParcel.writeString(this.pluginConfig);
	}

	static final class PluginInfoCreator implements Parcelable.Creator {
		public Object createFromParcel(Parcel source) {
			return new PluginInfo(source);
		}

		public Object[] newArray(int size) {
			return new PluginInfo[size];
		}
	}
}
