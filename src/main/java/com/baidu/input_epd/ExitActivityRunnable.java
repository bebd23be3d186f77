/*
 * Task posted by SearchStateListener to the activity's uiHandler; it calls exit(false) on the
 * search activity.
 */
package com.baidu.input_epd;

class ExitActivityRunnable implements Runnable {
    final SearchStateListener parent;

    ExitActivityRunnable(SearchStateListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.searchActivity.exit(false);
    }
}
