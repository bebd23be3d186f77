// Stand-in (replacement) for com.baidu.util.NetUtil, the maker's network helper library, which is
// not available. Written from this project's callers; not the maker's code.
package com.baidu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class NetUtil {

    /**
     * Name of the active network: "wifi" on Wi-Fi, else the access point name (or the network
     * type's name when there is none); null when offline.
     */
    public static final String getNetName(Context context) {
        NetworkInfo ni = activeNetwork(context);
        if (ni == null) {
            return null;
        }
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String name = ni.getExtraInfo();
        return name != null ? name : ni.getTypeName();
    }

    /**
     * 0 offline, 1 mobile data fast enough for online voice input (3G and later), 2 slow (2G)
     * mobile data, which the voice input leaves to its offline recogniser, 3 Wi-Fi or another fast
     * link.
     */
    public static final byte getNetState(Context context) {
        NetworkInfo ni = activeNetwork(context);
        if (ni == null) {
            return 0;
        }
        if (ni.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 3;
        }
        switch (ni.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return 2;
        default:
            return 1;
        }
    }

    /**
     * Packs data for upload the way the project's CiKuParser.inflateToFile unpacks what it gets:
     * the length as 4 little-endian bytes, then the zlib-deflated bytes.
     */
    public static final byte[] seal(byte[] data) {
        if (data == null) {
            return null;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        out.write(data.length);
        out.write(data.length >> 8);
        out.write(data.length >> 16);
        out.write(data.length >> 24);
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() ? ni : null;
    }
}
