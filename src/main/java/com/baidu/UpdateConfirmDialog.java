/*
 * Hosts a yes/no confirmation raised by a notification click. The constructor passes itself to
 * NotificationTask.handleClick, which may call showConfirm, and finishes at once if no dialog was
 * shown during that call. showConfirm wires the caller's listener to both buttons and this object
 * to dismissal.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

public class UpdateConfirmDialog extends UpdateDialogBase {

	boolean dialogShown = false;

	public UpdateConfirmDialog(ImeUpdateActivity a) {
		super(a);
		NotificationTask.handleClick(this);

		if (!dialogShown) {
			finish();
		}
	}

	public void showConfirm(String message,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton(R.string.bt_yes, onClickListener);
		builder.setNegativeButton(R.string.bt_no, onClickListener);
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(this);
		alert.show();
		dialogShown = true;
	}
	
	/**
	 * The context must be an Activity; the cast throws otherwise.
	 */
	public Intent getIntent() {
		return ((Activity) context).getIntent();
	}

}
