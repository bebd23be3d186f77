/*
 * Starts an UpdateCheckTask for the given command. Only when hosted by ImeUpdateActivity does it
 * close that activity right away, without a dialog.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input_epd.ImeUpdateActivity;

public class UpdateCheckDialog extends UpdateDialogBase {
	
	public UpdateCheckDialog(Context context, int commandId) {
		super(context);
		UpdateCheckTask task = new UpdateCheckTask(context, commandId);
		task.start();
		if (context instanceof ImeUpdateActivity) {
			finish();
		}
	}

}
