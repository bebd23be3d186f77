/*
 * Broadcast receiver that closes the search activity with exit(false) when the intent action
 * equals the string it compares against; any other action is ignored.
 */
package com.baidu.input_epd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LauncherEntryReceiver extends BroadcastReceiver {
    final ImeSearchActivity searchActivity;

    LauncherEntryReceiver(ImeSearchActivity activity) {
        super();
        this.searchActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.baidu.input.entry.launcer".equals(intent.getAction())) {
            this.searchActivity.exit(false);
        }
    }
}
