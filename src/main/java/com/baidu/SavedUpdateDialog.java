/*
 * Offers to download an update whose details were saved in the guide preferences. The constructor
 * builds a message from the saved version and summary, posts the dialog through
 * ShowSavedDialogTask with view tag 3, and loads the saved URL, MD5 and size into pendingFile,
 * defaulting to empty strings and 0. The positive button on that dialog starts a
 * BiwordUpdateHandler for the file; the negative button does nothing here.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.switchguide.GuideUtils;
import com.baidu.input_epd.R;

public class SavedUpdateDialog extends UpdateDialogBase {
	private String updatePath;
	private DownloadParams pendingFile;
	private String dialogMessage;
	boolean dismissHandled = true;
	private Context appContext;
	private View dialogView;
	
	public SavedUpdateDialog(Context context) {
		super(context);
		DeviceInfo.isOnline(context);
		
		appContext = context;
		updatePath = AppState.sysFilePath + AppStrings.fileNames[97];
		
		dialogMessage = "";
		SharedPreferences sp = GuideUtils.getPrefs(context);
		dialogMessage += sp.getString("dversion", "")
				+ "\ufffd\ufffd\ufffd\u00b9\ufffd\ufffd\ufffd:<br/>" + formatSummary(sp.getString("dsummary", ""));

		dialogView = buildDialogView();
		// Wi-Fi-only is hidden when AppState.netStat is 3, and the patch option is always hidden.
		dialogView.findViewById(R.id.wifi_only).setVisibility(
				AppState.netStat == 3 ? View.GONE
						: View.VISIBLE);
		dialogView.findViewById(R.id.use_patch).setVisibility(
				View.GONE);
		dialogView.setTag(Integer.valueOf(3));
		loadSavedUpdate();
	}
	
	/**
	 * A null summary stays null; otherwise literal backslash-n sequences become line breaks.
	 */
	private String formatSummary(String summary) {
		return (summary == null) ? null : summary.replace("\\n", "\n");
	}
	
	/**
	 * The message is parsed as HTML, so markup in the saved summary is rendered.
	 */
	private View buildDialogView() {
		LayoutInflater factory = LayoutInflater.from(context);
		View updateDialog = factory.inflate(
				R.layout.upware_dialog, null);

		((TextView)updateDialog.findViewById(R.id.summary)).setText(
				Html.fromHtml(dialogMessage));

		DialogInterface.OnClickListener listener = this;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setView(updateDialog);
		builder.setPositiveButton(R.string.bt_yes, listener);
		builder.setNegativeButton(R.string.bt_no, listener);
		handler.post(new ShowSavedDialogTask(this, builder));
		return updateDialog;
	}
	
	private void startDownload() {
		new BiwordUpdateHandler(pendingFile, appContext).start();
	}

	private void loadSavedUpdate() {
		pendingFile = new DownloadParams();
		pendingFile.path = updatePath;
		SharedPreferences sp = GuideUtils.getPrefs(appContext);
		sp.getString("dversion", "");
		pendingFile.url = sp.getString("url", "");
		pendingFile.md5 = sp.getString("md5", "");
		pendingFile.size = sp.getInt("size", 0);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (id == DialogInterface.BUTTON_POSITIVE) {
			switch (((Integer) dialogView.getTag()).intValue()) {
			case 3:
				startDownload();
				break;
			}
		}
	}
}
