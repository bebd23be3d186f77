package com.baidu.input_epd;

import android.view.View;

/**
 * Maps a tapped key-hand mode check to its index and asks the activity to update the checks.
 */
class TabClickListener implements View.OnClickListener {
    final ImeUserExperienceActivity activity;

    TabClickListener(ImeUserExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.modeChecks != null) {
            int index = 0;
            // Any view other than modeChecks[0] or modeChecks[1] is treated as index 2. Nothing
            // happens while modeChecks is null.
            if (v == activity.modeChecks[0])
                index = 0;
            else if (v == activity.modeChecks[1])
                index = 1;
            else
                index = 2;

            activity.updateKeyHandChecks(index, true);
        }
    }
}
