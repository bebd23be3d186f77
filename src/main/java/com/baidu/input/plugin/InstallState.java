/*
 * Lists the three install states a plugin item can be in.
 */
package com.baidu.input.plugin;

public enum InstallState {
	NO_INSTALL, INSTALLED, INSTALLED_UPDATE
}
