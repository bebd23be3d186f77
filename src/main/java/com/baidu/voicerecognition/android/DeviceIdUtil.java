/*
 * Returns a device id stored in SettingsStore under device_id, and generates and stores one the
 * first time the stored value is empty. A new id is the MD5, via Util.toMd5, of the IMEI, the
 * Android id and a random UUID joined together, with either identifier replaced by an empty string
 * when unavailable. Because of the UUID, two generations on the same device differ, so the id
 * stays stable only through the stored copy.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.util.Util;

import java.util.UUID;

/**
 * 设备id工具类
 */
final class DeviceIdUtil {
    /**
     * 获取设备id，没有保存过时生成并保存
     *
     * @param context 应用上下文.
     * @return 设备id
     */
    public static String getDeviceId(Context context) {
        String deviceId = SettingsStore.getString(context, "device_id", "");

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = createDeviceId(context);

            // Stored so that every later call returns the same id instead of a new random one.
            SettingsStore.putString(context, "device_id", deviceId);
        }

        return deviceId;
    }

    /**
     * 生成DeviceId
     *
     * @param context 上下文
     * @return 设备id
     */
    private static String createDeviceId(Context context) {
        // 添加随机的UUID
        String feed = getPhoneImei(context) + getAndroidId(context) + UUID.randomUUID().toString();
        return Util.toMd5(feed.getBytes(), true);
    }

    /**
     * 获取手机IMEI号, TelephonyManager#getDeviceId()
     *
     * @return IMEI号
     * <p>取不到时返回空串
     */
    private static String getPhoneImei(Context context) {
        String imei = "";
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            // getDeviceId can return null or empty; both become an empty string, as does a missing
            // TelephonyManager.
            imei = tm.getDeviceId();

            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        }

        return imei;
    }

    /**
     * 获取AndroidId. Settings.Secure.Android_ID
     *
     * @return AndroidId，取不到时返回空串
     */
    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }

        return androidId;
    }
}
