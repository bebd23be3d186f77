/*
 * Runs after theme resources load. It sets up the view if the activity is still alive, and
 * otherwise drops its view references.
 */
package com.baidu.input_epd;

class ThemeLoadRunnable implements Runnable {
    final ImeThemeActivity activity;

    ThemeLoadRunnable(ImeThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 该界面未被销毁
        if (!activity.isFinishing()) {
            activity.dismissProgress();
            activity.setupView();
        } else {
            activity.clearViewReferences();
        }
    }
}
