/*
 * Cancel handler for the update dialog: it dismisses the dialog, which fires its dismiss listener,
 * and finishes the hosting Activity when the context is one.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.input.layout.widget.UpdateDialog;

final class UpdateCancelListener implements
        android.view.View.OnClickListener {

    final UpdateDialog dialog;
    final Context context;

    UpdateCancelListener(UpdateDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Contexts that are not an Activity keep running.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
