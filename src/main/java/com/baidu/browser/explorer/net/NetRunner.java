package com.baidu.browser.explorer.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs requests one after another on its own thread: the one it is given, then whatever
 * NetManager has queued, until the queue is empty.
 */
public class NetRunner implements Runnable {
    private PrefClickListener dispatcher;
    private NetRequest request;

    public void setDispatcher(final PrefClickListener dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Each call starts a new thread. That thread keeps the runner busy until NetManager.next
     * returns null.
     */
    public void execute(final NetRequest request) {
        setRequest(request);
        new Thread(this, "NetRunner").start();
    }

    /**
     * This is synchronized because NetManager reads the request from other threads, as in
     * onDestroy.
     */
    synchronized NetRequest getRequest() {
        return this.request;
    }

    synchronized void setRequest(final NetRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        NetRequest current = getRequest();
        while (current != null) {
            // perform reads the dispatcher set before it, so the first request needs setDispatcher
            // before execute.
            perform(current);
            current = NetManager.getInstance().next(this);
        }
    }

    private void perform(final NetRequest req) {
        // It is read once, so every event of one request goes to the same client.
        final PrefClickListener net = this.dispatcher;
        final NetListener listener = net.getListener();
        listener.onTaskStart(net, req);
        // The loop ends on success, an HTTP error, a stop or a declined retry. A request stopped
        // before the first attempt gets only onTaskStart and onTaskComplete.
        for (int attempt = 0; !req.isStopped(); attempt++) {
            HttpURLConnection conn = null;
            try {
                listener.onStateChanged(net, req, NetState.CONNECTING, attempt);
                conn = (HttpURLConnection) new URL(req.getUrl()).openConnection();
                // The connection sits on the request while the attempt runs and is cleared in
                // finally.
                req.setConnection(conn);
                // One value serves as both connect and read timeout.
                conn.setConnectTimeout(req.getTimeout());
                conn.setReadTimeout(req.getTimeout());
                conn.setInstanceFollowRedirects(req.isRedirectEnabled());
                conn.setRequestProperty("User-Agent", req.getUserAgent());
                if (req.getReferer() != null) {
                    conn.setRequestProperty("Referer", req.getReferer());
                }
                for (Iterator it = req.getHeaders().entrySet().iterator(); it.hasNext();) {
                    final Map.Entry header = (Map.Entry) it.next();
                    conn.setRequestProperty((String) header.getKey(), (String) header.getValue());
                }
                if (!req.getCookies().isEmpty()) {
                    final StringBuilder cookies = new StringBuilder();
                    for (Iterator it = req.getCookies().entrySet().iterator(); it.hasNext();) {
                        final Map.Entry cookie = (Map.Entry) it.next();
                        // Cookies are joined as "a=1; b=2".
                        cookies.append(cookies.length() == 0 ? "" : "; ")
                                .append(cookie.getKey()).append('=').append(cookie.getValue());
                    }
                    conn.setRequestProperty("Cookie", cookies.toString());
                }
                if (req.getMethod() == HttpMethod.METHOD_POST) {
                    conn.setRequestMethod("POST");
                    final byte[] body = req.getPostData();
                    if (body != null) {
                        // Output is enabled only when there is a body. A POST without one still
                        // reports onUploadComplete.
                        conn.setDoOutput(true);
                        final OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                        // Progress is reported once, after the whole body, so sent always equals
                        // total.
                        listener.onUploadData(net, req, body.length, body.length);
                    }
                    listener.onUploadComplete(net, req);
                }
                // The request is sent here and the status awaited. An I/O failure goes to the
                // retry handling below.
                final int code = conn.getResponseCode();
                listener.onStateChanged(net, req, NetState.CONNECTED, code);
                listener.onResponseCode(net, req, code);
                req.setContentType(conn.getContentType());
                listener.onReceiveHeaders(net, req);
                // HTTP error statuses are never retried.
                if (code >= 400) {
                    listener.onDownloadError(net, req, NetError.ERROR_HTTP, code);
                    break;
                }
                final InputStream in = conn.getInputStream();
                final byte[] buffer = new byte[4096];
                int n;
                // The stop flag is checked before each read, so a stop ends the download between
                // chunks with neither onDownloadComplete nor an error.
                while (!req.isStopped() && (n = in.read(buffer)) != -1) {
                    listener.onDownloadData(net, req, buffer, n);
                }
                in.close();
                if (!req.isStopped()) {
                    req.setFinished(true);
                    listener.onDownloadComplete(net);
                }
                break;
            } catch (IOException e) {
                // A stopped request ends quietly; a failed one is tried again while the listener
                // asks for it.
                if (req.isStopped()) {
                    break;
                }
                // attempt counts from 0, so after the first failure the listener sees 0.
                if (!listener.shouldRetry(net, req, attempt)) {
                    listener.onDownloadError(net, req, NetError.ERROR_IO, attempt);
                    break;
                }
            } finally {
                if (conn != null) {
                    // finally also runs on break, so every attempt disconnects.
                    conn.disconnect();
                }
                req.setConnection(null);
            }
        }
        listener.onTaskComplete(net, req);
        // The request is recycled only after the last callback.
        req.recycle();
    }
}
