/*
 * Page listener for the introduction screens that moves the position indicator and finishes the
 * activity once the user swipes past the last page.
 */
package com.baidu.input_epd;

import com.baidu.input.layout.intro.OnViewChangeListener;

class IntroPageChangeListener implements OnViewChangeListener {
    final ImeIntroductionActivity activity;

    IntroPageChangeListener(ImeIntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewChanged(int id) {
        if (id >= 0) {
            if (activity.currentIndex != id) {
                // With pageCount 4 the last page is 3, so id 4 finishes the activity, and
                // setCurPoint still runs with 4.
                if (id > activity.pageCount - 1 && !activity.isFinishing())
                    activity.finish();

                activity.setCurPoint(id);
            }
        }
    }
}
