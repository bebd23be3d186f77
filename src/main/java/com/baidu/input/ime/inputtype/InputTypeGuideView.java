/*
 * Builds the first-run screen where the user picks one of four input options, each shown as a
 * radio button plus an icon. Tapping either one calls setRadio, which checks that option alone,
 * enables the start button and shows a hint. The start button stores the network name and then
 * either finishes at once or, for option index 1 when AppState.hasCoreFile() is false, opens a
 * download dialog. The dialog's buttons come back to the DialogInterface onClick. finish reads the
 * checked index back from radioButtons, turns it into a KeyMapper slot flag and asks the guider
 * activity to close.
 */
package com.baidu.input.ime.inputtype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.KeyMapper;
import com.baidu.LinkHandlerStarterDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeGuiderActivity;
import com.baidu.input_epd.R;
import com.baidu.util.NetUtil;

/**
 * Implements both click interfaces, so one object handles taps on the options, on the start button
 * and on the download dialog's buttons.
 */
public class InputTypeGuideView extends FrameLayout implements DialogInterface.OnClickListener, View.OnClickListener {
    private Context context;
    /**
     * The order is fixed at 0 py, 1 hw, 2 wb, 3 bh; getSelectRadioId, setRadio, finish and both
     * onClick methods all rely on these indices.
     */
    private CustRadioButton radioButtons[];
    private ImageView pyIcon, hwIcon, wbIcon, bhIcon;
    /**
     * Assigned only when the download dialog is built while AppState.netStat is 0; until then it
     * is null, and later it still refers to the last such dialog's box.
     */
    private CheckBox noRemindCheckBox;
    private ImeGuiderActivity guiderActivity;
    private Button startButton;
    private LinearLayout hintLayout;
    private TextView hintText;

    public InputTypeGuideView(ImeGuiderActivity act) {
        // The view itself is built on the activity's base context, while the context field holds
        // the application context used for strings.
        super(act.getBaseContext());

        LayoutInflater inf = LayoutInflater.from(act.getBaseContext());
        // Inflated with no parent and attached by addView at the end of the constructor.
        View v = inf.inflate(R.layout.ipttype_guide, null);

        guiderActivity = act;
        context = act.getApplicationContext();

        radioButtons = new CustRadioButton[4];
        radioButtons[0] = (CustRadioButton) v.findViewById(R.id.ipt_type_py_radio);
        radioButtons[0].setChecked(false);
        radioButtons[0].setText(context.getString(R.string.py));
        radioButtons[0].setTextColor(Color.BLACK);
        radioButtons[0].setOnClickListener(this);
        pyIcon = (ImageView) v.findViewById(R.id.ipt_type_py);
        pyIcon.setOnClickListener(this);

        radioButtons[1] = (CustRadioButton) v.findViewById(R.id.ipt_type_hw_radio);
        radioButtons[1].setChecked(false);
        radioButtons[1].setText(context.getString(R.string.hw));
        radioButtons[1].setTextColor(Color.BLACK);
        radioButtons[1].setOnClickListener(this);
        hwIcon = (ImageView) v.findViewById(R.id.ipt_type_hw);
        hwIcon.setOnClickListener(this);

        radioButtons[2] = (CustRadioButton) v.findViewById(R.id.ipt_type_wb_radio);
        radioButtons[2].setChecked(false);
        radioButtons[2].setText(context.getString(R.string.wb));
        radioButtons[2].setTextColor(Color.BLACK);
        radioButtons[2].setOnClickListener(this);
        wbIcon = (ImageView) v.findViewById(R.id.ipt_type_wb);
        wbIcon.setOnClickListener(this);

        radioButtons[3] = (CustRadioButton) v.findViewById(R.id.ipt_type_bh_radio);
        radioButtons[3].setChecked(false);
        radioButtons[3].setText(context.getString(R.string.bh));
        radioButtons[3].setTextColor(Color.BLACK);
        radioButtons[3].setOnClickListener(this);
        bhIcon = (ImageView) v.findViewById(R.id.ipt_type_bh);
        bhIcon.setOnClickListener(this);

        startButton = (Button)v.findViewById(R.id.config_start);
        startButton.setOnClickListener(this);

        // Disabled until an input type is selected
        startButton.setEnabled(false);
        // Grey text marks the disabled state; setRadio turns it white when it enables the button.
        startButton.setTextColor(0xffc0c0c0);

        hintLayout = (LinearLayout) v.findViewById(R.id.ipt_hint);
        // INVISIBLE rather than GONE keeps the hint's space reserved, so the layout does not shift
        // when setRadio shows it.
        hintLayout.setVisibility(INVISIBLE);
        hintText = (TextView) v.findViewById(R.id.ipt_hint_text);

        addView(v);
    }

    /**
     * Maps the checked index to a slot flag: 1 gives 2, 2 gives 3, 3 gives 4, and index 0 or no
     * selection (-1) gives 0. For example, choosing hw (index 1) calls updateSlotFlags(2), and
     * then the activity is told to finish if it is set.
     */
    private void finish() {
        switch (getSelectRadioId()) {
                    case 1:
                        KeyMapper.updateSlotFlags(2);
                        break;
                    case 2:
                        KeyMapper.updateSlotFlags(3);
                        break;
                    case 3:
                        KeyMapper.updateSlotFlags(4);
                        break;
                    default: 

                KeyMapper.updateSlotFlags(0);
                        break;
                }
                if (guiderActivity != null) {
                    guiderActivity.doFinish();
                }
    }

    /**
     * Scans all buttons and returns the index of the last checked one, or -1 when none is checked;
     * setRadio leaves at most one checked.
     */
    private final int getSelectRadioId() {
         int rv = -1;
         if (radioButtons != null) {
            for (int i = 0; i < radioButtons.length; i ++) {
                if (radioButtons[i] != null && radioButtons[i].isChecked()) {
                    rv = i;
                }
            }
         }
         return rv;
    }

    /**
     * Ids outside 0..3 are ignored entirely, so nothing is enabled or shown. A valid id checks
     * only the matching button and unchecks the other three, then enables start and fills the
     * hint.
     */
    private final void setRadio(int id) {
         if (radioButtons != null) {
            if ((id >= 0) && (id < 4)) {
                for (int i = 0; i < 4; i ++) {
                    if (radioButtons[i] != null) {
                        radioButtons[i].setChecked(i == id);
                    }
                }

                startButton.setEnabled(true);
                startButton.setTextColor(0xffffffff);

                hintLayout.setVisibility(VISIBLE);

                switch (id) {
                    case 0:
                        // For options 0, 2 and 3 every "N" in the shared template is replaced by
                        // the option's name; option 1 joins two separate strings instead.
                        String hint = context.getString(R.string.input_xx_hint).replace("N", context.getString(R.string.py));
                        hintText.setText(hint);
                        break;
                    case 1:
                        hint = context.getString(R.string.input_hw1_hint) + context.getString(R.string.input_hw2_hint);
                        hintText.setText(hint);
                        break;
                    case 2:
                        hint = context.getString(R.string.input_xx_hint).replace("N", context.getString(R.string.wb));
                        hintText.setText(hint);
                        break;
                    case 3:
                        hint = context.getString(R.string.input_xx_hint).replace("N", context.getString(R.string.bh));
                        hintText.setText(hint);
                        break;
                }
            }
         }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            // Declining falls back to option 0 and clears only the bit with value 4 in preference
            // 168. For example, a stored 7 becomes 7 & ~4 = 3 and the other bits are kept.
            setRadio(0);
            if (AppState.prefs != null) {
                AppState.prefs.setShort(168, AppState.prefs.getShort(168) & (~4));
            }
            break;
        case DialogInterface.BUTTON_POSITIVE:
            switch (AppState.netStat) {
            case 0:
                // With no network (netStat 0), LinkHandlerStarterDialog is created only if the
                // no-remind box is visible and checked. Any exception from the launch is
                // swallowed, and this branch does not call finish, so the guide stays open.
                if (noRemindCheckBox != null && noRemindCheckBox.isShown() && noRemindCheckBox.isChecked()) {
                    new LinkHandlerStarterDialog(context);
                }
                try {
                    ImeIntentFactory.launchAction(context, (byte) 27, null);
                } catch (Exception e) {
                }
                break;
            default:   
                
                // When netStat is non-zero, the link dialog is created and the guide finishes; the
                // checked option is index 1 here, so finish applies slot flag 2.
                new LinkHandlerStarterDialog(context);
                finish();
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.ipt_type_py:
            case R.id.ipt_type_py_radio:
                setRadio(0);
                break;
            case R.id.ipt_type_hw:
            case R.id.ipt_type_hw_radio:
                setRadio(1);
                break;
            case R.id.ipt_type_wb:
            case R.id.ipt_type_wb_radio:
                setRadio(2);
                break;
            case R.id.ipt_type_bh:
            case R.id.ipt_type_bh_radio:
                setRadio(3);
                break;
            case R.id.config_start:
                {
                    // The current network name is written under "status_net_sel_input_type" before
                    // any branching, so it is stored even when the download dialog opens instead
                    // of finishing.
                    SharedPreferences pref = AppState.getPrefs(guiderActivity);
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        if (editor != null) {
                            editor.putString("status_net_sel_input_type", NetUtil.getNetName(guiderActivity.getApplicationContext()));
                            editor.commit();
                        }
                    }

                    // The start button is only enabled after setRadio, so the index is normally
                    // 0..3 here; only index 1 can open the dialog.
                    switch (getSelectRadioId()) {
                                case 1:
                                    if (AppState.prefs != null) {
                                        AppState.prefs.addByte(2482);
                                    }

                                    if (!AppState.hasCoreFile()) {
                                        DeviceInfo.isOnline(context);
                                        // The dialog is built only for netStat values 0 through 3;
                                        // any other value breaks out without finishing, and the
                                        // guide stays on screen.
                                        switch (AppState.netStat) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:

                                            AlertDialog.Builder db = new AlertDialog.Builder(guiderActivity) ;
                                            db.setTitle(R.string.bt_hint);

                                            LayoutInflater inf = LayoutInflater.from(context);
                                            View v1 = inf.inflate(R.layout.hw_download_alert, null);

                                            // The no-remind box appears only when offline, and the
                                            // positive button's label is switched to the
                                            // check-network text in that same case.
                                            if (AppState.netStat == 0) {
                                                noRemindCheckBox = (CheckBox)v1.findViewById(R.id.checkBox);
                                                noRemindCheckBox.setVisibility(VISIBLE);
                                            }

                                            db.setView(v1);

                                            db.setPositiveButton(AppState.netStat != 0 ? R.string.bt_yes : R.string.bt_check_net, this);
                                            db.setNegativeButton(R.string.bt_no, this);
                                            // Not cancelable, so the user has to pick one of the
                                            // two buttons; both are routed to
                                            // onClick(DialogInterface, int).
                                            db.setCancelable(false);
                                            db.create().show();
                                            break;
                                        default:    
                                            break;
                                        }
                                    } else {


                                        // Option 1 with its core file already present needs no
                                        // download and finishes directly.
                                        finish();
                                    }
                                    break;
                                default: 
                                    // Options 0, 2 and 3 share the same counter call as option 1,
                                    // then finish straight away.
                                    if (AppState.prefs != null) {
                                        AppState.prefs.addByte(2482);
                                    }
                                    finish();
                                    break;
                            }
                }
            }
        }
    }
}
