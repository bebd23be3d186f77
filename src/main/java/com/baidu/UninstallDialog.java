/*
 * Shows a non-cancelable confirm/cancel dialog attached to the input method's keyboard window, and
 * only while that keyboard view is shown. The positive button hands the package name to
 * UninstallClickListener. The dialog is stored in AppState.alertDialog, and flag 2495 is set once
 * it has been shown.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * 版本过低提示Dialog
 * 
 */
public class UninstallDialog {
    /**
     * Static; holds the application context of the most recent call.
     */
    static Context mContext;

    public static void showUninstallDialog(Context context, String packageName) {
        // Without a visible keyboard view there is no window token to attach to, so nothing is
        // shown.
        if (AppState.imeService == null || AppState.imeService.keyboardView == null || !AppState.imeService.keyboardView.isShown()) {
            return;
        }
        mContext = context.getApplicationContext(); 

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setTitle(R.string.bt_hint);
        DialogInterface.OnClickListener localOnClickListener = new UninstallClickListener(packageName);
        localBuilder.setMessage(R.string.plugin_uninstall_guide);
        localBuilder.setPositiveButton(R.string.bt_confirm, localOnClickListener);
        localBuilder.setNegativeButton(R.string.bt_cancel, null);
        localBuilder.setCancelable(false);
        AppState.alertDialog = localBuilder.create();
        Window localWindow = AppState.alertDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // The keyboard view's window token together with TYPE_APPLICATION_ATTACHED_DIALOG attaches
        // the dialog to that window.
        localLayoutParams.token = AppState.imeService.keyboardView.getWindowToken();
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        localWindow.setAttributes(localLayoutParams);
        AppState.alertDialog.show();
        // Set only after show, so the early return leaves the flag unchanged.
        AppState.prefs
                .setFlag(2495, true);
    }
}
