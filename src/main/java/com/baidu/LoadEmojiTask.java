package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input.pub.AppStrings;

import java.io.File;

class LoadEmojiTask implements Runnable
{
	final EmojiManager owner;

	LoadEmojiTask(EmojiManager em) {
		owner = em;
	}

	public void run() {
		// State 2 marks loading; state 3 is set only if the directory exists, so otherwise the
		// state stays at 2.
		owner.loadState = 2;
		synchronized (owner.pendingLoad) {
			for (int i = 0; i < owner.emojiKeys.size(); ++i) {
				String name = (String) owner.emojiKeys.get(i);
				// Only single-char names are copied from the built-in set; their infos are not
				// added, so infos is shorter than names here.
				if (name.length() <= 1) {
					owner.pendingLoad.names.add(name);
					owner.pendingLoad.bitmaps
							.add(owner.emojiIcons.get(i));
				}
			}
			String dir = AppStrings.pathStrings[8]
					+ AppStrings.pathStrings[60];
			File directory = new File(dir);
			if (directory.exists()) {
				File[] dirs = directory.listFiles(new NumericDirFilter3(this));
				if (dirs != null && dirs.length > 0) {
					for (int i = 0; i < dirs.length; ++i) {
						String file_name = dirs[i].getName();
						EmojiItemInfo info = owner.loadPackage(owner.mContext, file_name);
						if (info != null) {
							String icon_path = owner.getPackageDir(file_name)
									+ "/" + info.fileName;
							File icon_file = new File(icon_path);
							if (icon_file.exists()) {
								Bitmap icon_bitmap = BitmapFactory
										.decodeFile(icon_path);
								if (icon_bitmap != null) {
									owner.pendingLoad.bitmaps
											.add(icon_bitmap);
									owner.pendingLoad.names
											.add(file_name);
									owner.pendingLoad.infos
											.add(info);
								}
							}
						}
					}
				}
				owner.loadState = 3;
			}
		}
	}
}
