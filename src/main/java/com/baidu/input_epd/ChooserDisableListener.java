/*
 * Button listener that finishes the input chooser through finishWithSave with false.
 */
package com.baidu.input_epd;

import android.view.View;

class ChooserDisableListener implements View.OnClickListener {
    final ImeInputChooserActivity activity;

    ChooserDisableListener(ImeInputChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithSave(false);
    }
}
