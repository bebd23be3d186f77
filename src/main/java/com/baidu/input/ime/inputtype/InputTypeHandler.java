/*
 * Runs the UI reactions of an input-type row on the thread that built the row, chosen by message
 * code. Code 1 resets the download button and shows a network-error toast. Code 2 swaps any
 * showing shared dialog for a prompt to enable the downloaded keymap. Code 3 asks the chooser
 * activity to refresh, and code 4 reloads key mappings and the keyboard page. The row posts these
 * codes from its network and download callbacks, so all view changes pass through this handler.
 */
package com.baidu.input.ime.inputtype;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.KeyMapper;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeInputChooserActivity;
import com.baidu.input_epd.R;

class InputTypeHandler extends Handler {

    final InputTypeRow row;

    InputTypeHandler(InputTypeRow row) {
        super();
        this.row = row;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                //网络错误
                if (row.actionButton == null || !(row.actionButton instanceof DownloadButton)) {
                    break;
                }
                ((DownloadButton) row.actionButton).setState(0);
                Toast.makeText(row.mContext, R.string.network_err, 0).show();
                break;

            case 2:
                // AppState keeps a single shared dialog, so one that is still showing is closed
                // before it is replaced.
                if (AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
                    AppState.alertDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(AppState.imeService.keyboardView.getContext());
                builder.setTitle(R.string.bt_hint);

                StringBuilder buf = new StringBuilder()
                        .append(row.mContext.getString(R.string.hw_download_success))
                        .append(row.mContext.getString(R.string.hw_enable));
                builder.setMessage(buf.toString());
                builder.setPositiveButton(R.string.bt_yes, new KeymapSwitchListener(this));
                builder.setNegativeButton(R.string.bt_no, null);
                builder.setCancelable(false);

                AppState.alertDialog = builder.create();

                Window window = AppState.alertDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The dialog takes the keyboard view's window token and the attached-dialog type,
                // which ties it to the keyboard's window; these attributes must be set before
                // show().
                lp.token = AppState.imeService.keyboardView.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
                AppState.alertDialog.show();

                break;

            case 3:
                // The refresh is sent only when the row's context is the chooser activity;
                // otherwise the message is dropped.
                if (row.mContext == null || !(row.mContext instanceof ImeInputChooserActivity)) {
                    break;
                }
                ((ImeInputChooserActivity) row.mContext).refreshView(1);
                break;

            case 4:
                // With no keyboard view there is no page to reload, so the key refresh is skipped
                // as well.
                if (AppState.imeService.keyboardView == null) {
                    break;
                }


                KeyMapper.refreshKeys();
                AppState.imeService.keyboardView.loadPageForState();
                break;

            default:
                break;
        }
    }
}
