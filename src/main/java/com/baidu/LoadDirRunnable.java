package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input.pub.AppStrings;

import java.io.File;

class LoadDirRunnable implements Runnable
{
	final EmojiManager owner;

	LoadDirRunnable(EmojiManager em) {
		owner = em;
	}

	/**
	 * When storage is not ready, sets reloadNeeded and returns so loading can be retried later.
	 */
	public void run() {
		if (!EmojiManager.isSdcardMounted()) {
			owner.sdcardUnavailable = true;
			return;
		}
		File directory = new File(AppStrings.pathStrings[8]
				+ AppStrings.pathStrings[60]);
		if (!directory.exists()) {
			return;
		}
		File[] dirs = directory.listFiles(new NumericDirFilter2(this));
		if (dirs == null || dirs.length <= 0) {
			return;
		}
		// Holds the result lock for the whole scan so readers never see the three lists at
		// different lengths.
		synchronized (owner.pendingLoad) {
			for (int i = 0; i < dirs.length; ++i) {
				String file_name = dirs[i].getName();
				EmojiItemInfo info = owner.loadPackage(owner.mContext, file_name);
				if (info != null) {
					String icon_path = owner.getPackageDir(file_name) + "/"
							+ info.fileName;
					File icon_file = new File(icon_path);
					if (icon_file.exists()) {
						Bitmap icon_bitmap = BitmapFactory.decodeFile(icon_path);
						if (icon_bitmap != null) {
							// A package is added to all three lists only when its icon decodes,
							// which keeps the list indexes aligned.
							owner.pendingLoad.bitmaps.add(icon_bitmap);
							owner.pendingLoad.names.add(file_name);
							owner.pendingLoad.infos.add(info);
						}
					}
				}
			}
		}
	}
}
