/*
 * Sends queued notification data from AppState.sharedQueue and applies the server's reply. The URL
 * gets the network access point, a settings signature and ptime, the seconds since timestamps[4]
 * or -1 when that is 0; the body is the sharedQueue query, a full one when fullSync is set. On a
 * reply, the current time is stored under pref 1784, the reply is parsed and applied, and the
 * listener gets {"success", count}.
 */
package com.baidu;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

import java.io.UnsupportedEncodingException;

public final class StatsUploadHandler extends AbsLinkHandler {
    private boolean fullSync;

    public StatsUploadHandler(INetListener listener, String url,
            boolean fullSync) {
        super(listener);
        netCode = 102;
        this.fullSync = fullSync;
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("sp=").append(AppState.netAp).append('&').append(
                "pm3=").append(buildSignature());
        long time = AppState.timestamps[4];
        long ptime = time != 0
                ? (System.currentTimeMillis() - time) / 1000
                : -1;
        sb.append('&').append("ptime=").append(ptime);
        strUrl = sb.toString();
        checkHtml(false);
    }

    // Packs setting flags into bits, offset by part of the device hash.
    private int buildSignature() {
        int gn = 0;
        int i1 = (((int) AppState.prefs.getData(1911)) & 0xff) >= 1 ? 1 : 0;
        int sp = AppState.prefs.getShort(1906);
        int gps = AppState.prefs.getShort(1907);

        // Builds seven bits, highest first: pref 1911 data at least 1, short 1907 at least 1,
        // short 1906 at least 1, data 1910 above 1, data 1912 above 1, flag 1909, data 1908 above
        // 3; all set gives 127.
        gn = (i1 << 1) + (gps >= 1 ? 1 : 0);
        gn = (gn << 1) + (sp >= 1 ? 1 : 0);
        gn = (gn << 1) + ((((int) AppState.prefs.getData(1910)) & 0xff) > 1
                ? 1
                : 0);
        gn = (gn << 1) + ((((int) AppState.prefs.getData(1912)) & 0xff) > 1
                ? 1
                : 0);
        gn = (gn << 1) + (AppState.prefs.getFlag(1909) ? 1 : 0);
        gn = ((gn << 1) + ((((int) AppState.prefs.getData(1908)) & 0xff) > 3
                ? 1
                : 0)) & 0xff;

        char[] md5 = DeviceInfo.md5Hex(DeviceInfo.commonParams[1]);
        // Adds the first five hex digits of the device hash, a value from 0 to 1048575; e.g. a
        // prefix 00010 adds 16.
        gn += Integer.parseInt(new String(md5, 0, 5), 16);
        return gn;
    }

    @Override
    protected final void analyseResults(byte[] data)
            throws UnsupportedEncodingException {
        AppState.prefs.toBytes((short) 1784,
                System.currentTimeMillis());
        int ret = AppState.sharedQueue.parseAndApply(new String(data, "UTF-8"));
        if (listener != null)
            listener.toUI(netCode, new String[] { "success",
                    Integer.toString(ret) });
        System.gc();
    }

    @Override
    protected final byte[] getOutput() {
        byte[] output = null;
        String notiQuery = AppState.sharedQueue.buildNotiQuery(fullSync);
        if (notiQuery != null)
            try {
                output = notiQuery.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        return output;
    }
}
