// Stand-in (replacement) for com.baidu.android.common.net.ProxyHttpClient, the maker's HTTP client
// library, which is not available. Written from this project's callers; not the maker's code.
// The project's own com.baidu.input.network.ProxyHttpClient cannot be reused: it is final, has no
// public constructor and takes its proxy from AppState rather than from a ConnectManager.
package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/** DefaultHttpClient (Apache HttpClient) that goes through the proxy its ConnectManager found. */
public class ProxyHttpClient extends DefaultHttpClient {
    private boolean closed;

    public ProxyHttpClient(Context context, ConnectManager connectManager) {
        if (connectManager != null && connectManager.getProxyHost() != null) {
            getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(connectManager.getProxyHost(), connectManager.getProxyPort()));
        }
    }

    /** Shuts the connections down; later calls do nothing. */
    public void close() {
        if (!closed) {
            closed = true;
            getConnectionManager().shutdown();
        }
    }
}
