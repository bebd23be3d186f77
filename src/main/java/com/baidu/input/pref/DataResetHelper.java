/*
 * Shows the hard-keyboard mode chooser, or, when AppState reports no core file, a hint dialog that
 * may offer a download. Static fields carry state between the dialog and its separate listener
 * classes: show sets mContext, radios holds the three check boxes while the chooser is open, and
 * mode holds the pending choice that KeyHandConfirmListener later passes to saveMode. The saved
 * mode is stored under KEYHANDMODE and copied into PrefConfig.hardInputMode.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.baidu.BoardView;
import com.baidu.PrefConfig;
import com.baidu.TaskManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.R;

public class DataResetHelper {
/**
 * Application context used by saveMode and KeyHandDownloadListener; it is set at the start of each
 * show call, so show must run before either.
 */
static Context mContext;
/**
 * The half, full and none check boxes at indexes 0 to 2, matching mode values;
 * KeyHandDismissListener sets this to null, so updateRadios works only while the chooser is open.
 */
static CheckBox[] radios;
/**
 * Pending mode chosen in the chooser and not yet saved; 0 and 1 check the first two boxes, and any
 * other value checks the third.
 */
static int mode;

	public static void show(final Context c, final BoardView view) {
		mContext = c.getApplicationContext();
		// With the core file present the chooser opens; otherwise a hint dialog tells the user to
		// wait for a running task or offers a download.
		if(AppState.hasCoreFile())
			showDialog(c, view);
		else {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
			dialogBuilder.setTitle(R.string.bt_hint);
			dialogBuilder.setCancelable(false);
			// When TaskManager already holds a TYPE_ID task, only the wait message and one close
			// button appear; otherwise a download button handled by KeyHandDownloadListener is
			// added.
			if(TaskManager.hasTask(TaskManager.TYPE_ID)) {
				dialogBuilder.setMessage(R.string.hw_download_wait);
				dialogBuilder.setNegativeButton(R.string.bt_confirm, null);
			} else {
				dialogBuilder.setMessage(R.string.hw_download_check);
				dialogBuilder.setPositiveButton(R.string.bt_download, new KeyHandDownloadListener());
				dialogBuilder.setNegativeButton(R.string.bt_cancel, null);
			}
			// The dialog is stored in the shared AppState.warningDialog slot, replacing the
			// reference held there.
			AppState.warningDialog = dialogBuilder.create();
			// Without a view there is no parent token, so the dialog keeps its default window
			// settings.
			if(view != null) {
				Window window = AppState.warningDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// An attached-dialog window type needs the parent window's token, here taken from
				// the keyboard view.
				params.token = view.getWindowToken();
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				window.setAttributes(params);
			}
			AppState.warningDialog.show();
		}
	}

	private static final void showDialog(final Context c, final BoardView view) {
		// Without a view the chooser is replaced by launching action 41 through ImeIntentFactory.
		if(view == null)
			ImeIntentFactory.launchAction(c, (byte)41, null);
		else {
			AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(c);
			dialogBuilder.setTitle(R.string.keyhand_title);
			LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.keyhand_chooser, null);
			dialogBuilder.setView(layoutView);

			radios = new CheckBox[3];
			radios[0] = (CheckBox)layoutView.findViewById(R.id.half_radio);
			radios[1] = (CheckBox)layoutView.findViewById(R.id.full_radio);
			radios[2] = (CheckBox)layoutView.findViewById(R.id.none_radio);

			KeyHandRadioListener radioListener = new KeyHandRadioListener();
			radios[0].setOnClickListener(radioListener);
			radios[1].setOnClickListener(radioListener);
			radios[2].setOnClickListener(radioListener);

			// The default of 2 checks the none box when nothing has been stored yet.
			mode = AppState.getPrefs(c).getInt("KEYHANDMODE", 2);
			// Passing false leaves mode as just read, since it already matches the boxes.
			updateRadios(mode, false);

			// Confirm is the only button, and the dialog is made non-cancelable below.
			dialogBuilder.setPositiveButton(R.string.bt_confirm, new KeyHandConfirmListener());

			AppState.warningDialog = dialogBuilder.create();
			// Dismissing the dialog clears radios, releasing this dialog's check boxes.
			AppState.warningDialog.setOnDismissListener(new KeyHandDismissListener());
			AppState.warningDialog.setCancelable(false);

			Window window = AppState.warningDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.token = view.getWindowToken();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(params);

			AppState.warningDialog.show();
		}
	}


	/**
	 * Writes the key synchronously with commit and copies it into PrefConfig.hardInputMode as a
	 * byte; if getPrefs returns null nothing is saved or copied.
	 */
	static final void saveMode(final int key) {
		SharedPreferences prefs = AppState.getPrefs(mContext);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("KEYHANDMODE", key);
			editor.commit();
			PrefConfig.hardInputMode = (byte)key;
		}
	}

	/**
	 * Checks exactly one box for s: 0 the first, 1 the second, anything else the third, so s = 5
	 * checks none_radio. With updateMode true, s is also stored as the pending mode unchanged.
	 */
	static final void updateRadios(final int s, final boolean updateMode) {
		switch(s) {
		case 0:
			radios[0].setChecked(true);
			radios[1].setChecked(false);
			radios[2].setChecked(false);
			break;
		case 1:
			radios[0].setChecked(false);
			radios[1].setChecked(true);
			radios[2].setChecked(false);
			break;
		default:
			radios[0].setChecked(false);
			radios[1].setChecked(false);
			radios[2].setChecked(true);
		}
		if(updateMode)
			mode = s;
	}
}
