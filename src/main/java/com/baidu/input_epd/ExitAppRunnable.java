/*
 * Runnable that ends the whole process with exit status 0 when it runs.
 */
package com.baidu.input_epd;

class ExitAppRunnable implements Runnable {
    final ImeDataClearActivity activity;

    ExitAppRunnable(ImeDataClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        System.exit(0);
    }
}
