package com.baidu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs each download on a thread of its own over HttpURLConnection and hands the response to the
 * task's DownloadTransferListener; a transfer ends when it is stopped or another one is started for the
 * same listener.
 */
public class ConnectionConfig {
	private int timeout;

	/** Connect and read timeout, in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Starts fetching url with the given request headers, through proxy when it is not null.
	 */
	public void startDownload(final String key, final String url, final Map<String, String> header,
			final Proxy proxy, final DownloadTransferListener listener) {
		Thread worker = new Thread("download " + key) {
			@Override
			public void run() {
				transfer(this, url, header, proxy, listener);
			}
		};
		synchronized (listener) {
			listener.worker = worker;
		}
		worker.start();
	}

	private void transfer(Thread self, String url, Map<String, String> header, Proxy proxy,
			DownloadTransferListener listener) {
		HttpURLConnection conn = null;
		try {
			URL target = new URL(url);
			conn = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Iterator it = header.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new ProtocolException("HTTP " + code);
			}
			synchronized (listener) {
				if (listener.worker != self) {
					return;
				}
				listener.onResponse(code, conn.getContentLengthLong());
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[listener.getBufferSize()];
			int n;
			while ((n = in.read(buffer)) != -1) {
				synchronized (listener) {
					if (listener.worker != self) {
						return;
					}
					listener.onData(buffer, n);
				}
			}
			in.close();
			synchronized (listener) {
				if (listener.worker != self) {
					return;
				}
				listener.worker = null;
			}
			listener.onComplete();
		} catch (Exception e) {
			synchronized (listener) {
				if (listener.worker != self) {
					return;
				}
			}
			listener.onError(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			synchronized (listener) {
				if (listener.worker == self) {
					listener.worker = null;
				}
			}
		}
	}

	/**
	 * Ends the listener's transfer, if one runs; with interrupt set its thread is also woken from
	 * a retry wait.
	 */
	public void stopDownload(String key, boolean interrupt, DownloadTransferListener listener) {
		synchronized (listener) {
			Thread worker = listener.worker;
			if (worker == null) {
				return;
			}
			listener.worker = null;
			if (interrupt) {
				worker.interrupt();
			}
			listener.onStopped();
		}
	}
}
