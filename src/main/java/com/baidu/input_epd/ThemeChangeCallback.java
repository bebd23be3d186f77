/*
 * Theme view callback that asks the theme activity to change its view on any change event. It
 * ignores the event value and does nothing on idle calls.
 */
package com.baidu.input_epd;

class ThemeChangeCallback implements ViewChangeListener {
    final ImeThemeActivity activity;

    ThemeChangeCallback(ImeThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewChanged(byte event) {
        activity.changeView(true);
    }

    @Override
    public void onViewIdle(byte arg) {

    }
}
