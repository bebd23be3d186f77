// Stand-in (replacement) for com.baidu.android.common.net.ConnectManager, the maker's network
// library, which is not available. Written from this project's callers; not the maker's code.
package com.baidu.android.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the active network when it is made: whether there is one, and its proxy. */
public class ConnectManager {
    private final String proxyHost;
    private final int proxyPort;

    public ConnectManager(Context context) {
        NetworkInfo ni = activeNetwork(context);
        String host = null;
        int port = 0;
        // Only mobile data goes through the system's proxy setting.
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            host = android.net.Proxy.getDefaultHost();
            port = android.net.Proxy.getDefaultPort();
        }
        this.proxyHost = host != null && host.length() > 0 && port > 0 ? host : null;
        this.proxyPort = port;
    }

    public static boolean isNetworkConnected(Context context) {
        return activeNetwork(context) != null;
    }

    /** Host of the proxy to use, or null for a direct connection. */
    String getProxyHost() {
        return proxyHost;
    }

    int getProxyPort() {
        return proxyPort;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() ? ni : null;
    }
}
