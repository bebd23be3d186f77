package com.baidu;

/**
 * Outcome a plugin download reports to its PluginDownloadListener with each progress step.
 */
public enum PluginDownloadResult {
	NO_ERROR,
	/** The package was downloaded but could not be installed. */
	INSTALL_ERROR,
	DOWNLOAD_ERROR,
	/** The plugin needs a newer input method. */
	NOT_SUPPORT_ERROR
}
