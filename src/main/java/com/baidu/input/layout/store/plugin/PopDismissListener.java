/*
 * Declares one callback method, onDismissPop, which takes no arguments and returns nothing.
 */
package com.baidu.input.layout.store.plugin;

public interface PopDismissListener {

    public void onDismissPop();
}
