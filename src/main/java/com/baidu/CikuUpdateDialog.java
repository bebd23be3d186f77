/*
 * Shows a confirm/cancel dialog and forwards the answer to a host callback. show() records the
 * context and parses the update type; showDialog() inflates the layout, hides two of its views and
 * stores the dialog in AppState.alertDialog before showing it. When the context is the input
 * method service, the dialog is attached to the keyboard view's window token. onClick() then saves
 * the checkbox choice, initialises AccountManager once if needed and notifies the host with the
 * recorded type.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

public class CikuUpdateDialog implements DialogInterface.OnClickListener {
	private Context context;
	/**
	 * Holds the parsed type for onClick(); -1 until show() runs, which falls to the default
	 * branch.
	 */
	private byte updateType = -1;
	private CheckBox remindCheckBox;

	/** 显示词库更新弹出框 */
	private final void showDialog() {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View styleView = inflater.inflate(R.layout.ciku_inform_dialog, null);

    	final TextView mCheckBoxInfo = (TextView) styleView.findViewById(R.id.ciku_checkbox_info);
    	mCheckBoxInfo.setVisibility(View.GONE);
    	final ImageView mRemindImg = (ImageView) styleView.findViewById(R.id.ciku_remind_img);
    	mRemindImg.setVisibility(View.GONE);
    	
		final TextView infoView = (TextView) styleView.findViewById(R.id.ciku_remind_info);
		infoView.setText(R.string.flow_message);
		remindCheckBox = (CheckBox) styleView.findViewById(R.id.ciku_checkbox);
		remindCheckBox.setText(R.string.update_ciku_dialog_checkbox);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.flow_title);
		builder.setView(styleView);
		builder.setIcon(R.drawable.noti);
		builder.setPositiveButton(R.string.bt_confirm, this);
		builder.setNegativeButton(R.string.bt_cancel, this);
		builder.setCancelable(false);
		AppState.alertDialog = builder.create();
		// A service context has no window of its own, so the dialog borrows the keyboard view's
		// token and an attached-dialog window type.
		if (context instanceof ImeService_EPD) {
			final Window window = AppState.alertDialog.getWindow();
			final WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = ((ImeService_EPD)context).keyboardView.getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
		}
		AppState.alertDialog.show();
	}
	
	/**
	 * 显示词库更新弹出框
	 * 
	 * @param context 上下文
	 * @param cikuName 更新类型
	 */
	public final void show(Context context, String cikuName) {
		this.context = context;
		// Byte.parseByte throws NumberFormatException for non-numeric text or values outside -128
		// to 127, before any dialog is shown.
		updateType = Byte.parseByte(cikuName);
		showDialog();
	}

	/** 弹出框确认事件 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (remindCheckBox != null && remindCheckBox.isChecked()) {
				// A checked box is written only on confirm; cancel leaves the preference
				// unchanged.
				AppState.prefs.setData(1802, 1);
			}
			// Types 1 to 32 except 16 take this branch; the 16 and any other value do nothing more
			// on confirm.
			switch (updateType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				// initStatus stays false after a failed init, so a later confirm tries again.
				if (!AccountManager.initStatus){
					try {
						AccountManager.init(context.getApplicationContext());
						AccountManager.initStatus = true;
					} catch (Throwable e) {
						AccountManager.initStatus = false;
					}
				}
				if (ImeUserExperienceActivity.keyHandHost != null)
					ImeUserExperienceActivity.keyHandHost.onViewChanged(updateType);
				break;
			default:
				break;
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			if (ImeUserExperienceActivity.keyHandHost != null)
				ImeUserExperienceActivity.keyHandHost.onViewIdle(updateType);
		}
	}
}
