/*
 * Key listener for the search box that runs a search when Enter is pressed with a non-empty
 * keyword.
 */
package com.baidu.input_epd;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final ImeSearchActivity searchActivity;

    EnterKeyListener(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        // Both key down and key up reach this check; only key down runs the search.
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            // An empty keyword returns true, consuming both Enter events so nothing else sees
            // them; with text the method returns false, so the key still reaches the view.
            if (TextUtils.isEmpty(this.searchActivity.keyword)) {
                result = true;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.searchActivity.search(this.searchActivity.keyword, false);
            }
        }

        return result;
    }
}
