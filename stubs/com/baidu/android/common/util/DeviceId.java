// Stand-in (replacement) for com.baidu.android.common.util.DeviceId, the maker's device id
// library, which is not available. Written from this project's callers; not the maker's code.
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceId {
    private DeviceId() {
    }

    /**
     * The device's id: the MD5 (upper-case hex) of its Settings.Secure.ANDROID_ID and package
     * name, so it stays the same for this app on this device.
     */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String feed = (androidId == null ? "" : androidId) + context.getPackageName();
        return Util.toMd5(feed.getBytes(), true);
    }
}
