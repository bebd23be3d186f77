/*
 * Preference that switches the input engine between two modes stored under the "wbmode" key. A
 * click shows a single-choice dialog with the current mode checked and hands this preference to
 * the choice and cancel listeners. setWbMode saves a changed mode, reloads the core and then
 * always shows a confirmation naming the chosen mode.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.PrefConfig;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class WbPref extends Preference {
    private Context appContext;
    private int wbMode;

    public WbPref(Context context) {
        super(context);
        loadMode(context);
    }

    public WbPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMode(context);
    }

    public WbPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadMode(context);
    }

    /**
     * The application context is kept for later preference and resource access; any stored value
     * other than 0 is read as 1, so wbMode starts as 0 or 1.
     */
    private void loadMode(Context context) {
        appContext = context.getApplicationContext();        
        wbMode = AppState.getPrefs(appContext).getInt("wbmode", 
                0) == 0 ? 0 : 1;
    }


    /**
     * Only mode 1 is stored as 1 and any other value stores 0, yet wbMode keeps the raw value,
     * which also indexes the mode-name array. The core is closed and reloaded while holding its
     * lock so the new mode takes effect, and the confirmation appears even when the mode was
     * unchanged.
     */
    final void setWbMode(int mode) {
        if (wbMode != mode) {
            int wbKey = 0;
            switch (mode) {
            case 1:
                wbKey = 1;
                break;
            }
            AppState.getPrefs(appContext).edit().putInt("wbmode", wbKey)
                    .commit();
            PrefConfig.wbMode = wbKey;
            if (AppState.core != null) {
                synchronized (AppState.core) {
                    AppState.closeCore();
                    AppState.reloadCore(appContext);
                }
            }

            wbMode = mode;
            if (AppState.prefs != null) {
                AppState.prefs.addCount((short) 422);
            }
        }

        // show the selected mode
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.app_name);
        String wbModeArr[] = appContext.getResources().getStringArray(
                R.array.ARRAY_WB_MODE);
        String message = appContext.getResources().getString(
                R.string.str_wb_wbsetsucess);
        message = String.format(message, wbModeArr[mode]);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.bt_confirm, new WbDismissListener(this));
        dialog.create().show();
    }
    
    
    @Override
    protected final void onClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getTitle());
        // The currently saved mode is the checked item.
        dialog.setSingleChoiceItems(R.array.ARRAY_WB_MODE, wbMode, new WbChoiceListener(this));
        dialog.setNegativeButton(R.string.bt_cancel, new WbCancelListener(this));
        dialog.create().show();
    }
}
