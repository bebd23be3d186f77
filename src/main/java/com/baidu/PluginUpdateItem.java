package com.baidu;

/**
 * Type 10 record; checkedFlag is not stored in the JSON.
 */
public class PluginUpdateItem extends CachedResource {
    public boolean checkedFlag = false;
    /** Set from the record: the update is mandatory, so the user is reminded of it. */
    public boolean mandatory = false;

    public PluginUpdateItem() {
        super();
    }
}
