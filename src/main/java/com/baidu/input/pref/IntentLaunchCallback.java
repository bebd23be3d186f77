/*
 * Adapter that launches a stored intent through the owning controller as soon as a view change is
 * reported.
 */
package com.baidu.input.pref;

import android.content.Intent;

import com.baidu.input_epd.ViewChangeListener;

class IntentLaunchCallback implements ViewChangeListener{

    final SettingsPrefController owner;

    final Intent intent;

    IntentLaunchCallback(SettingsPrefController owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void onViewChanged(byte state) {
        // The state byte is not consulted, so each change notification launches the same intent
        // again.
        owner.launchWithMenuLogo(intent);
    }

    @Override
    public void onViewIdle(byte state) {
    }

}
