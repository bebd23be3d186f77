/*
 * Toggles the checkbox inside a tapped data-clear row, so tapping anywhere on the row flips its
 * selection.
 */
package com.baidu.input_epd;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

class DataClearItemClickListener implements AdapterView.OnItemClickListener {
    final ImeDataClearActivity activity;

    DataClearItemClickListener(ImeDataClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position and id are not used. The row view itself must be a LinearLayout that holds
        // data_clear_item_check.
        CheckBox check = (CheckBox) ((LinearLayout) view).findViewById(R.id.data_clear_item_check);
        check.setChecked(!check.isChecked());
    }
}
