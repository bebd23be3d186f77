/*
 * Store item for one emoji package whose archive at path is unzipped into extractDir. The folder's
 * presence makes type 3, otherwise 1. unpackPackage and updateType both lock on the package around
 * the archive and folder checks.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.ZipLoader;

import java.io.File;

public class EmojiPackage extends ImageItem {
	public int count = 0;
	public int mark = 0;
	public String extractDir = null;
	public String uid = null;
	public String author = null;
	public ImageItem[] items = null;
	public ImageItem[] galleryItems = null;

	@Override
	public void cancelTask(byte type) {
		// Removes any partial extraction before the base cancel.
		SysFileManager.deleteDir(extractDir);
		super.cancelTask(type);
	}

	public boolean unpackPackage() {
		boolean ret = false;
		synchronized (this) {
			// On unzip failure the partial folder is removed and false is returned. On success the
			// archive is deleted, so an archive still on disk means unpacking did not finish.
			if (!ZipLoader.unzipPackage(path, extractDir)) {
				SysFileManager.deleteDir(extractDir);
				return ret;
			} else {
				new File(path).delete();
			}
		}
		byte[] data = SysFileManager.open(extractDir + File.separatorChar
				+ AppStrings.paths[65], false);
		// Returns true once unzipped, even if the data file is missing or the install result is
		// negative. A non-negative result is saved as decimal text.
		if (data != null) {
			int result;
			synchronized (AppState.core) {
				result = AppState.core.PlKeywordCellInstall(null, data,
						data.length);
			}
			if (result >= 0) {
				SysFileManager.save(extractDir + File.separatorChar
						+ AppStrings.paths[66], String.valueOf(result)
						.getBytes());
			}
		}
		return true;
	}

	@Override
	public void updateType() {
		synchronized (this) {
			// An archive still on disk means extraction did not finish, so the folder is discarded
			// and type becomes 1.
			if (new File(path).exists()) {
				SysFileManager.deleteDir(extractDir);
			}
		}
		File extractDirFile = new File(extractDir);
		type = (extractDirFile.exists() && extractDirFile.isDirectory()) ? (byte) 3
				: (byte) 1;
	}
}
