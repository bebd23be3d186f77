/*
 * Turns a location fix into a URL-encoded JSON string and stores it as a browser cookie through
 * the WebView cookie manager. getInstance keeps one process-wide instance that holds a weak
 * reference to the application context. onLocation filters fixes by type and passes accepted ones
 * to setLocationCookie, which builds the value with buildLocationJson, formatCoordinate and
 * urlEncode. If the context has been collected, accepted fixes are dropped.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.location.BDLocation;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LBS 定位同步功能。
 * 
 *
 */
public class LocationProvider {

    private static LocationProvider instance;

    /**
     * Weak so this singleton does not keep the context alive; it holds the application context
     * taken in getInstance.
     */
    private WeakReference contextRef;

    private LocationProvider(Context context) {
        this.contextRef = new WeakReference(context);
    }

    /**
     * The first caller's context wins; later calls return the same instance whatever context they
     * pass.
     */
    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Rounds half up to exactly six decimals from the double's exact binary value, so 39.9 gives
     * "39.900000".
     */
    private static String formatCoordinate(double v) {
        return new BigDecimal(v).setScale(6, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * URLEncoder writes spaces as + and escapes ( ) ' ! ~; the chain restores those five
     * characters and turns + into %20, so "a b(c)" becomes "a%20b(c)". A literal + in the input is
     * already %2B and is left alone. If UTF-8 is unsupported, the input is returned unencoded.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replaceAll("\\%28", "(").replaceAll("\\%29", ")")
                    .replaceAll("\\+", "%20").replaceAll("\\%27", "'").replaceAll("\\%21", "!")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private void setLocationCookie(BDLocation loc) {
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            String locationStr = buildLocationJson(loc);
            // The cookie string carries its own domain, path and a max-age in seconds, so it
            // outlives the session.
            cookieManager.setCookie("www.baidu.com",
                    new StringBuilder().append("H_LOC_APP=").append(locationStr).append(";domain=.baidu.com;path=/;max-age=")
                            .append(31449600).append(";").toString());
            // Flushes the cookie store so the new cookie is persisted.
            cookieSyncManager.sync();
        }
    }

    private String buildLocationJson(BDLocation location) {
        JSONObject jsonObject = new JSONObject();
        try {
            // crd joins longitude, latitude and radius with underscores: 116.5, 39.9 and radius 30
            // give "116.500000_39.900000_30.0".
            String crd = new StringBuilder().append(formatCoordinate(location.getLongitude())).append("_")
                    .append(formatCoordinate(location.getLatitude())).append("_").append(location.getRadius()).toString();
            jsonObject.put("crd", crd);
            jsonObject.put("cc", location.getCityCode());
            jsonObject.put("city", location.getCity());
            jsonObject.put("dist", location.getDistrict());
            jsonObject.put("street", location.getStreet());
            jsonObject.put("addr", location.getAddrStr());
            jsonObject.put("t", System.currentTimeMillis() + "");
            jsonObject.put("tp", "gl");
        } catch (JSONException e) {
            // On failure the partly filled object is still encoded and used.
            Log.w("LocationSyncManager", "location2String warn", e);
        }
        return urlEncode(jsonObject.toString());
    }

    public synchronized void onLocation(BDLocation loc) {
        int locType = loc.getLocType();
        // Only these three location types set the cookie; any other type is logged when WARN
        // logging is enabled.
        if ((locType == 61) || (locType == 161) || (locType == 65)) {
            setLocationCookie(loc);
        } else {
            if (Log.isLoggable("LocationSyncManager", Log.WARN))
                Log.w("LocationSyncManager", new StringBuilder().append("location invalid ").append(locType).toString());
        }
    }
}
