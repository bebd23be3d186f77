/*
 * Shows the list editor layout. It hides the title bar in landscape or when the system scale is
 * 0.75 or below, and otherwise sets the edit-list title. Any configuration change closes it.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.baidu.input.pub.AppState;

public class ImeListEditorActivity extends Activity {

    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppState.isPortrait || (AppState.sysScale <= 0.75f)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(R.string.editlist);
        }
        setContentView(R.layout.listeditor);
    }
}
