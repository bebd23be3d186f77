/*
 * Sets net code 91 and a URL from entry 52 of AppStrings.urls carrying the package id and, only
 * when the reported total memory is positive, a mem parameter.
 */
package com.baidu;

import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;

public class PluginCheckHandler extends PluginLinkHandler {

    public PluginCheckHandler(INetListener httpListener, String packageName) {
        super(httpListener);
        netCode = 91;
        strUrl = AppStrings.urls[52] + "&id=" + packageName;
        long mem = sysInfo.getTotalMemory();
        if(mem>0){
            strUrl+="&mem="+mem;
        }
    }

    @Override
    protected byte[] getOutput() {
        return super.getOutput();
    }
}
