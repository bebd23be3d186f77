/*
 * Lets the user pick the handwriting recognition mode for the current orientation, or, without a
 * core file, shows a hint dialog that may offer a download. Either dialog appears only while the
 * input method's keyboard view is shown, and it is attached to that view's window. Selection state
 * lives in static fields: showing the chooser sets mContext and the pending mode,
 * HwRecModeListener changes mode as items are tapped, and saveHwRecMode, run on confirm, stores
 * it. Portrait and landscape keep separate modes, selected by AppState.isPortrait.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.HandwritingStroke;
import com.baidu.PrefConfig;
import com.baidu.TaskManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class HwRecModeDialog {
/**
 * Application context, set each time a dialog is built; saveHwRecMode skips saving while it is
 * null.
 */
static Context mContext;
/**
 * Pending recognition mode, seeded from PrefConfig and changed by list taps until confirm.
 */
static int mode;

	public static final void show(final Context c) {
		if(AppState.hasCoreFile())
			showHwRecDialog(c);
		else
			showHwDownloadDialog(c);
	}

	private static final void showHwRecDialog(final Context c) {
		// No dialog is built unless the keyboard view is shown, since its window token is needed
		// below.
		if(AppState.imeService == null || AppState.imeService.keyboardView == null || !AppState.imeService.keyboardView.isShown())
			return;
		mContext = c.getApplicationContext();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		// The mode for the current orientation seeds the pending value.
		mode = AppState.isPortrait ? PrefConfig.portHwRecMode : PrefConfig.landHwRecMode;
		// list position of the stored mode (list order: 1, 2, 0)
		int checkedItem = (mode + 2) % 3;
		dialogBuilder.setTitle(AppState.isPortrait ? R.string.port_hwRecMode : R.string.land_hwRecMode);

		HwRecModeListener yesNoListener = new HwRecModeListener();
		// One listener receives both list taps (which 0 to 2) and the confirm button
		// (BUTTON_POSITIVE), so a tap only changes mode and nothing is saved until confirm.
		dialogBuilder.setSingleChoiceItems(R.array.hwRecMode, checkedItem, yesNoListener);
		dialogBuilder.setPositiveButton(R.string.bt_confirm, yesNoListener);
		// Cancel has no handler, so the pending mode is dropped and the stored one stays.
		dialogBuilder.setNegativeButton(R.string.bt_cancel, null);
		dialogBuilder.setCancelable(false);

		AppState.warningDialog = dialogBuilder.create();
		Window window = AppState.warningDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// An attached-dialog window type needs the parent window's token, taken from the keyboard
		// view.
		params.token = AppState.imeService.keyboardView.getWindowToken();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(params);

		AppState.warningDialog.show();
	}

	private static final void showHwDownloadDialog(final Context c) {
		if(AppState.imeService == null || AppState.imeService.keyboardView == null || !AppState.imeService.keyboardView.isShown())
			return;
		mContext = c.getApplicationContext();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setTitle(R.string.bt_hint);
		dialogBuilder.setCancelable(false);
		// When TaskManager already holds a TYPE_ID task, only the wait message and one close
		// button appear; otherwise a download button handled by HwRecDownloadListener is added.
		if(TaskManager.hasTask(TaskManager.TYPE_ID)) {
			dialogBuilder.setMessage(R.string.hw_download_wait);
			dialogBuilder.setNegativeButton(R.string.bt_confirm, null);
		} else {
			dialogBuilder.setMessage(R.string.hw_download_check);
			dialogBuilder.setPositiveButton(R.string.bt_download, new HwRecDownloadListener());
			dialogBuilder.setNegativeButton(R.string.bt_cancel, null);
		}
		AppState.warningDialog = dialogBuilder.create();
		if(AppState.imeService.keyboardView != null) {
			Window window = AppState.warningDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.token = AppState.imeService.keyboardView.getWindowToken();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(params);
		}
		AppState.warningDialog.show();
	}

	/**
	 * Stores the pending mode for the current orientation when it differs from PrefConfig: it
	 * updates PrefConfig, writes the mode as a string under PortHWRecMode or LandHWRecMode, and
	 * recomputes the handwriting draw mode.
	 */
	static final void saveHwRecMode() {
		int oldMode = AppState.isPortrait ? PrefConfig.portHwRecMode : PrefConfig.landHwRecMode;
		// A null mContext or an unchanged mode skips the write and the draw mode recomputation.
		if(mContext != null && oldMode != mode) {
			if(AppState.isPortrait)
				PrefConfig.portHwRecMode = mode;
			else
				PrefConfig.landHwRecMode = mode;

			SharedPreferences.Editor editor = AppState.getPrefs(mContext).edit();
			editor.putString(AppState.isPortrait ? "PortHWRecMode" : "LandHWRecMode", String.valueOf(mode));
			editor.commit();

			// Called after PrefConfig holds the new value.
			HandwritingStroke.computeDrawMode();
		}
		// Reached even when nothing changed, so each confirm resets the keyboard's event handler
		// when one exists.
		if(AppState.imeService.keyboardView != null && AppState.imeService.keyboardView.eventHandler != null)
			AppState.imeService.keyboardView.eventHandler.reset();
	}
}
