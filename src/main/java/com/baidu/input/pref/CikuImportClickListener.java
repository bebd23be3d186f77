/*
 * Saves the radio choice of the owning pref's NetCikuSetAdapter to shared preferences when the
 * dialog is clicked; which button was pressed is ignored.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.baidu.input.pub.AppState;

class CikuImportClickListener implements DialogInterface.OnClickListener {
    final NetCikuSetPref pref;

    CikuImportClickListener(NetCikuSetPref pref) {
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prfs = AppState.getPrefs(pref.context);
        if (prfs != null) {
            int selectedIndex = ((NetCikuSetAdapter) pref.adapter).getSelectedIndex();
            // Only index 0 stores true; index 1, or -1 if no row was ever shown, stores false.
            boolean isChecked = (selectedIndex == 0 ? true : false);

            final SharedPreferences.Editor editor = prfs.edit();
            editor.putBoolean("CIKUPCIMPORT", isChecked);
            editor.commit();
        }
    }
}
