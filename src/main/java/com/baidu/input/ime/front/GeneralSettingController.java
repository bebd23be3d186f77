/*
 * Backs a settings screen whose two checkboxes mirror the icon and fling flags of the shared
 * FloatSettings object and whose other buttons open further screens or close the activity. The
 * activity must call init() and setupViews() before handleIntent(), since handleIntent reads both
 * the settings object and the checkbox views. Tapping a row only flips its checkbox, and
 * onCheckedChanged is the single place that writes a flag back to FloatSettings. Because
 * setupViews attaches this controller as the checked-change listener, handleIntent's setChecked
 * calls also pass through onCheckedChanged and write the same values back.
 */
package com.baidu.input.ime.front;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.baidu.input.ime.front.floatwindow.FloatSettings;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeFrontGeneralSettingActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;

public class GeneralSettingController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final ImeFrontGeneralSettingActivity activity;
    private View moreButton;
    private View showIconRow;
    private CompoundButton showIconCheckBox;
    private View flingRow;
    private CompoundButton flingCheckBox;
    private View customButton;
    private View finishButton;
    private FloatSettings settings;

    public GeneralSettingController(ImeFrontGeneralSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes both checkboxes from the stored settings each time the screen receives an intent,
     * so flags changed elsewhere show up here.
     */
    public final void handleIntent(Intent intent) {
        this.showIconCheckBox.setChecked(this.settings.isIconAllowed());
        this.flingCheckBox.setChecked(this.settings.isFlingAllowed());
    }

    public final void init() {
        // Must run before handleIntent or any checkbox change, both of which dereference settings.
        this.settings = FloatSettings.getInstance(this.activity);
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Picks the flag by comparing view identity, so a checkbox not wired in setupViews leaves
        // the settings unchanged.
        if (buttonView == this.showIconCheckBox) {
            this.settings.setAllowIcon(buttonView.isChecked());
        } else if (buttonView == this.flingCheckBox) {
            this.settings.setAllowFling(buttonView.isChecked());
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // Usage counting is skipped when the shared prefs object has not been created yet,
                // while navigation still happens.
                if (AppState.prefs != null) {
                    AppState.prefs.addCount((short) 468);
                }
                Intent intent = new Intent();
                intent.setClass(this.activity, ImeSubConfigActivity.class);
                // The sub-config activity receives a byte type code under "settype" and a
                // localized screen title under "title".
                intent.putExtra("settype", (byte) 15);
                intent.putExtra("title", this.activity.getString(R.string.front_customtool_floatwindow));
                this.activity.startActivity(intent);
                return;
            case R.id.btn_showicon:
                // Clicking the whole row toggles its checkbox, which fires onCheckedChanged and
                // persists the new value.
                this.showIconCheckBox.setChecked(this.showIconCheckBox.isChecked() ? false : true);
                return;
            case R.id.btn_supportfling:
                this.flingCheckBox.setChecked(this.flingCheckBox.isChecked() ? false : true);
                return;
            case R.id.btn_custom:
                ImeIntentFactory.launchAction(this.activity, (byte) 56, null);
                return;
            case R.id.btn_finish:
                this.activity.finish();
                return;
            default:
                return;
        }
    }

    public final void setupViews() {
        // The window feature request has to come before setContentView, since Android rejects
        // feature requests once content is set.
        this.activity.requestWindowFeature(1);
        this.activity.setContentView(R.layout.front_quick_general_setting);
        this.moreButton = this.activity.findViewById(R.id.btn_more);
        this.showIconRow = this.activity.findViewById(R.id.btn_showicon);
        this.showIconCheckBox = (CompoundButton) this.activity.findViewById(R.id.checkbox_showicon);
        this.flingRow = this.activity.findViewById(R.id.btn_supportfling);
        this.flingCheckBox = (CompoundButton) this.activity.findViewById(R.id.checkbox_supportfling);
        this.customButton = this.activity.findViewById(R.id.btn_custom);
        this.finishButton = this.activity.findViewById(R.id.btn_finish);
        this.moreButton.setOnClickListener(this);
        this.showIconRow.setOnClickListener(this);
        this.flingRow.setOnClickListener(this);
        this.customButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        // Checkbox listeners are attached last, after every view has been looked up, so no
        // callback can reach a null field.
        this.showIconCheckBox.setOnCheckedChangeListener(this);
        this.flingCheckBox.setOnCheckedChangeListener(this);
    }
}
