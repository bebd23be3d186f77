/*
 * Sets net code 90 and a URL from entry 51 of AppStrings.urls with the package as its id
 * parameter.
 */
package com.baidu;

import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;

public class PluginDetailHandler extends PluginLinkHandler {

    public PluginDetailHandler(INetListener httpListener, String packageName) {
        super(httpListener);
        netCode = 90;
        strUrl = AppStrings.urls[51] + "&id=" + packageName;
    }

}
