package com.baidu.input.layout.store.plugin;

import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;
import com.baidu.PluginLinkHandler;

/**
 * plugin store list request
 *
 */
public class PluginListRequest extends PluginLinkHandler {

    /**
     * constructor
     * 
     * @param linkListener
     *            request listener
     * @param page
     *            the requestPage
     */
    public PluginListRequest(INetListener linkListener, int page) {
        super(linkListener);
        // The page number is always sent. Memory size is added only when positive, so 0 or a
        // negative value leaves it out.
        strUrl = AppStrings.urls[50] + "&page=" + page;
        long mem = sysInfo.getTotalMemory();
        if (0 < mem) {
            strUrl = strUrl + "&mem=" + mem;
        }
    }
}
