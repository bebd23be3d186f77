/*
 * Edits three boolean settings in one multi-choice dialog. handleClick loads them from
 * AppState.getPrefs and shows one checkbox per label read from "mix". The confirm button writes
 * all three back in a single commit.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

public final class EmojiSwitchPref extends AbsCustPref implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * 配置内容条目
     */
    private String[] items;

    /**
     * 选项值
     */
    private boolean[] checkedStates = new boolean[3];

    public EmojiSwitchPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void handleClick() {
        SharedPreferences pref = AppState.getPrefs(context);
        // The defaults differ: emoji_on_lx is true when unset and the other two are false. Index
        // order 0 to 2 must match the order of the labels in "mix".
        checkedStates[0] = pref.getBoolean("emoji_on_input", false);
        checkedStates[1] = pref.getBoolean("emoji_on_lx", true);
        checkedStates[2] = pref.getBoolean("MMLX", false);
        items = SysFileManager.read(getContext(), "mix");
        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
        dlg.setTitle(getTitle());
        // The dialog updates checkedStates itself as boxes are toggled, which is why the
        // multi-choice listener below can stay empty.
        dlg.setMultiChoiceItems(items, checkedStates, this);
        dlg.setPositiveButton(R.string.bt_confirm, this);
        // Cancel has no listener, so nothing is saved; unsaved toggles are lost because
        // handleClick reloads from the preferences each time.
        dlg.setNegativeButton(R.string.bt_cancel, null);
        AppState.alertDialog = dlg.create();
        AppState.alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            SharedPreferences pref = AppState.getPrefs(context);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("emoji_on_input", checkedStates[0]);
                editor.putBoolean("emoji_on_lx", checkedStates[1]);
                editor.putBoolean("MMLX", checkedStates[2]);
                editor.commit();
            }
        }
        // Only the confirm button reaches this method; items is cleared and checkedStates is
        // reread on the next click.
        items = null;
    }

}
