/*
 * Opens the system package installer on a file in the app's system file directory when the update
 * view's confirm button is clicked, then closes the editor popup if it is showing and hides the
 * soft keyboard.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.File;

class InstallClickListener implements View.OnClickListener {
	final UpdateNoticePanel owner;
	final Context context;
	
	InstallClickListener(UpdateNoticePanel owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		File file = new File(AppState.sysFilePath
				+ AppStrings.fileNames[13]);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The context handed in by UpdateNoticePanel is the input method service rather than an
		// activity, so startActivity needs the new-task flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(intent);
		if (AppState.editor != null && AppState.editor.isShowing()) {
			AppState.editor.dismiss();
		}
		AppState.imeService.hideSoft(true);
	}

}
