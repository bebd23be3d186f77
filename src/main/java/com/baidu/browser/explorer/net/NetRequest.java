package com.baidu.browser.explorer.net;

import com.baidu.android.appswitchsdk.utils.BdLog;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the settings of one HTTP request and its run state, and reuses instances through a static
 * pool. create gets an instance from obtain and binds it to a PrefClickListener and a URL; start
 * then hands it to that dispatcher. While the request runs, package code sets the connection,
 * controller and finished flag, and stop disconnects. recycle resets every field to its default
 * and returns the instance to the pool, which holds at most ten.
 */
public class NetRequest
{
    /**
     * Shared placeholder for headers and cookies. addCookies compares against it by identity to
     * know when to allocate a real map.
     */
    private static final Map EMPTY_MAP = Collections.emptyMap();
    /**
     * Requests kept for reuse by obtain; recycle adds to it only while it holds fewer than ten.
     */
    private static Vector pool = new Vector();
    private String url;
    private HttpMethod method = HttpMethod.METHOD_GET;
    private String userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) FlyFlow/1.0 Version/4.0 Mobile Safari/533.1";
    private String contentType;
    private String referer;
    private Map headers = EMPTY_MAP;
    private byte[] postData;
    private Map cookies = EMPTY_MAP;
    private int timeout = 25000;
    private int retryCount = 0;
    private boolean finished;
    private NetTaskController controller;
    private PrefClickListener dispatcher;
    private boolean redirectEnabled = true;
    /**
     * volatile so that a stop made on another thread is seen by code that reads the flag.
     */
    private volatile boolean stopped;
    private HttpURLConnection connection;
    
    public NetRequest() {
    }
    
    public static NetRequest create(final PrefClickListener dispatcher, final String url) {
        final NetRequest obtain = obtain();
        obtain.setDispatcher(dispatcher);
        obtain.setUrl(url);
        return obtain;
    }
    
    /**
     * Takes the oldest pooled request, at index 0, or builds a new one when the pool is empty. A
     * pooled request was already reset by recycle.
     */
    public static NetRequest obtain() {
        NetRequest netRequest;
        if (pool.size() > 0) {
            netRequest = (NetRequest) pool.remove(0);
        }
        else {
            netRequest = new NetRequest();
        }
        return netRequest;
    }
    
    /**
     * Stops first so that any open connection is disconnected before its reference is dropped,
     * then restores each field to the value a new instance gets.
     */
    private void reset() {
        this.stop();
        this.url = null;
        this.contentType = null;
        this.referer = null;
        this.userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) FlyFlow/1.0 Version/4.0 Mobile Safari/533.1";
        this.postData = null;
        this.method = HttpMethod.METHOD_GET;
        this.headers = NetRequest.EMPTY_MAP;
        this.cookies = NetRequest.EMPTY_MAP;
        this.timeout = 25000;
        this.retryCount = 0;
        this.finished = false;
        this.redirectEnabled = true;
        this.stopped = false;
        this.dispatcher = null;
        this.controller = null;
        this.connection = null;
    }
    
    // Parses "name=value;name=value" pairs into the cookie map.
    public void addCookies(final String s) {
        // "a=1;b;c=2" stores a→1 and c→2; "b" has no "=" and is skipped. For "a=1=2" only "1" is
        // kept, and a repeated name keeps its last value. A null s throws inside the try and is
        // only logged.
        try {
            if (this.cookies == NetRequest.EMPTY_MAP) {
                this.cookies = new HashMap();
            }
            for (final String s2 : s.split(";")) {
                final String[] split2 = s2.split("=");
                if (split2.length >= 2) {
                    this.cookies.put(split2[0], split2[1]);
                }
            }
        }
        catch (Exception ex) {
            BdLog.w("addCookies Exception", ex);
        }
    }
    
    public String getContentType() {
        return this.contentType;
    }
    
    public byte[] getPostData() {
        return this.postData;
    }
    
    public HttpMethod getMethod() {
        return this.method;
    }
    
    public Map getCookies() {
        return this.cookies;
    }
    
    public Map getHeaders() {
        return this.headers;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    /**
     * Once ten requests are pooled, further ones are neither reset nor kept. A caller must not use
     * a request after recycling it.
     */
    public void recycle() {
        if (NetRequest.pool.size() < 10) {
            this.reset();
            NetRequest.pool.add(this);
        }
    }
    
    public void setDispatcher(final PrefClickListener dispatcher) {
        this.dispatcher = dispatcher;
    }
    
    public void setUrl(final String url) {
        this.url = url;
    }
    
    /**
     * Without a dispatcher start does nothing. Clearing stopped lets a request that was stopped
     * earlier run again.
     */
    public void start() {
        if (this.dispatcher != null) {
            this.stopped = false;
            this.dispatcher.startRequest(this);
        }
    }
    
    /**
     * Exceptions from disconnect are logged and swallowed. Clearing the connection means a second
     * stop only sets the flag.
     */
    public synchronized void stop() {
        try {
            this.stopped = true;
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
            }
        }
        catch (Exception ex) {
            BdLog.w("Stop Exception", ex);
        }
    }
    
    /**
     * Package-private setters and getters, used by net package code while the request runs.
     */
    void setConnection(final HttpURLConnection connection) {
        this.connection = connection;
    }
    
    void setContentType(final String contentType) {
        this.contentType = contentType;
    }
    
    void setController(final NetTaskController controller) {
        this.controller = controller;
    }
    
    public void setMethod(final HttpMethod method) {
        this.method = method;
    }
    
    public void setPostData(final byte[] postData) {
        this.postData = postData;
    }
    
    public String getReferer() {
        return this.referer;
    }
    
    public String getUserAgent() {
        return this.userAgent;
    }
    
    public int getTimeout() {
        return this.timeout;
    }
    
    public int getRetryCount() {
        return this.retryCount;
    }
    
    public boolean isFinished() {
        return this.finished;
    }
    
    public boolean isRedirectEnabled() {
        return this.redirectEnabled;
    }
    
    public synchronized boolean isStopped() {
        return this.stopped;
    }
    
    PrefClickListener getDispatcher() {
        return this.dispatcher;
    }

    NetTaskController getController() {
        return this.controller;
    }
    
    void setFinished(final boolean finished) {
        this.finished = finished;
    }
}
