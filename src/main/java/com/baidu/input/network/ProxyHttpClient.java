package com.baidu.input.network;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.pub.AppState;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * DefaultHttpClient that applies the app-wide proxy, 30 s connect and read timeouts and an
 * optional user agent to every instance.
 */
public final class ProxyHttpClient extends DefaultHttpClient
{
  private static final int HTTP_TIMEOUT_MS = 30000;
  private RuntimeException mLeakedException = new IllegalStateException();

  private ProxyHttpClient(Context context, String userAgent)
  {
    init(context, userAgent);
  }

  private ProxyHttpClient(ClientConnectionManager connectionManager, HttpParams httpParams, Context context, String userAgent)
  {
    super(connectionManager, httpParams);
    init(context, userAgent);
  }

  /**
   * With useSsl false the client keeps the default scheme registry; with true it gets a registry
   * holding https on port 443 and http on port 80 for the proxy hop, and the result is null if
   * that setup throws.
   */
  public static ProxyHttpClient getNewHttpClient(Context context, String userAgent, boolean useSsl)
  {
    if (!useSsl)
      return new ProxyHttpClient(context, userAgent);
    return getSslHttpClient(context, userAgent);
  }

  private static final ProxyHttpClient getSslHttpClient(Context context, String userAgent)
  {
    ProxyHttpClient client = null;
    try
    {
      SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
      HttpParams httpParams = new BasicHttpParams();
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("https", socketFactory, 443));
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      // A thread-safe manager lets one client serve concurrent requests; the same params object is
      // handed to the client.
      ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
      client = new ProxyHttpClient(connectionManager, httpParams, context, userAgent);
      return client;
    }
    catch (Exception e)
    {
      return client;
    }
  }

  /**
   * Runs from both constructors. The proxy is read from AppState here, so later proxy changes
   * reach only clients created afterwards.
   */
  private final void init(Context context, String userAgent)
  {
    if (AppState.proxyHost != null)
    {
      HttpHost proxy = new HttpHost(AppState.proxyHost, AppState.proxyPort);
      getParams().setParameter("http.route.default-proxy", proxy);
    }
    HttpConnectionParams.setConnectionTimeout(getParams(), 30000);
    HttpConnectionParams.setSoTimeout(getParams(), 30000);
    HttpConnectionParams.setSocketBufferSize(getParams(), 8192);
    // A null or empty user agent leaves the library default in place.
    if (!TextUtils.isEmpty(userAgent))
      HttpProtocolParams.setUserAgent(getParams(), userAgent);
  }

  /**
   * The field doubles as an open flag, so the connection manager is shut down at most once and
   * later calls do nothing.
   */
  public final void close()
  {
    if (this.mLeakedException != null)
    {
      getConnectionManager().shutdown();
      this.mLeakedException = null;
    }
  }

  /**
   * Turns off Expect: 100-continue so request bodies go out without waiting for an interim reply.
   */
  protected HttpParams createHttpParams()
  {
    HttpParams httpParams = super.createHttpParams();
    HttpProtocolParams.setUseExpectContinue(httpParams, false);
    return httpParams;
  }

  protected final void finalize()
  {
    try
    {
      super.finalize();
    }
    catch (Throwable thrown)
    {
      // Rethrows the superclass Throwable unchanged, although this method declares none.
      throw sneakyThrow(thrown);
    }
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
