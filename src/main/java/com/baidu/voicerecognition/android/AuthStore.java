package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The app's API key and secret key, and the access token the requests carry. The token is asked of
 * the token service (UploadDefaults.tokenUrl) with the keys, as an OAuth client-credentials grant,
 * and kept in preferences until it expires.
 */
final class AuthStore {
    private static AuthStore instance;
    public String apiKey;
    public String secretKey;
    private final SharedPreferences prefs;

    private AuthStore(Context context) {
        prefs = context.getSharedPreferences("voicerecognition_auth", Context.MODE_PRIVATE);
    }

    static synchronized AuthStore getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity; the first
            // caller's context is used for good.
            instance = new AuthStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * New keys were set: the token of the old ones is dropped.
     */
    void update() {
        // apiKey and secretKey are set directly on the fields; call this after setting them.
        clear();
    }

    /**
     * Drops the stored token, e.g. after the server refused it.
     */
    synchronized void clear() {
        // commit writes synchronously, so the token is gone before this returns.
        prefs.edit().remove("token").remove("expires").commit();
    }

    /**
     * The stored token while it is valid, else a new one from the token service.
     *
     * @throws IllegalStateException when no keys are set or the service gives no token
     */
    synchronized String getToken() {
        String token = prefs.getString("token", null);
        // A missing expiry reads as 0, so such a token always counts as expired.
        if (token != null && System.currentTimeMillis() < prefs.getLong("expires", 0L)) {
            return token;
        }
        // Keys are checked only when a new token is needed; a still-valid stored token is returned
        // without them.
        if (apiKey == null || secretKey == null) {
            throw new IllegalStateException("no api key set");
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(UploadDefaults.tokenUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            String body = "grant_type=client_credentials&client_id=" + URLEncoder.encode(apiKey, "utf-8")
                    + "&client_secret=" + URLEncoder.encode(secretKey, "utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read gives -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(reply.toString("utf-8"));
            token = json.getString("access_token");
            // expires_in is in seconds: 2592000 gives a time 30 days ahead. When it is missing,
            // expiry is now, so the token is not reused.
            long expires = System.currentTimeMillis() + json.optLong("expires_in", 0L) * 1000L;
            prefs.edit().putString("token", token).putLong("expires", expires).commit();
            return token;
        } catch (Exception e) {
            // Any failure, including an HTTP error or a reply without access_token, stores
            // nothing.
            throw new IllegalStateException("no token: " + e);
        }
    }
}
