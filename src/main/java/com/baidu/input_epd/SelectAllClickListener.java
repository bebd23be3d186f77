/*
 * Select-all listener that checks the checkbox in every child row of the data clear list. It only
 * sets boxes to checked and never clears them.
 */
package com.baidu.input_epd;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

class SelectAllClickListener implements View.OnClickListener {
    final ImeDataClearActivity activity;

    SelectAllClickListener(ImeDataClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int count = activity.clearItemList.getChildCount();
        int i = 0;

        while (true) {
            if (i >= count)
                return;

            // Each child must be a LinearLayout containing data_clear_item_check. With zero
            // children the loop returns at once.
            LinearLayout layout = (LinearLayout) activity.clearItemList.getChildAt(i);
            CheckBox check = (CheckBox) layout.findViewById(R.id.data_clear_item_check);
            check.setChecked(true);
            ++i;
        }
    }
}
