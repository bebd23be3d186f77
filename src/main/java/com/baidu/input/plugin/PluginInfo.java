/*
 * Holds a plugin's identity and display data: package name, texts, version, enabled and visible
 * flags, and local paths to its store icon, menu icon and two thumbnails. The constructor derives
 * those paths from the package name, setters can later replace the store icon and thumbnail paths,
 * and getters read each field back.
 */
package com.baidu.input.plugin;

import com.baidu.input.pub.AppStrings;

import java.io.File;

public class PluginInfo {

	/**
	 * Final and set once by the constructor; it may be null.
	 */
	protected final String packageName;

	protected boolean enabled;

	/* (nullable) */
	protected String title;

	protected String description;

	protected String displayName;

	protected int versionCode;

	protected String versionName;

	/* (nullable) */
	protected String storeIconPath;

	/* (nullable) */
	protected String menuIconPath;

	/* (nullable) */
	protected String thumb1Path;

	/* (nullable) */
	protected String thumb2Path;

	protected boolean visible;

	/**
	 * Starts visible and enabled whatever the package name is.
	 */
	public PluginInfo(String pkgName) {
		packageName = pkgName;
		visible = true;
		// With a null package name every path stays null; otherwise each is AppStrings.values[89]
		// + package + separator + file name, e.g. for com.x.y the store icon is that prefix
		// followed by com.x.y/store_icon.png on a system whose separator is '/'.
		if (packageName != null) {
			storeIconPath = AppStrings.values[89] + packageName + File.separator
					+ "store_icon.png";
			menuIconPath = AppStrings.values[89] + packageName + File.separator
					+ "menu_icon.png";
			thumb1Path = AppStrings.values[89] + packageName + File.separator
					+ "thumb1.png";
			thumb2Path = AppStrings.values[89] + packageName + File.separator
					+ "thumb2.png";
		}
		enabled = true;
	}

	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

	public void setVisible(boolean _visible) {
		visible = _visible;
	}

	/**
	 * Overrides the path the constructor derived; null is accepted.
	 */
	public void setStoreIconPath(String iconPath) {
		storeIconPath = iconPath;
	}

	public void setThumb1Path(String path) {
		thumb1Path = path;
	}

	public void setThumb2Path(String path) {
		thumb2Path = path;
	}

	public String getStoreIconPath() {
		return storeIconPath;
	}

	public String getThumb1Path() {
		return thumb1Path;
	}

	public String getThumb2Path() {
		return thumb2Path;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setDisplayName(String _displayName) {
		displayName = _displayName;
	}

	public void setVersionName(String _versionName) {
		versionName = _versionName;
	}

	public void setVersionCode(int _versionCode) {
		versionCode = _versionCode;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getMenuIconPath() {
		return menuIconPath;
	}

	public void setDescription(String _description) {
		description = _description;
	}

}
