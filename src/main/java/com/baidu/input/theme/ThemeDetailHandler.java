/*
 * Turns results posted by ThemeDetailView's background callbacks into UI work on the handler's
 * thread: code 4 moves the download progress bar, code 1 finishes a download, code 2 finishes an
 * apply and code 3 opens the share screen. The owner's downloadSkin and applySkin fields are read
 * here and cleared once their task ends, which frees the owner's single-slot queues for the next
 * request. Download and share failures appear as toasts, and apply results go to the owner's
 * showError with the result code from arg2.
 */
package com.baidu.input.theme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.NotificationCenter;
import com.baidu.PrefConfig;
import com.baidu.input.ime.editor.GearAdjustmentView;
import com.baidu.input.network.ShareImageHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

class ThemeDetailHandler extends Handler {
	final ThemeDetailView owner;

	ThemeDetailHandler(ThemeDetailView owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {
		// Codes 1 and 3 are posted with a String[] in obj; codes 2 and 4 are posted without one,
		// so reply is null for them.
		String[] reply = (String[]) msg.obj;
		switch (msg.what) {
		case 4:
			owner.updateProgress(msg.arg1, false);
			break;
		case 1: // download over
			owner.dismissDialog();
			// A download counts as successful only when the first reply element equals "true"; a
			// null or empty reply counts as a failure.
			if (reply == null || reply.length == 0
					|| !reply[0].equals("true")) {
				Toast.makeText(owner.getContext(), AppStrings.messages[40],
						Toast.LENGTH_SHORT).show();
			} else { // download success
				if (owner.downloadSkin != null) {
					owner.onDownloaded(owner.downloadSkin);
					// remove task
					if (AppState.sharedQueue == null) {
						AppState.sharedQueue = new NotificationCenter(
								owner.getContext().getApplicationContext());
						AppState.sharedQueue.loadFromDisk();
					}
					// Type 4 entries are removed under key 18 and type 2 entries under key 19; any
					// other type leaves the queue unchanged.
					if (owner.downloadSkin.type == 4) {
						AppState.sharedQueue.removeMatching(
								18, 0,
								owner.downloadSkin.token);
					} else if (owner.downloadSkin.type == 2) {
						AppState.sharedQueue.removeMatching(
								19, 0,
								owner.downloadSkin.token);
					}
				}
			}
			// Cleared after both success and failure, so queueDownload will accept a new skin.
			owner.downloadSkin = null;
			break;
		case 2:
			if (owner.applySkin != null) {
				// For types 3 and 4, the activity's current skin path and name are reloaded from
				// preferences, with the default label used when a key is absent.
				if (owner.applySkin.type == 4
						|| owner.applySkin.type == 3) {
					SharedPreferences sp = AppState.getPrefs(owner.getContext());
					((ImeThemeActivity) owner.getContext()).currentSkinPath = sp
							.getString("SKT1",
									owner.getContext().getString(R.string.label_def));
					((ImeThemeActivity) owner.getContext()).currentSkinName = sp
							.getString("SKT1_name",
									owner.getContext().getString(R.string.label_def));

					// arg1 holds the second value the apply task passed to onTaskResult; when it
					// is 1, preference slots 26 and 27 are reset.
					if (msg.arg1 == 1) {
						AppState.prefs.setData(26, 1);
						AppState.prefs.setData(27, GearAdjustmentView.defaultLevel);
					}
					PrefConfig.checkSkinRecord(owner.getContext());
					if (PrefConfig.skinRecorded) {
						StringBuilder headStat = new StringBuilder();
						// The stat line is the token file's text (or empty if the file is
						// missing), then the current time and the board height, joined by "|", for
						// example "<token>|<millis>|<boardH>".
						byte[] skinToken = SysFileManager.open(AppState.sysFilePath
								+ "skin.token", false);
						if (skinToken != null) {
							headStat.append(new String(skinToken));
						} else {
							headStat.append("");
						}
						long time = System.currentTimeMillis();
						headStat.append("|").append(time).append("|")
								.append(AppState.boardH);
						AppState.sendStringToCache((byte) 24,
								(byte) 16, headStat.toString());
					}
				}
				owner.onApplied(owner.applySkin);
			}
			// Cleared even when no skin was set. The progress dialog is then closed and showError
			// reports arg2, and showError does nothing for 0.
			owner.applySkin = null;
			((ImeThemeActivity) owner.getContext()).dismissProgress();
			owner.showError(msg.arg2);
			break;
		case 3:
			((ImeThemeActivity) owner.getContext()).dismissProgress();
			// A null or empty reply, or a first element other than "success", shows a toast and
			// returns early, skipping super.handleMessage.
			if (reply == null || reply.length == 0) {
				Toast.makeText(owner.getContext(), AppStrings.messages[40],
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!reply[0].equals("success")) {
				Toast.makeText(owner.getContext(), AppStrings.messages[73],
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The intent carries the image at ShareImageHandler.sharePath and the reply's second
			// element as both SMS body and text. It is sent explicitly to
			// ImeUserExperienceActivity with key 9.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + ShareImageHandler.sharePath));
			intent.putExtra("sms_body", reply[1]);
			intent.putExtra(Intent.EXTRA_TEXT, reply[1]);
			intent.setClass(owner.getContext(), ImeUserExperienceActivity.class);
			intent.putExtra("key", (byte) 9);
			owner.getContext().startActivity(intent);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
