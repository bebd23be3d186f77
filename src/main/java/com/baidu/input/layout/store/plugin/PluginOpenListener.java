package com.baidu.input.layout.store.plugin;

// called when the open action of a plugin is clicked
public interface PluginOpenListener {

    /**
     * Called on every open click, before the selectable check.
     */
    public void onClickOpen();
}
