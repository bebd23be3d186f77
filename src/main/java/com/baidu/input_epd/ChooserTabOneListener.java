/*
 * Tab listener that switches the input chooser activity to mode 1.
 */
package com.baidu.input_epd;

import android.view.View;

class ChooserTabOneListener implements View.OnClickListener {
    final ImeInputChooserActivity activity;

    ChooserTabOneListener(ImeInputChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setMode(1);
    }
}
