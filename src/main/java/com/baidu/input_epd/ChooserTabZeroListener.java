/*
 * Tab listener that switches the input chooser activity to mode 0.
 */
package com.baidu.input_epd;

import android.view.View;

class ChooserTabZeroListener implements View.OnClickListener {
    final ImeInputChooserActivity activity;

    ChooserTabZeroListener(ImeInputChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setMode(0);
    }
}
