/*
 * Button listener that finishes the input chooser through finishWithSave with true.
 */
package com.baidu.input_epd;

import android.view.View;

class ChooserEnableListener implements View.OnClickListener {
    final ImeInputChooserActivity activity;

    ChooserEnableListener(ImeInputChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithSave(true);
    }
}
