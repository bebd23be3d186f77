/*
 * Starts an UpdateCheckTask for the given command and closes the hosting activity at once without
 * showing a dialog.
 */
package com.baidu;

import android.content.Context;

public class ServiceStartDialog extends UpdateDialogBase {

	public ServiceStartDialog(Context context, int commandId) {
		super(context);
		UpdateCheckTask task = new UpdateCheckTask(context, commandId);
		task.start();
		finish();
	}
	
}
