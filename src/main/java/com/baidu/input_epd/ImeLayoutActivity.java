/*
 * Hosts one of four content pages, chosen by the "type" extra, inside a full-screen relative
 * layout: the emoji store, the emoji manager, or one of two candidate-manager modes. A launch
 * finishes at once if it lacks the expected key, names an unknown type, or asks for storage when
 * no SD card is present. The page is told when it is shown and hidden through onStart and onStop.
 * The activity finishes on every stop unless triggerKeep was called beforehand.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.PrefConfig;
import com.baidu.CandidateManagePage;
import com.baidu.EmojiPage;
import com.baidu.EmojiStorePage;
import com.baidu.EmojiManagePage;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.AppState;

public final class ImeLayoutActivity extends Activity {

    private RelativeLayout rootLayout;
    private EmojiPage contentLayout;
    /**
     * One-shot flag set by triggerKeep; it lets a single onStop pass without finishing the
     * activity.
     */
    private boolean keepAlive = false;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Intents whose "key" extra is not 48424 are refused before anything is built.
        if (intent.getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }

        if (intent.getBooleanExtra("storage", false)) {
            DeviceInfo.initStorageDirs(this);
            if (!AppState.hasSDcard) {
                Toast.makeText(this, getString(R.string.sdcard_removed), 0).show();
                finish();
                return;
            }
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Defaults to -1 when the extra is absent, which Android treats as an unspecified
        // orientation.
        setRequestedOrientation(intent.getIntExtra("orientation", -1));

        switch (intent.getIntExtra("type", 0)) {
        case 1:
            contentLayout = new EmojiStorePage(this);
            break;
        case 2:
            contentLayout = new CandidateManagePage(this, 0);
            break;
        case 3:
            contentLayout = new EmojiManagePage(this);
            break;
        case 4:
            contentLayout = new CandidateManagePage(this, 1);
            break;
        default:
            finish();
            return;
        }

        rootLayout = new RelativeLayout(this, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);

        rootLayout.addView(contentLayout.createContentView(), layoutParams);

        // When this setting is on, a plain view with a fixed background colour is laid over the
        // whole page.
        if (PrefConfig.feature32Enabled) {
            View filter = new View(this, null);
            filter.setBackgroundColor(2130706432);
            rootLayout.addView(filter, layoutParams);
        }

        setContentView(rootLayout);
        // Runs after the content view exists. The "index" extra picks the layout mode and defaults
        // to the page's current one.
        contentLayout.setLayoutMode(intent.getIntExtra("index", contentLayout.getLayoutMode()));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is swallowed on key down and handled on key up, where it hides the page rather than
        // closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && contentLayout != null) {
            contentLayout.setVisible(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (contentLayout != null) {
            contentLayout.onShow();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (contentLayout != null) {
            contentLayout.onHide();
        }
        // After a kept stop the flag resets, so the next stop finishes the activity.
        if (keepAlive) {
            keepAlive = false;
        } else {
            finish();
        }
        // Views are released only when finishing, so a kept activity still has its page when it
        // returns.
        if (isFinishing()) {
            if (rootLayout != null) {
                rootLayout.removeAllViews();
                rootLayout = null;
            }
            contentLayout = null;
        }
    }
    
    public final void triggerKeep() {
        keepAlive = true;
    }
}
