/*
 * Handler for a caller-given URL that turns on checkLength(true) as it is built.
 */
package com.baidu.input.network;

public final class LengthCheckHandler extends AbsLinkHandler
{
    public LengthCheckHandler(INetListener listener, String url)
    {
        super(listener);
        netCode = 101;
        strUrl = url;
        checkLength(true);
    }
}
