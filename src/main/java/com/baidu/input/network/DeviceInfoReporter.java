package com.baidu.input.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.baidu.BaseReporter;
import com.baidu.KeyMapper;
import com.baidu.MiniMapLayout;
import com.baidu.PluginKitManager;
import com.baidu.PrefConfig;
import com.baidu.UsageRecord;
import com.baidu.UsageStatsStore;
import com.baidu.input.ime.front.floatwindow.FloatSettings;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.IdProvider;
import com.baidu.input.pub.Option4Process;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every builder fills the shared output stream with records of key, length, then value bytes and
 * clears the field when done, so two builds on one instance must not run at the same time.
 */
public final class DeviceInfoReporter extends BaseReporter {
    /**
     * Position in this table is the record key in buildOptionData and the entry is the settings id
     * whose text is sent. A -1 marks a key that is skipped, so inserting or removing an entry
     * shifts every later key.
     */
    private static final short[] keyMap = new short[]{
        106, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30,        //  0 -> 15
        100, 102, 112, 140, 114, 116, 118, 220, 222, 144, 146, 148, 150, 228, 230, -1,     // 16 -> 31
        -1, -1, -1, -1, -1, 32, -1, -1, -1, -1, -1, -1, -1, 210, -1, -1,     // 32 -> 47
        170, -1, -1, -1, -1, -1, -1, -1, -1, 34, 36, 38, 40, 42, 44, 152,   // 48 -> 63
        154, 156, 158, 160, 162, -1, 142, 208, 164, 166, 168, -1, -1, -1, -1, -1,  // 64 -> 79

        -1, 202, 330, 300, 302, 316, 318, 304, 306, 332, -1, 204, -1, -1, -1, -1,    // 80 -> 95
        122, 120, 110, 108, 200, -1, 224, 226, 206, 328, 104, 50, 52, 308, 322, 310,  // 96 -> 111
        324, 232, 234, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 320,       // 112 -> 127

        312, 314, -1, -1, 326, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,         // 128 -> 143
        -1, -1, -1, -1, -1, 350, 352, 354, 356, 358, 360, 362, -1, -1, -1, -1,      // 144 -> 159
        -1, -1, -1, -1, -1, -1, 364, 366, 368, 370, 372, 374, 376, 378, 380, 382,     // 160 -> 175

        384, 386, 388, 390, 396, 398, 400, 402, 404, 408, 406, 410, 412, 414, 416, 418,    // 176 -> 191
        420, 422, 424, 426, 428, 430, 432, 434, 436, 438, 440, 444, 446, 448, 450, 452,    // 192 -> 207
        454, 456, 458, 460, 462, 464, 466, 468, 470, 472, 474, 476, 478, 480, 482, 484,    // 208 -> 223
        486, 488, 490, 492, 494, 442                                                       // 224 -> 229
    };

    private IdProvider idProvider = new IdProvider();
    private ByteArrayOutputStream output;

    @Override
    protected final long getVersion() {
        return AppState.prefs.toLong((short) 1872);
    }


    /**
     * The declared length is fixed at 3, one byte for the tag plus the short value. The tag is
     * masked so that negative bytes are written as their unsigned value.
     */
    private final void writeTagged(short key, byte tag, short value) {
        try {
            this.output.write(shortToBytes(key));
            this.output.write(intToBytes(3));
            this.output.write(tag & 255);
            this.output.write(shortToBytes(value));
        } catch (Exception e2) {
        }
    }

    private final void writeInt(short key, int value) {
        try {
            this.output.write(shortToBytes(key));
            this.output.write(intToBytes(4));
            this.output.write(intToBytes(value));
        } catch (Exception e2) {
        }
    }

    /**
     * The string is encoded before anything is written, so a null or unencodable string drops the
     * whole record instead of leaving a key without a value.
     */
    private final void writeString(short key, String str) {
        try {
            byte[] tmp = str.getBytes("UTF-8");
            this.output.write(shortToBytes(key));
            this.output.write(intToBytes(tmp.length));
            this.output.write(tmp);
        } catch (Exception e2) {
        }
    }

    /**
     * A null array writes nothing at all, not even the key.
     */
    private final void writeBytes(short key, byte[] data) {
        if (data != null) {
            try {
                this.output.write(shortToBytes(key));
                this.output.write(intToBytes(data.length));
                this.output.write(data);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Builds the settings record set from the "bbm" string table. It returns null when that table
     * can't be read. Most yes/no settings send bbmArr[0] for on and bbmArr[1] for off, although
     * key 13 is inverted.
     */
    public final byte[] buildSettingsPayload(Context context) {
        StringBuilder buffer;
        int i;
        int index;
        byte[] payload = null;
        String[] bbmArr = SysFileManager.read(context, "bbm");
        if (bbmArr != null) {
            this.output = new ByteArrayOutputStream();
            writeString((short) 8, bbmArr[PrefConfig.wordAssoc + 1]);
            int length = PrefConfig.mohuFlags.length;
            buffer = new StringBuilder();
            // The counter is a byte, so it relies on mohuFlags having fewer than 128 entries.
            byte i2 = 0;
            while (true) {
                i = length;
                index = i2;
                if (index >= i) {
                    break;
                }
                // Flag n selects table entry n+4, so flag 0 maps to bbmArr[4].
                if (PrefConfig.mohuFlags[index] == (byte) 1) {
                    buffer.append(bbmArr[index + 4]);
                }
                i2 = (byte) (index + 1);
                length = i;
            }
            // The chosen entries carry their own separator, so only a trailing '|' is trimmed.
            // When no flag is set, the "off" text is sent instead.
            i = buffer.length() - 1;
            if (i >= 0) {
                if (buffer.charAt(i) == '|') {
                    buffer.deleteCharAt(i);
                }
                writeString((short) 9, buffer.toString());
            } else {
                writeString((short) 9, bbmArr[1]);
            }
            writeString((short) 10, PrefConfig.shuangpin ? bbmArr[0] : bbmArr[1]);
            writeString((short) 13, PrefConfig.bhCut ? bbmArr[1] : bbmArr[0]);
            writeString((short) 14, PrefConfig.big5 ? bbmArr[0] : bbmArr[1]);
            writeString((short) 16, PrefConfig.corrected ? bbmArr[0] : bbmArr[1]);
            writeString((short) 138, PrefConfig.wbMode == (byte) 0 ? "86" : "98");
            writeString((short) 157, PrefConfig.spaceVoice ? bbmArr[0] : bbmArr[1]);
            writeString((short) 139, PrefConfig.kpTipShow ? bbmArr[0] : bbmArr[1]);
            writeString((short) 140, String.valueOf(PrefConfig.py26ListFilter));
            writeString((short) 149, String.valueOf(PrefConfig.landHwRecMode));
            writeString((short) 150, String.valueOf(PrefConfig.portHwRecMode));
            writeString((short) 17, PrefConfig.juzi ? bbmArr[0] : bbmArr[1]);
            writeString((short) 18, PrefConfig.t9 ? bbmArr[0] : bbmArr[1]);
            writeString((short) 19, PrefConfig.addSpace ? bbmArr[0] : bbmArr[1]);
            writeString((short) 20, String.valueOf(PrefConfig.ensortMode));
            writeString((short) 22, PrefConfig.enFindPort ? bbmArr[0] : bbmArr[1]);
            writeString((short) 31, String.valueOf(PrefConfig.hardInputMode));
            writeString((short) 32, PrefConfig.arrowCtrl ? bbmArr[0] : bbmArr[1]);
            writeString((short) 33, PrefConfig.showHint ? bbmArr[0] : bbmArr[1]);
            writeString((short) 34, PrefConfig.showPress ? bbmArr[0] : bbmArr[1]);
            writeString((short) 35, PrefConfig.showDragLine ? bbmArr[0] : bbmArr[1]);
            writeString((short) 40, String.valueOf(PrefConfig.candSize));
            writeString((short) 45, String.valueOf(PrefConfig.cpIdx));
            writeString((short) 51, PrefConfig.skinId);
            writeString((short) 54, PrefConfig.space2Lx ? bbmArr[0] : bbmArr[1]);
            writeString((short) 55, PrefConfig.wbpy ? bbmArr[0] : bbmArr[1]);
            writeString((short) 58, PrefConfig.softInput ? bbmArr[0] : bbmArr[1]);
            writeString((short) 59, String.valueOf(AppState.prefs.getData(30)));
            writeString((short) 60, PrefConfig.vibrateLevel > (short) 0 ? bbmArr[0] : bbmArr[1]);
            writeString((short) 61, String.valueOf(PrefConfig.keySoundType));
            writeString((short) 62, String.valueOf(PrefConfig.upFreq));
            writeString((short) 65, PrefConfig.autoUp ? bbmArr[0] : bbmArr[1]);
            writeString((short) 68, PrefConfig.force9Key ? bbmArr[0] : bbmArr[1]);
            writeString((short) 81, PrefConfig.popIcon ? bbmArr[0] : bbmArr[1]);
            writeString((short) 82, String.valueOf(PrefConfig.slidingSetting));
            writeString((short) 83, PrefConfig.switchFlags[2] ? bbmArr[0] : bbmArr[1]);
            writeString((short) 84, PrefConfig.cikuPcImport ? bbmArr[0] : bbmArr[1]);
            writeString((short) 109, PrefConfig.switchFlags[0] ? bbmArr[0] : bbmArr[1]);
            writeString((short) 110, PrefConfig.switchFlags[1] ? bbmArr[0] : bbmArr[1]);
            writeString((short) 119, String.valueOf(AppState.prefs.getData(68)));
            writeString((short) 120, String.valueOf(AppState.prefs.getData(70)));
            FloatSettings floatSettings = FloatSettings.getInstance(context);
            writeString((short) 158, floatSettings.isIconAllowed() ? "1" : "0");
            writeString((short) 159, floatSettings.isFlingAllowed() ? "1" : "0");
            writeString((short) 160, floatSettings.isContentAllowed() ? "1" : "0");
            writeString((short) 161, MiniMapLayout.getLayoutString());
            // Both modes select bbmArr[15], only the first selects 16, only the second selects 17,
            // and neither sends the off text.
            i = -1;
            if (PrefConfig.firstModeEnabled && PrefConfig.secondModeEnabled) {
                i = 0;
            } else if (PrefConfig.firstModeEnabled) {
                i = 1;
            } else if (PrefConfig.secondModeEnabled) {
                i = 2;
            }
            if (i == -1) {
                writeString((short) 12, bbmArr[1]);
            } else {
                writeString((short) 12, bbmArr[i + 15]);
            }
            buffer.delete(0, buffer.length());
            if (PrefConfig.mixEnchSentence || PrefConfig.juziAndMix) {
                if (PrefConfig.mixEnchSentence) {
                    buffer.append(bbmArr[18]);
                }
                if (PrefConfig.juziAndMix) {
                    buffer.append(bbmArr[19]);
                }
                // Removes the last character of the appended entries, which are expected to end
                // with a separator.
                buffer.deleteCharAt(buffer.length() - 1);
            } else {
                buffer.append(bbmArr[1]);
            }
            writeString((short) 15, buffer.toString());
            // handwriteSpeed is used as an offset from 20, so speed 2 reads bbmArr[22].
            writeString((short) 25, bbmArr[20 + PrefConfig.handwriteSpeed]);
            // The colour is sent as uppercase hex with a "0X" prefix. For example, 0xff0000
            // becomes "0XFF0000".
            writeString((short) 26, "0X" + Integer.toHexString(AppState.colorPalette[PrefConfig.handwriteColorIdx]).toUpperCase());
            writeString((short) 27, String.valueOf(PrefConfig.handwriteBrush + 1));
            if (PrefConfig.hwDashRange != (short) 0) {
                buffer.delete(0, buffer.length());
                // Each mask adds one label. A range that has both bit 8 and bit 48 set adds both
                // entries 28 and 27.
                if ((PrefConfig.hwDashRange & 48) != 0) {
                    buffer.append(bbmArr[27]);
                }
                if ((PrefConfig.hwDashRange & 8) != 0) {
                    buffer.append(bbmArr[28]);
                }
                if ((PrefConfig.hwDashRange & 8128) != 0) {
                    buffer.append(bbmArr[29]);
                }
                buffer.deleteCharAt(buffer.length() - 1);
                writeString((short) 29, buffer.toString());
            }
            writeString((short) 30, PrefConfig.hasDash ? bbmArr[0] : bbmArr[1]);
            buffer.delete(0, buffer.length());
            // toTypeIndex returns 0..8 or -1, so the labels come from bbmArr[30..38]. Unknown
            // types are left out, and the second type is joined with '|' only when the first was
            // present.
            i = toTypeIndex(KeyMapper.getKeyType(0));
            if (i >= 0) {
                buffer.append(bbmArr[i + 30]);
            }
            i = toTypeIndex(KeyMapper.getKeyType(1));
            if (i >= 0) {
                if (buffer.length() > 0) {
                    buffer.append('|');
                }
                buffer.append(bbmArr[i + 30]);
            }
            writeString((short) 50, buffer.toString());
            writeString((short) 124, bbmArr[toTypeIndex(KeyMapper.getDefaultType()) + 30]);
            SharedPreferences sp = AppState.getPrefs(context);
            // Only the last path segment of the saved path is sent. For example, "/sdcard/a/b"
            // sends "b". An empty setting, or a path ending in '/', falls back to the localized
            // default label.
            String defName = sp.getString("selectSavePath", "").trim();
            defName = defName.substring(defName.lastIndexOf("/") + 1);
            if (defName.length() == 0) {
                defName = context.getString(R.string.label_def);
            }
            writeString((short) 53, defName);
            writeString((short) 145, sp.getString("status_net_sel_input_type", ""));
            writeString((short) 155, String.valueOf(sp.getInt("SP10PrefIndex", 0)));
            writeString((short) 156, String.valueOf(sp.getInt("SPPrefIndex", -1)));
            // This is sent as 1 when the stored value is at least 2 and as 0 otherwise.
            writeString((short) 146, String.valueOf(AppState.prefs.getData(2482) >= 2 ? 1 : 0));
            writeString((short) 147, buildSwitchState(bbmArr));
            buffer.delete(0, buffer.length());
            defName = "";
            PluginManager pm = PluginManager.getInstance();
            if (pm != null) {
                ExtendedPluginInfo[] infos = pm.getAllPlugins();
                if (infos != null) {
                    // The plugin package names are joined with '|'. An empty plugin list, or no
                    // manager, sends an empty string.
                    for (index = 0; index < infos.length; index++) {
                        buffer.append(infos[index].packageName);
                        buffer.append("|");
                    }
                    if (buffer.length() > 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        defName = buffer.toString();
                    }
                }
            }
            writeString((short) 148, defName);
            // Stored value 1 is reported as 2 and stored value 2 as 1. A non-zero result is
            // appended to the on text, so 2 sends bbmArr[0] + "2".
            i = PrefConfig.yunShuRu == (byte) 1 ? 2 : PrefConfig.yunShuRu == (byte) 2 ? 1 : 0;
            writeString((short) 66, i > 0 ? bbmArr[0] + i : bbmArr[1]);
            // Sent with an offset of 1000, so a stored 5 is reported as "1005".
            writeString((short) 134, String.valueOf(AppState.prefs.getData(27) + 1000));
            // The version from the running core takes priority and reports source 1. The stored
            // version 60 is the fallback with source 2, and 0 means neither is available. Key 116
            // is written only when a version was found.
            int gramVersion = AppState.core.PlGetGramVersion();
            if (gramVersion > 0) {
                i = 1;
            } else {
                gramVersion = (int) AppState.prefs.toLong((short) 60);
                if (gramVersion > 0) {
                    i = 2;
                } else {
                    i = 0;
                }
            }
            writeString((short) 115, String.valueOf(i));
            if (i > 0) {
                writeString((short) 116, String.valueOf(gramVersion));
            }
            if (!(AppState.emojiManager == null || AppState.emojiManager.emojiKeys == null)) {
                buffer.delete(0, buffer.length());
                i = 0;
                while (true) {
                    // The index is narrowed to a byte each pass, so this walk assumes fewer than
                    // 128 entries.
                    byte i3 = (byte) i;
                    if (i3 >= AppState.emojiManager.emojiKeys.size()) {
                        break;
                    }
                    if (i3 > 0) {
                        buffer.append('|');
                    }
                    buffer.append(AppState.emojiManager.emojiKeys.get(i3));
                    i = (byte) (i3 + 1);
                }
                if (buffer.length() > 0) {
                    writeString((short) 125, buffer.toString());
                }
            }
            writeString((short) 135, String.valueOf(AppState.prefs.toLong((short) 1926)));
            short[] selected = AppState.keySequence.getKeys();
            String[] strArr = SysFileManager.read(context, "fl_selector");
            if (selected != null) {
                buffer.delete(0, buffer.length());
                for (int i4 = 0; i4 < selected.length; i4 = (byte) (i4 + 1)) {
                    if (i4 > 0) {
                        buffer.append('|');
                    }
                    // Each selection picks every third string after an offset. For example, a
                    // selection value of 5 reads ((5 - 3) * 3) + 6, which is strArr[12]. Only the
                    // low byte of the selection is used.
                    buffer.append(strArr[(((selected[i4] & 255) - 3) * 3) + 4 + 2]);
                }
                writeString((short) 129, buffer.toString());
            }
            String[] statusArr = SysFileManager.read(context, "bbm");
            String statusRec = "";
            // Plugin state -1, 0 and 1 map to bbmArr[39], [40] and [41]. Any other state sends an
            // empty string.
            int statusCode = PluginKitManager.getInstance().getPluginState("com.baidu.input.plugin.kit.offlinevoicerec");
            if (statusCode == -1) {
                statusRec = statusArr[39];
            } else if (statusCode == 0) {
                statusRec = statusArr[40];
            } else if (statusCode == 1) {
                statusRec = statusArr[41];
            }
            writeString((short) 151, statusRec);
            writeString((short) 152, PrefConfig.autoAddPunc ? statusArr[0] : statusArr[1]);
            writeString((short) 153, String.valueOf(PrefConfig.typeTouchEffect));
            writeString((short) 154, PrefConfig.capFirstWord ? statusArr[0] : statusArr[1]);
            // The stream is closed and then dropped so the next builder starts from an empty
            // buffer.
            payload = this.output.toByteArray();
            try {
                this.output.close();
            } catch (Exception e2) {
            }
            this.output = null;
        }
        return payload;
    }

    /**
     * Returns null when the store yields no items. Otherwise each item becomes one
     * "name<TAB>count" line in a single record with key 7.
     */
    public final byte[] buildUsageStats(Context context, int st) {
        byte[] payload = null;
        List<UsageRecord> list = UsageStatsStore.getInstance(context).popTopItems(st);
        if (list != null && list.size() > 0) {
            try {
                this.output = new ByteArrayOutputStream();
                StringBuilder buffer = new StringBuilder();
                for (UsageRecord item : list) {
                    buffer.append(item.getName());
                    buffer.append('\t');
                    buffer.append(item.getCount());
                    buffer.append('\n');
                }
                if (buffer.length() > 0) {
                    writeString((short) 7, buffer.toString());
                    payload = this.output.toByteArray();
                }
                this.output.close();
            } catch (IOException exception) {
            } finally {
                this.output = null;
            }
        }
        return payload;
    }

    @Override
    @SuppressLint({"NewApi"})
    protected final byte[] buildInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        int packageCount = packageInfos.size();
        this.output = new ByteArrayOutputStream();
        int[] installals = new int[6];
        int i = 0;
        while (true) {
            if (i >= packageCount) {
                break;
            }
            PackageInfo pak = (PackageInfo) packageInfos.get(i);
            String packageName = pak.packageName;
            if (packageName != null) {
                try {
                    writeString((short) 0, pak.applicationInfo.loadLabel(packageManager).toString());
                    writeString((short) 1, pak.versionName);
                    writeString((short) 3, packageName);
                    // lastUpdateTime exists only from API level 9, so older devices omit key 16.
                    if (AppState.sdkVersion >= 9) {
                        writeString((short) 16, String.valueOf(pak.lastUpdateTime));
                    }
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    int value = 0;
                    if (info != null) {
                        value = getAppType(info.flags);
                    }
                    writeString((short) 5, String.valueOf(value));
                    if (AppState.wordFrequencyCache != null) {
                        // loadCodes fills installals with six values for the matching entry. They
                        // are sent as keys 9 to 14, and the first value also sizes the usage bytes
                        // in key 8.
                        int index = AppState.wordFrequencyCache.loadCodes(pak.packageName.hashCode(), installals);
                        if (index >= 0) {
                            writeBytes((short) 2, intToBytes(0));
                            writeBytes((short) 9, intToBytes(installals[0]));
                            writeBytes((short) 10, intToBytes(installals[1]));
                            writeBytes((short) 11, intToBytes(installals[2]));
                            writeBytes((short) 12, intToBytes(installals[3]));
                            writeBytes((short) 13, intToBytes(installals[4]));
                            writeBytes((short) 14, intToBytes(installals[5]));
                            writeBytes((short) 8, AppState.wordFrequencyCache.getRecords(index, installals[0]));
                        }
                    }
                } catch (Exception e2) {
                }
            }
            // Stop once the payload reaches 150 KB
            if (this.output.size() >= 153600) {
                break;
            }
            i++;
        }
        // When flag 1819 is set, the collected usage is cleared after it has been read into the
        // payload, so it is reported only once.
        if (AppState.prefs.getFlag(1819)) {
            try {
                if (AppState.wordFrequencyCache != null) {
                    AppState.wordFrequencyCache.clear();
                }
            } catch (Exception e3) {
            }
        }
        byte[] payload = this.output.toByteArray();
        try {
            this.output.close();
        } catch (IOException exception) {
        }
        this.output = null;
        return payload;
    }

    @Override
    protected final byte[] buildEmptyPayload(Context context) {
        return null;
    }

    @Override
    public final byte[] buildDeviceInfo(Context context, String mac) {
        byte[] baseInfo = super.buildDeviceInfo(context, mac);
        this.output = new ByteArrayOutputStream();
        writeString((short) 13, String.valueOf(AppState.prefs.toLong((short) 34)));
        // The current time is sent in whole seconds.
        writeString((short) 14, String.valueOf(System.currentTimeMillis() / 1000));
        writeString((short) 17, AppState.isPadMode ? "1" : "0");
        if (AppState.accountManager != null) {
            writeString((short) 18, AppState.accountManager.getUid());
        }
        String gid = this.idProvider.getId();
        if (gid != null) {
            writeString((short) 19, gid);
        }
        long tv = this.idProvider.getTime();
        if (tv > 0) {
            writeString((short) 20, String.valueOf(tv));
        }
        int width = 0;
        int height = 0;
        DisplayMetrics areaInfos = new DisplayMetrics();
        areaInfos = context.getResources().getDisplayMetrics();
        // The screen size is sent in whole inches, truncated. For example, 1080 px at 400 dpi
        // gives 2. A missing or zero dpi, or any result of 0, sends "0-0".
        if (!(areaInfos == null || areaInfos.xdpi == 0.0f || areaInfos.ydpi == 0.0f)) {
            width = (int) (((float) areaInfos.widthPixels) / areaInfos.xdpi);
            height = (int) (((float) areaInfos.heightPixels) / areaInfos.ydpi);
        }
        if (width <= 0 || height <= 0) {
            writeString((short) 21, "0-0");
        } else {
            writeString((short) 21, String.valueOf(width) + "-" + String.valueOf(height));
        }
        byte[] deviceInfo = this.output.toByteArray();
        byte[] both = new byte[(baseInfo.length + deviceInfo.length)];
        System.arraycopy(baseInfo, 0, both, 0, baseInfo.length);
        System.arraycopy(deviceInfo, 0, both, baseInfo.length, deviceInfo.length);
        return both;
    }

    /**
     * Sends 14 groups, keyed 1 to 14, with 70 tagged values each. The tags run from -127 to -58.
     * Each group starts 88 ids apart, and base is incremented before it is read, so group 1 reads
     * ids 257..326 and group 2 starts at 345. Only the low byte of each value is kept.
     */
    public final byte[] buildBlockData() {
        this.output = new ByteArrayOutputStream();
        for (short i = (short) 1; i <= (short) 14; i++) {
            int base = ((i - 1) * 88) + 256;
            for (byte j = (byte) -127; j <= (byte) -58; j = (byte) (j + 1)) {
                base++;
                writeTagged(i, j, (short) (AppState.prefs.getData(base) & 255));
            }
        }
        byte[] blocks = this.output.toByteArray();
        try {
            this.output.close();
        } catch (IOException exception) {
        }
        this.output = null;
        return blocks;
    }

    /**
     * Only table positions with a non-negative settings id produce a record.
     */
    public final byte[] buildOptionData() {
        this.output = new ByteArrayOutputStream();
        for (short i = (short) 0; i < keyMap.length; i = (short) (i + 1)) {
            if (keyMap[i] >= (short) 0) {
                writeString(i, AppState.prefs.getValueText(keyMap[i]));
            }
        }
        byte[] option = this.output.toByteArray();
        try {
            this.output.close();
        } catch (IOException exception) {
        }
        this.output = null;
        return option;
    }

    /**
     * Keys 1 to 14 carry the low byte of settings ids 1656 to 1669.
     */
    public final byte[] buildFlagData() {
        this.output = new ByteArrayOutputStream();
        for (short i = (short) 1; i <= (short) 14; i = (short) (i + 1)) {
            writeInt(i, AppState.prefs.getData((i + 1656) - 1) & 255);
        }
        byte[] flag = this.output.toByteArray();
        try {
            this.output.close();
        } catch (IOException exception) {
        }
        this.output = null;
        return flag;
    }

    /**
     * Only slots 1 to 20 are read and slot 0 is never sent, so the array must have at least 21
     * entries. Empty slots are skipped.
     */
    public final byte[] buildTextData() {
        this.output = new ByteArrayOutputStream();
        StringBuilder[] smsInfos = AppState.phraseStore != null ? AppState.phraseStore.readStrings() : null;
        if (smsInfos != null) {
            for (int i = 1; i < 21; i++) {
                if (smsInfos[i] != null) {
                    writeString((short) i, smsInfos[i].toString());
                }
            }
        }
        byte[] text = this.output.toByteArray();
        try {
            this.output.close();
        } catch (IOException exception) {
        }
        this.output = null;
        return text;
    }

    /**
     * Reads the shorts at offsets 20, 22 and so on up to 96, which gives 39 values sent as keys 0
     * to 38.
     */
    public final byte[] buildOption4Low() {
        this.output = new ByteArrayOutputStream();
        Option4Process option = new Option4Process((byte) 0);
        short code = (short) 0;
        for (short offset = (short) 20; offset < (short) 98; offset = (short) (offset + 2)) {
            writeInt(code, option.getShort(offset));
            code = (short) (code + 1);
        }
        byte[] low = this.output.toByteArray();
        try {
            this.output.close();
        } catch (IOException exception) {
        }
        this.output = null;
        return low;
    }

    /**
     * Reads the shorts at offsets 66 to 86, which gives 11 values sent as keys 4096 to 4106. This
     * range keeps them apart from the keys used by buildOption4Low.
     */
    public final byte[] buildOption4High() {
        this.output = new ByteArrayOutputStream();
        Option4Process option = new Option4Process((byte) 1);
        short code = (short) 4096;
        for (short offset = (short) 66; offset < (short) 88; offset = (short) (offset + 2)) {
            writeInt(code, option.getShort(offset));
            code = (short) (code + 1);
        }
        byte[] high = this.output.toByteArray();
        try {
            this.output.close();
        } catch (IOException exception) {
        }
        this.output = null;
        return high;
    }

    /**
     * Appends one "type,value" line. Every failure is ignored, so a lost record leaves no trace.
     */
    public static final void addMessRecord(int type, String value) {
        try {
            File file = new File(AppState.sysFilePath + AppStrings.fileNames[74]);
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(String.valueOf(type) + "," + value);
            writer.newLine();
            writer.flush();
            writer.close();
        } catch (Exception e) {
        }
    }

    public static final void deleteMessRecord() {
        File file = new File(AppState.sysFilePath + AppStrings.fileNames[74]);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Counts the appended lines per type, from 0 to 9, and sends each type as its own record of
     * "value<TAB>count" lines. It returns null when the file is missing or can't be read.
     */
    public final byte[] buildMessRecords() {
        byte[] records = null;
        HashMap<String, Integer>[] maps = new HashMap[10];
        for (int i = 0; i < 10; i++) {
            maps[i] = new HashMap();
        }
        File file = new File(AppState.sysFilePath + AppStrings.fileNames[74]);
        if (file.exists() && file.canRead()) {
            try {
                int type;
                String[] items;
                BufferedReader reader = new BufferedReader(new FileReader(file));
                while (true) {
                    String str = reader.readLine();
                    if (str == null) {
                        break;
                    }
                    // Splitting on ',' keeps only the text up to the next comma, so a value that
                    // contains commas is counted under its first part.
                    items = str.split(",");
                    // Lines with no comma, a non-numeric type, or a type outside 0..9 are skipped.
                    // If reading fails partway, the counts gathered so far are still sent.
                    if (items.length >= 2) {
                        try {
                            type = Integer.valueOf(items[0]).intValue();
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (type >= 0 && type < maps.length) {
                            Integer rec = (Integer) maps[type].get(items[1]);
                            // Types 8 and 9 are only recorded once per value
                            if (type == 8 || type == 9) {
                                if (rec == null) {
                                    maps[type].put(items[1], Integer.valueOf(1));
                                }
                            } else {
                                maps[type].put(items[1], Integer.valueOf(rec == null ? 1 : rec.intValue() + 1));
                            }
                        }
                    }
                }
                reader.close();
            } catch (Exception e2) {
            }
            try {
                this.output = new ByteArrayOutputStream();
                for (int i2 = 0; i2 < maps.length; i2++) {
                    StringBuilder buffer = new StringBuilder();
                    // HashMap iteration order is unspecified, so the line order within a record
                    // can vary between runs.
                    for (Map.Entry<String, Integer> entry : maps[i2].entrySet()) {
                        buffer.append((String) entry.getKey());
                        buffer.append('\t');
                        buffer.append(entry.getValue());
                        buffer.append('\n');
                    }
                    if (buffer.length() > 0) {
                        writeString((short) i2, buffer.toString());
                    }
                }
                records = this.output.toByteArray();
                this.output.close();
            } catch (IOException e4) {
            } finally {
                this.output = null;
            }
            return records;
        }
        return null;
    }

    /**
     * Maps a keyboard type to a label offset from 0 to 8, which callers add to 30. Types that
     * share a layout share an offset, and unlisted types return -1.
     */
    private final int toTypeIndex(int type) {
        switch (type) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 3;
            case 4:
            case 5:
                return 8;
            case 6:
            case 7:
                return 7;
            case 10:
                return 1;
            case 11:
                return 0;
            case 12:
                return 6;
            case 13:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Reports five bits of setting 168 as "label:on/off" pairs joined with '|'. Bits 1, 2, 16, 8
     * and 4 are labelled by prefixes of entries 30, 37, 33, the whole of entry 32, and a prefix of
     * entry 35. Each prefixed label must be at least 2 or 3 characters long, or substring throws.
     */
    private final String buildSwitchState(String[] text) {
        StringBuffer switches = new StringBuffer();
        if (AppState.prefs != null) {
            int value = AppState.prefs.getShort(168);
            switches.append(text[30].substring(0, 2));
            switches.append(':');
            switches.append((value & 1) != 0 ? text[0] : text[1]);
            switches.append('|');
            switches.append(text[37].substring(0, 2));
            switches.append(':');
            switches.append((value & 2) != 0 ? text[0] : text[1]);
            switches.append('|');
            switches.append(text[33].substring(0, 3));
            switches.append(':');
            switches.append((value & 16) != 0 ? text[0] : text[1]);
            switches.append('|');
            switches.append(text[32]);
            switches.append(':');
            switches.append((value & 8) != 0 ? text[0] : text[1]);
            switches.append('|');
            switches.append(text[35].substring(0, 2));
            switches.append(':');
            switches.append((value & 4) != 0 ? text[0] : text[1]);
        }
        return switches.toString();
    }
}
