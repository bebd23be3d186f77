/*
 * Skip button listener that finishes the introduction activity unless it is already finishing,
 * which avoids a second finish call.
 */
package com.baidu.input_epd;

import android.view.View;

class IntroSkipListener implements View.OnClickListener {
    final ImeIntroductionActivity activity;

    IntroSkipListener(ImeIntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing())
            activity.finish();
    }
}
