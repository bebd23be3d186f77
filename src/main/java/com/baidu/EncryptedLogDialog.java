package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class EncryptedLogDialog extends UpdateDialogBase {

	/**
	 * Starts downloading the link (ImageDownloader, under an id made from the int) and closes the
	 * hosting activity right away; no dialog is shown.
	 */
	public EncryptedLogDialog(Context context, String content, int maxSize) {
		super(context);
		ImageDownloader task = new ImageDownloader(context, content, maxSize);
		task.start();
		finish();
	}
	
	public static void appendEncryptedLog(String content) {
		// Nothing is written when content is null or no cipher is set; each entry is one encrypted
		// line appended to the file.
		if (content != null) {
			if (AppState.chiperEncrypt != null) {
				content = AppState.chiperEncrypt.AESB64Encrypt(content, "UTF-8");
				try {
				    File file = new File(AppState.sysFilePath + AppStrings.fileNames[53]);
				    if (!file.exists()) {
				    	file.createNewFile();
				    }
				    FileWriter writer = new FileWriter(file, true);
				    BufferedWriter bufferedWriter = new BufferedWriter(writer);
				    bufferedWriter.write(content);
				    bufferedWriter.newLine();
				    bufferedWriter.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
