/*
 * Opens an app recommendation page. On click it checks the network and shows a toast when offline.
 * Otherwise it builds a query URL and either launches it directly or first goes through the
 * user-experience screen, with an AppRecommendCallback holding the URL.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;
import com.baidu.util.Base64Encoder;

/**
 * 应用推荐偏好
 */
public final class AppRecommendPref extends Preference {

    public AppRecommendPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 产生推荐访问URL
     */
    private final String buildRecommendUrl() {
        // Parameter names come by index from the "notiparse" text, which must hold at least 60
        // entries because index 59 is read.
        String[] pathNames = SysFileManager.formatText(getContext(), "notiparse");
        // Model, manufacturer and a literal "0" are Base64-encoded as UTF-8. enfield lists the
        // names of those three encoded parameters joined by "|". AppState.deviceInfo is appended
        // directly after the final "&".
        String builder = AppStrings.urlParts[31] +
                pathNames[37] + "=" +
                AppState.platcode + "&" +
                pathNames[38] + "=" +
                Base64Encoder.B64Encode(Build.MODEL, "UTF-8") + "&" +
                pathNames[53] + "=" +
                Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8") + "&" +
                pathNames[54] + "=" +
                Base64Encoder.B64Encode(String.valueOf(0), "UTF-8") + "&" +
                pathNames[58] + "=apk&" +
                pathNames[59] + "=4&" +
                "sp=" + (int) AppState.netAp + "&" +
                "enfield=" + pathNames[38] + "|" + pathNames[53] + "|" + pathNames[54] + "&" +
                AppState.deviceInfo;
        return builder;
    }

    @Override
    public final void onClick() {
        DeviceInfo.isOnline(getContext());
        // Connectivity is judged by AppState.netStat read right after isOnline; 0 or less shows
        // the network error toast.
        if (AppState.netStat <= 0)
            Toast.makeText(getContext(), R.string.network_err, Toast.LENGTH_SHORT).show();
        else {
            // The URL is built once before the branch, so the same value reaches either the
            // callback or the direct launch.
            String url = buildRecommendUrl();
            // 需要用户体验的收集
            if (AppState.isAutoUpDisabled()) {
                ImeIntentFactory.launchAction(getContext(), (byte) 37, "7");
                ImeUserExperienceActivity.keyHandHost = new AppRecommendCallback(this, url);
            } else {
                ImeIntentFactory.launchAction(getContext(), (byte) 30, url);
            }
        }
    }

}
