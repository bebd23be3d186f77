package com.baidu;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.android.appswitchsdk.utils.BdLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports browser events to the statistics url given to init, one GET request each, on a
 * background thread. Nothing is sent before init or with an empty url.
 */
public class StatCollector {
    /**
     * volatile, so a url set by init on one thread is seen by send on another.
     */
    private static volatile String statUrl;

    public static void init(String url) {
        statUrl = url;
    }

    public void reportShare(String packageName, String version, String url, String from) {
        send("share", "pkg", packageName, "ver", version, "url", url, "from", from);
    }

    public void reportPageStart(String packageName, String version, String url) {
        send("page_start", "pkg", packageName, "ver", version, "url", url);
    }

    public void reportMenuClick(String packageName, String version, String url) {
        send("menu_click", "pkg", packageName, "ver", version, "url", url);
    }

    public void reportEvent(String event) {
        send(event);
    }

    private void send(String action, String... params) {
        // Read once, so a concurrent init cannot change the url between the check and its use.
        final String base = statUrl;
        if (TextUtils.isEmpty(base)) {
            return;
        }
        final StringBuilder url = new StringBuilder(base)
                .append(base.indexOf('?') < 0 ? '?' : '&').append("act=").append(Uri.encode(action));
        // Parameters come as name and value pairs; a trailing name without a value is dropped.
        // Only values are encoded.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(Uri.encode(params[i + 1]));
        }
        // One new thread for each report; reports are not queued or retried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString())
                            .openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // Reading the response code sends the request; the body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // A failure is only logged, and the event is lost.
                    BdLog.d("stat report failed: " + e);
                }
            }
        }, "StatCollector").start();
    }
}
