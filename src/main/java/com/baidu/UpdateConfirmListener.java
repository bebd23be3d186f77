package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.File;

/**
 * Confirm button of the force-update dialog: opens the downloaded package with the system
 * installer. The dialog stays, so a forced update cannot be left without installing.
 */
final class UpdateConfirmListener implements View.OnClickListener {

    final Context context;

    UpdateConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The package is looked for under the name fileNames[13] in AppState.sysFilePath.
        File file = new File(AppState.sysFilePath + AppStrings.fileNames[13]);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // This MIME type is what makes the system package installer handle the file.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The dialog may be shown from the input service, which is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
