package com.baidu;

/**
 * 应用安装状态枚举类
 */
public enum InstallState {
    /**未安装的应用 */
    NO_INSTALL,
	/**
	 * Has no doc comment; this enum's code does not show its meaning.
	 */
	INSTALL,
	/** 已安装的应用 */
	INSTALLED;
}
