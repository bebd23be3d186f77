/*
 * Builds a diagnostic text report and keeps a record file of distinct reports. buildReport writes
 * pipe-separated state fields, input-core text, config and stage arrays, then the given content.
 * writeReport optionally wraps content with buildReport, passes the text to SysFileManager.save,
 * then updates the record file. Each record is a 4-byte hash of the text, a 2-byte repeat count
 * and a 4-byte length, all little-endian, followed by NetUtil.seal output. A known hash only bumps
 * its count, a new one is appended, and from 102400 bytes on nothing is written.
 */
package com.baidu.input.pub;

import android.content.Context;

import com.baidu.BoardSkin;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public final class PackageUtil {

    /**
     * Passed to buildReport as isIdea; only the three-argument constructor can set it to true.
     */
    private boolean includeDetails;

    private String content;

    private Context context;

    public PackageUtil(Context context1, String s) {
        super();
        includeDetails = false;
        context = context1;
        content = s;
        includeDetails = false;
    }

    public PackageUtil(Context context1, String s, boolean flag) {
        super();
        includeDetails = false;
        context = context1;
        content = s;
        includeDetails = flag;
    }

    /**
     * In the header, t: is '*' when isIdea and BoardSkin.themeMode otherwise, and p: is 1 or 0 to
     * match. s: is 0 when ciKuOpen is true. Missing system properties print as empty.
     */
    public final static String buildReport(String content, boolean isIdea) {
        StringBuilder report = new StringBuilder();
        report.append(AppState.userDataDir);
        report.append("|t:");
        if (isIdea) {
            report.append('*');
            report.append('|');
            report.append("p:1");
        } else {
            report.append(BoardSkin.themeMode);
            report.append('|');
            report.append("p:0");
        }
        report.append('|');
        report.append("s:");
        report.append(AppState.ciKuOpen ? 0 : 1);
        report.append('|');
        report.append("k:");
        report.append(AppState.launchState);
        report.append("|g:");
        report.append(AppState.gramReady ? 1 : 0);
        report.append("|c:");
        report.append(AppState.errorCount);
        report.append("|a:");
        report.append(System.getProperty("os.arch", ""));
        report.append('|');
        report.append("n:");
        report.append(System.getProperty("os.version", ""));
        report.append('\n');

        if (ImeService_EPD.inputCore != null && ImeService_EPD.inputCore.queryCodes != null) {
            String packageName = new String(ImeService_EPD.inputCore.queryCodes);
            // Keeps the text before the first '\0', so "abc\0\0" gives "abc". If '\0' is absent or
            // at index 0, an empty string is written.
            int nUllIndex = packageName.indexOf('\0');
            report.append(nUllIndex > 0 && nUllIndex < packageName.length() ?
                    packageName.substring(0, nUllIndex) : "");
            report.append('|');
            report.append(ImeService_EPD.inputCore.composedText);
            report.append('\n');
        }

        report.append(Arrays.toString(AppState.configBytes));
        report.append('\n');
        report.append(Arrays.toString(AppState.initStage));
        report.append('\n');
        if (AppState.fileStat != null) {
            report.append(Arrays.toString(AppState.fileStat));
            report.append('\n');
        }
        // Cleared after use, so a file status array appears in only the first report built after
        // it was set.
        AppState.fileStat = null;

        if (content != null) {
            report.append(content);
        }
        return report.toString();
    }

    public final void writeReport(boolean report) {
        FileOutputStream fos = null;
        int mode = 0;
        byte[] data = null;

        // false writes content unchanged, as CrashLogTask requests.
        String reportAsString = report ? buildReport(content, includeDetails) : content;
        int hashCode = reportAsString.hashCode();
        SysFileManager.save(AppStrings.strings[8] + AppStrings.strings[51], reportAsString.getBytes());
        File packageInfo = new File(AppState.sysFilePath + AppStrings.strings[51]);
        // Mode 1 means no file or an empty one, so a new file is started. Mode 2 means under
        // 102400 bytes, so the file is read and searched for this hash. Larger files get mode 0,
        // and nothing is written.
        if (!packageInfo.exists()
                || packageInfo.length() <= 0) {
            mode = 1;
        } else if (packageInfo.length() < 102400) {
            mode = 2;
            int count = 0;
            try {
                FileInputStream fis = new FileInputStream(packageInfo);
                count = fis.available();
                data = new byte[count];
                // count becomes the number of bytes actually read; available() only sized the
                // buffer.
                count = fis.read(data);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (count <= 0) {
                mode = 2;
            } else {
                byte[] bytes = data;
                // each record: 4-byte hash, 2-byte repeat count, 4-byte length, sealed data
                for (int i = 0; i < count; ) {
                    int packageId = (bytes[i] & 0xff) | ((bytes[i + 1] & 0xff) << 8)
                            | ((bytes[i + 2] & 0xff) << 16) | ((bytes[i + 3] & 0xff) << 24);
                    i += 4;
                    if (packageId != hashCode) {
                        int lengthPos = i + 2;
                        i = lengthPos + 4 + ((bytes[lengthPos] & 0xff) | ((bytes[lengthPos + 1] & 0xff) << 8)
                                | ((bytes[lengthPos + 2] & 0xff) << 16) | ((bytes[lengthPos + 3] & 0xff) << 24));
                        continue;
                    }
                    // On the same hash, the repeat count rises by one, capped at 32000, and is
                    // written back into data; mode 3 then rewrites the whole file.
                    int start = ((bytes[i] & 0xff) | ((bytes[i + 1] & 0xff) << 8));
                    if (start < 32000)
                        ++start;
                    bytes[i] = (byte) (start & 0xff);
                    bytes[i + 1] = (byte) ((start >> 8) & 0xff);
                    mode = 3;
                    break;
                }
            }
        } else {
            data = null;
            mode = 0;
        }

        switch (mode) {
            case 1:
                try {
                    fos = context.openFileOutput(AppStrings.strings[51],
                            Context.MODE_PRIVATE);
                } catch (Exception e) {

                    return;
                }
                break;

            case 2:
                try {
                    fos = new FileOutputStream(packageInfo, true);
                    // No match was found, so the file is appended to and the bytes read earlier
                    // are not written again.
                    data = null;
                } catch (Exception e) {
                    return;
                }
                break;
            case 3:
                try {
                    // Truncates the file; data, with its bumped count, is written back in full
                    // below.
                    fos = new FileOutputStream(packageInfo, false);
                } catch (Exception e) {
                    return;
                }
                break;
            default:
                fos = null;
                break;
        }

        try {

            if (fos != null) {
                if (data != null) {
                    fos.write(data);
                }

                // Mode 3 only changes a count, so no new record is added.
                if (mode != 3) {
                    byte[] stringByte = NetUtil.seal(reportAsString.getBytes());

                    // Ten-byte header: hash, a repeat count of 1 as two bytes, then the sealed
                    // length.
                    byte[] toWrite = new byte[10];
                    toWrite[0] = (byte) (hashCode & 0xff);
                    toWrite[1] = (byte) ((hashCode >> 8) & 0xff);
                    toWrite[2] = (byte) ((hashCode >> 16) & 0xff);
                    toWrite[3] = (byte) ((hashCode >> 24) & 0xff);
                    toWrite[4] = (byte) 1;
                    toWrite[5] = (byte) 0;
                    toWrite[6] = (byte) (stringByte.length & 0xff);
                    toWrite[7] = (byte) ((stringByte.length >> 8) & 0xff);
                    toWrite[8] = (byte) ((stringByte.length >> 16) & 0xff);
                    toWrite[9] = (byte) ((stringByte.length >> 24) & 0xff);
                    fos.write(toWrite);
                    fos.write(stringByte);
                }

                fos.close();
            }
        } catch (Exception e) {

        }
    }

}
