/*
 * Starts a PhraseTask with the given action in the background, then closes the dialog straight
 * away.
 */
package com.baidu;

import android.content.Context;

public class BackgroundTaskDialog extends UpdateDialogBase {

    public BackgroundTaskDialog(Context context, int action) {
        super(context);
        PhraseTask task = new PhraseTask(context, action);
        task.start();
        finish();
    }
}
