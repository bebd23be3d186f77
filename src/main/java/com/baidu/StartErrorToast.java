/*
 * Runnable that PluginManager.onChanged posts to the main looper to show the short plugin start
 * error toast on the UI thread.
 */
package com.baidu;

import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

class StartErrorToast implements Runnable {
    final PluginManager manager;

    StartErrorToast(PluginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast.makeText(AppState.imeService,
                AppState.imeService.getString(R.string.plugin_start_error),
                Toast.LENGTH_SHORT).show();
    }
}
