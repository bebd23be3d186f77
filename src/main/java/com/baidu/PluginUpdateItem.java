package com.baidu;

/**
 * Type 10 record; checkedFlag is not stored in the JSON.
 */
public class PluginUpdateItem extends CachedResource {
    public boolean checkedFlag = false;

    public PluginUpdateItem() {
        super();
    }
}
