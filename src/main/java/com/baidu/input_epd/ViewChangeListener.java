/*
 * Callback interface for view change and idle events, each of which carries one byte.
 */
package com.baidu.input_epd;

public interface ViewChangeListener {
    void onViewChanged(byte event);

    void onViewIdle(byte arg);
}
