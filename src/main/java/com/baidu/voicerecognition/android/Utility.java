package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Helpers shared by the client, the session, the recorder and the uploader.
 */
final class Utility {
    /**
     * Stays "" until init succeeds.
     */
    private static String appVersion = "";

    /**
     * Takes the host app's version for the platform text.
     */
    static void init(Context context) {
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * The "pfm" value of the requests: model, OS release, API level and the app version.
     */
    static String getPlatform() {
        // With model M, release 4.4, API 19 and version 2.0, this gives "Android&M&4.4&19&2.0".
        return "Android&" + Build.MODEL + "&" + Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT + "&" + appVersion;
    }

    /**
     * The group of a status code: its upper 16 bits (0 for client states, 0x10000 network, 0x20000
     * client errors, 0x30000 recorder, 0x40000 network errors, 0x50000 server errors).
     */
    static int getMessageType(int code) {
        // For example, 0x30002 gives 0x30000, the recorder group.
        return code & 0xffff0000;
    }

    static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as not on Wi-Fi.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The highest frequency of the first CPU in kHz, or 0 when it cannot be read.
     */
    static long getMaxCpuFreq() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            // An empty file gives a null line; the exception that follows is caught, so the result
            // is 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0L;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The number of shorts that hold timeInMs of mono audio: one a sample for 16-bit PCM, one per two
     * samples for 8-bit PCM.
     */
    static int getVoiceDataSizeInShort(int timeInMs, int sampleRate, int audioFormat) {
        // Multiplied as a long so that large times do not overflow, and truncated. 100 ms at 16000
        // Hz is 1600 shorts for 16-bit PCM and 800 for 8-bit.
        int samples = (int) ((long) timeInMs * sampleRate / 1000);
        return audioFormat == AudioFormat.ENCODING_PCM_8BIT ? samples / 2 : samples;
    }

    static boolean hasPermission(Context context, String permission) {
        // During a binder call this also passes when the calling process holds the permission, not
        // only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the device can record mono 16-bit audio at 16 kHz.
     */
    static boolean supportsHighSampleRate() {
        // getMinBufferSize gives a negative error code for a configuration the device cannot
        // record.
        return AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0;
    }
}
