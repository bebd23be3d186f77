/*
 * Hosts the front general settings screen and delegates view setup and intent handling to
 * GeneralSettingController. The constructor creates the controller and the broadcast receiver.
 * onCreate registers the receiver for two actions, and onDestroy unregisters it once. Every intent
 * current at resume time, including one delivered through onNewIntent, is handed to the
 * controller.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.input.ime.front.GeneralSettingController;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.pub.AppState;

public class ImeFrontGeneralSettingActivity extends Activity {
    private GeneralSettingController frontHelper;
    /**
     * Set to true in onPause and cleared in onNewIntent.
     */
    boolean paused;
    BroadcastReceiver receiver;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public ImeFrontGeneralSettingActivity() {
        super();
        paused = false;
        frontHelper = new GeneralSettingController(this);
        receiver = new GeneralSettingReceiver(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        frontHelper.init();
        frontHelper.setupViews();
        IntentFilter filter1 = new IntentFilter("com.baidu.input.entry.launcer");
        IntentFilter filter2 = new IntentFilter(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // One receiver is registered under two filters, and the single unregisterReceiver call in
        // onDestroy removes both.
        registerReceiver(receiver, filter1);
        registerReceiver(receiver, filter2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        paused = false;
        super.onNewIntent(intent);
        setIntent(intent);
        // The toast text comes from the IME service, so AppState.imeService must already be set.
        Toast.makeText(this, AppState.imeService.getString(R.string.plugin_multimedia_menu_click), 0).show();
    }

    @Override
    protected void onPause() {
        paused = true;
        // 判断是否要开启浮动菜单
        FloatWindowManager.getInstance(this).getStateTracker().refreshHint();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Since onNewIntent calls setIntent, this is the most recent intent delivered to the
        // page.
        frontHelper.handleIntent(getIntent());
    }
}
