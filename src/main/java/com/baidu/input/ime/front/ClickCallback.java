/*
 * Callback invoked when a press on a mark label ends inside it.
 */
package com.baidu.input.ime.front;

public interface ClickCallback {
    public void onMarkClick();
}
