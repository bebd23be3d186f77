/*
 * Abstract Callable base for plugin jobs, storing the PluginManager and an integer mode.
 */
package com.baidu.input.plugin;

import java.util.concurrent.Callable;

abstract class PluginTask implements Callable {
    final PluginManager manager;
    private int mode;

    public PluginTask(PluginManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

}
