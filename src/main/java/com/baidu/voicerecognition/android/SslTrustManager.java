/*
 * A TrustManager that declares no methods and only keeps the factory and AuthStore it was built
 * with.
 */
package com.baidu.voicerecognition.android;

import javax.net.ssl.TrustManager;

class SslTrustManager
        implements TrustManager
{
    final TlsSocketFactory factory;
    final AuthStore params;

    SslTrustManager(TlsSocketFactory f, AuthStore params)
    {
        this.factory = f;
        this.params = params;
    }
}
