/*
 * Sends caller-supplied bytes as the request body to a fixed link, with the access point appended
 * to the URL as sp.
 */
package com.baidu.input.network;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

/**
 * 访问 Url + 特定参数，参数内容用 byte[] 包装
 */
public final class RawBytesHandler extends AbsLinkHandler {

    /** 上传内容 */
    private byte[] payload;

    public RawBytesHandler(INetListener listener, byte[] content) {
        super(listener);
        payload = content;
        strUrl = AppStrings.links[13];
        // The cast appends netAp as a decimal integer.
        strUrl += "sp=" + (int) AppState.netAp;
    }

    /** {@inheritDoc} */
    @Override
    protected final byte[] getOutput() {
        // Returns the array as it was given, with no copy made.
        return payload;
    }
}
