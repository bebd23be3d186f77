package com.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Builds a stats report: begin writes the report version, the device record and the installed
 * apps; addSection appends one collected record set under its section key; toByteArray returns
 * the whole report. Every record is key (2 bytes), length (4 bytes), then the value bytes, all
 * numbers little-endian. A report to which no section was added is buildEmptyPayload's answer.
 */
public abstract class BaseReporter {
    /**
     * Both keys exceed 32767, so the short cast makes them negative, but the two little-endian
     * bytes written stay the same.
     */
    protected static final int SECTION_DEVICE = 33796;
    protected static final int SECTION_APPS = 33800;

    private Context context;
    private ByteArrayOutputStream report;
    private int sectionCount;

    protected abstract long getVersion();

    /** The report to send when no section was collected; null sends none. */
    protected abstract byte[] buildEmptyPayload(Context context);

    protected abstract byte[] buildInstalledApps(Context context);

    /** Little-endian: 2 becomes {0x02, 0x00}. */
    protected final byte[] shortToBytes(short value) {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }

    /** Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}. */
    protected final byte[] intToBytes(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    /** 2 for an updated system app, 1 for a system app, 0 for an app the user installed. */
    protected int getAppType(int flags) {
        if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return 2;
        }
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
    }

    /**
     * The device record: keys 1 to 8 carry the device id, model, OS release, SDK level, the app's
     * version name, the screen size in pixels as "width*height", the locale and the report version.
     */
    public byte[] buildDeviceInfo(Context context, String mac) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeRecord(out, 1, mac);
        writeRecord(out, 2, Build.MODEL);
        writeRecord(out, 3, Build.VERSION.RELEASE);
        writeRecord(out, 4, String.valueOf(Build.VERSION.SDK_INT));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName is skipped by writeRecord.
            writeRecord(out, 5, info.versionName);
        } catch (Exception e) {
            // an unknown version is left out
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        writeRecord(out, 6, metrics.widthPixels + "*" + metrics.heightPixels);
        writeRecord(out, 7, Locale.getDefault().toString());
        writeRecord(out, 8, String.valueOf(getVersion()));
        return out.toByteArray();
    }

    public final void begin(Context context, String mac) {
        this.context = context;
        this.report = new ByteArrayOutputStream();
        this.sectionCount = 0;
        long version = getVersion();
        // The 64-bit version goes out as two little-endian ints, low half first: version 5 becomes
        // 05 00 00 00 00 00 00 00.
        write(intToBytes((int) version));
        write(intToBytes((int) (version >> 32)));
        // The device and app sections are not counted in sectionCount, so a report holding only
        // them is still replaced by buildEmptyPayload.
        writeSection(SECTION_DEVICE, buildDeviceInfo(context, mac));
        writeSection(SECTION_APPS, buildInstalledApps(context));
    }

    /** A null or empty record set adds nothing. */
    public final void addSection(int key, byte[] data) {
        if (writeSection(key, data)) {
            sectionCount++;
        }
    }

    public final byte[] toByteArray() {
        if (sectionCount == 0) {
            return buildEmptyPayload(context);
        }
        return report.toByteArray();
    }

    private boolean writeSection(int key, byte[] data) {
        // An empty set would only write a header with length 0; it is left out and not counted.
        if (data == null || data.length == 0) {
            return false;
        }
        write(shortToBytes((short) key));
        // The length covers the value only, not the 6-byte header: 10 data bytes give 0A 00 00 00.
        write(intToBytes(data.length));
        write(data);
        return true;
    }

    private void write(byte[] bytes) {
        report.write(bytes, 0, bytes.length);
    }

    private void writeRecord(ByteArrayOutputStream out, int key, String value) {
        if (value != null) {
            try {
                // The length is in UTF-8 bytes, not chars: two Chinese characters take 6 bytes.
                byte[] bytes = value.getBytes("UTF-8");
                out.write(shortToBytes((short) key));
                out.write(intToBytes(bytes.length));
                out.write(bytes);
            } catch (IOException e) {
                // a value that can't be encoded is left out
            }
        }
    }
}
