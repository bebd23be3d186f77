/*
 * Download button handler for the keyboard mode hint: it refreshes the network state, then opens a
 * LinkHandlerStarterDialog with argument 2 using DataResetHelper's context if AppState.netStat is
 * nonzero, otherwise shows a network error toast.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.LinkHandlerStarterDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;

final class KeyHandDownloadListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		DeviceInfo.isOnline(DataResetHelper.mContext);
		if(AppState.netStat != 0)
			new LinkHandlerStarterDialog(DataResetHelper.mContext, (byte)2);
		else
			Toast.makeText(DataResetHelper.mContext, R.string.network_err, Toast.LENGTH_SHORT).show();
	}
}
