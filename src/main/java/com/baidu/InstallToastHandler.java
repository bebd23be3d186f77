package com.baidu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.input_epd.R;

/**
 * Shows the success toast for the installer's mName on the handler's thread; message contents are
 * ignored.
 */
class InstallToastHandler extends Handler {
	final PhraseTask installer;

	InstallToastHandler(PhraseTask task) {
		this.installer = task;
	}

	public void handleMessage(Message message) {
		if (installer.mContext == null)
			return;
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(
				installer.mContext,
				"\"" + installer.mName + "\""
						+ installer.mContext.getString(R.string.download_success),
				0).show();
	}
}
