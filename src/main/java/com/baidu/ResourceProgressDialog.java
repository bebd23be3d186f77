/*
 * Opens two files one after another with FileOpenTask, then shows an alert saying for each whether
 * its result code was non-negative. onStatus stores the step and code. run(), posted by
 * onTaskResult, starts step 2 after step 1 and builds the summary after step 2.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

public class ResourceProgressDialog extends UpdateDialogBase {
	
	private int step;
	private int stepCode;
	/**
	 * Code of the first file, kept for the summary because step 2 overwrites stepCode.
	 */
	private int previousCode = 0;
	
	public ResourceProgressDialog(Context context) {
		super(context);
		title = texts[17];
		buildProgress(title, texts[18] + texts[19]);
		FileOpenTask task = new FileOpenTask(this, (byte) 1, 
	            AppStrings.fileNames[8] + AppStrings.fileNames[5]);
	    task.start();
	}
	
	@Override
	protected void onStatus(int command, int code) {
		state = 21;
		step = command;
		stepCode = code;
	}
	
	@Override
	public void run() {
		if (active) {
			if (state == 21) {
				if (step == 1) {				
					previousCode = stepCode;
					title = texts[17];
					buildProgress(title, texts[18] + texts[20]);
					FileOpenTask task = new FileOpenTask(this, (byte) 2, 
				            AppStrings.fileNames[8] + AppStrings.fileNames[6]);
				    task.start();
				} else if (step == 2) {
		    		int stepCode2 = stepCode;
		    		StringBuffer info = new StringBuffer();
					info.append(texts[19]);
					if (previousCode >= 0) {
						info.append(texts[21]);
					} else {
						info.append(texts[22]);
					}
					info.append('\n');
					info.append(texts[20]);
					if (stepCode2 >= 0) {
						info.append(texts[21]);
					} else {
						info.append(texts[22]);
					}
					showAlert(texts[17], info.toString(), null, 
					    0, 0, R.string.bt_confirm);
				}
			} else {
				super.run();
			}
		}
	}
	
}
