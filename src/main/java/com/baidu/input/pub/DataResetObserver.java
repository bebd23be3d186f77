package com.baidu.input.pub;

/**
 * Told when DataResetTask has deleted all user files (reset type 1) and reopened the engine, so
 * that what was built from those files is built again.
 */
public interface DataResetObserver {
	/**
	 * Runs only after the files are gone and the engine has been reopened.
	 */
	void onDataReset();
}
