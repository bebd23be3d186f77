/*
 * Callback with no arguments, invoked when some data has changed.
 */
package com.baidu.input.pref;

public interface OnDataChangedListener {
    public void onDataChanged();
}
