/*
 * Builds one request out of several kinds, chosen by netCode. The constructor picks a link and
 * query parameters, and uses param1 and param2 differently for each code. getOutput supplies a
 * device-report body only for code 5, using memInfo and getAppMd5. analyseResults parses the reply
 * for the same code and sends a string array to the listener.
 */
package com.baidu.input.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SystemInfo;
import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRequestHandler extends AbsLinkHandler {

    /** 内存信息对象 */
    private SystemInfo memInfo;

    public ServerRequestHandler(INetListener listener, byte netCode, int param1, int param2) {
        super(listener);
        this.netCode = netCode;

        memInfo = new SystemInfo();
        StringBuilder buffer = new StringBuilder();
        // Code 5 ignores param1; a positive param2 adds emgc=1.
        if (this.netCode == 5) {
            buffer.append(AppStrings.links[0]);
            buffer.append("typeid=");
            buffer.append(AppState.platcode);

            buffer.append("&sp=");
            buffer.append(AppState.netAp); // 网络接入点

            buffer.append("&vtype=");
            buffer.append(3);

            buffer.append("&wduver=");
            // A null core reports version 0.
            buffer.append((AppState.core != null ? AppState.core.PlGetGramVersion() : 0));

            buffer.append("&hwu=");
            buffer.append((AppState.isHandModeOn(null) ? 1 : 0));

            if (param2 > 0) {
                buffer.append("&emgc=1");
            }
        } else if (this.netCode == 7
                || this.netCode == 31) {
            buffer.append(AppStrings.links[1]);
            buffer.append("ver");
            buffer.append('=');
            buffer.append(String.valueOf(param1));
            buffer.append('&');
            buffer.append("wid");
            buffer.append('=');
            buffer.append(String.valueOf(param2));
        } else if (this.netCode == 67) {
            buffer.append(AppStrings.links[15]);
            buffer.append("ver");
            buffer.append('=');
            buffer.append(param1);
            buffer.append('&');
            buffer.append("vtype");
            buffer.append('=');
            buffer.append(3);
            buffer.append('&');
            buffer.append("launchfrom");
            buffer.append('=');
            buffer.append(param2);
        } else if (this.netCode == 76) {
            // param2 of 5 selects links[40]; any other value selects links[41].
            if (param2 == 5) {
                buffer.append(AppStrings.links[40]);
            } else {
                buffer.append(AppStrings.links[41]);
            }

            buffer.append("ver");
            buffer.append('=');
            buffer.append(param1);
        } else if (this.netCode == 89) {
            buffer.append(AppStrings.links[49]);
            buffer.append('&');
            buffer.append("hdwver");
            buffer.append('=');
            // hasCoreFile guards the core call; without the file, version 0 is sent.
            buffer.append((AppState.hasCoreFile() ? AppState.core.PlHandWritingVersion() : 0));
        }

        // Any code not handled above leaves the buffer empty, so strUrl is an empty string.
        strUrl = buffer.toString();
    }

    @Override
    protected final void analyseResults(byte[] results) throws JSONException {
        String value[] = null;
        // Codes 5 and 76 call the listener with no null check, so they need a listener.
        if (netCode == 5) {
            value = new String[]{new String(results)};
            listener.toUI(netCode, value);
        } else if (netCode == 67) {
            String jsonString = new String(results);
            JSONObject jsonObj = new JSONObject(jsonString);
            if (null != jsonObj) {
                // Missing status throws JSONException and a non-numeric one throws
                // NumberFormatException. A positive status gives "T" with dlink, token and
                // filesize, in that order.
                int code = Integer.parseInt(jsonObj.getString("status"));
                if (code > 0) {
                    value = new String[]{"T", jsonObj.optString("dlink"), jsonObj.optString("token"), jsonObj.optString("filesize")};
                } else {
                    value = new String[]{"F"};
                }
            }

            if (listener != null) {
                listener.toUI(netCode, value);
            }
        } else if (netCode == 89) {
            String jsonString = new String(results);
            JSONObject jsonObj = new JSONObject(jsonString);
            if (null != jsonObj) {
                int version = Integer.parseInt(jsonObj.getString("version"));
                int selfVersion = (AppState.hasCoreFile() ? AppState.core.PlHandWritingVersion() : 0);
                // An update is offered only when the server version is positive and differs from
                // the local one. Server 3 with local 2 gives "T"; server 3 with local 3 gives "F".
                if (version > 0 && version != selfVersion) {
                    value = new String[]{"T", jsonObj.optString("download"), jsonObj.optString("md5"), jsonObj.optString("size")};
                } else {
                    value = new String[]{"F"};
                }
            }

            if (listener != null) {
                listener.toUI(netCode, value);
            }
        } else if (netCode == 76) {
            String jsonString = new String(results);
            JSONObject json = new JSONObject(jsonString);
            // optInt returns 0 for a missing status, so only status 1 gives the filesize, dlink,
            // token, name array; anything else sends null.
            int status = json.optInt("status");
            if (status == 1) {
                String pinyinList[] = {json.optString("filesize"), json.optString("dlink"), json.optString("token"), json
                        .optString("name")};
                listener.toUI(netCode, pinyinList);
            } else {
                listener.toUI(netCode, null);
            }
        } else if (netCode != 81 && listener != null) {
            String jsonString = new String(results);
            JSONObject json = new JSONObject(jsonString);
            if (null != json) {
                int code = Integer.parseInt(json.getString("status"));
                value = new String[2];
                if (code > 0) {
                    value[0] = "T";
                } else {
                    value[0] = "F";
                    value[1] = json.getString("msg");
                }
            }

            listener.toUI(netCode, value);
        }
    }

    /**
     * Reads the package's APK path and returns the lowercase hex MD5 of that file. A missing
     * context, package name, package or read failure gives null.
     */
    public String getAppMd5(String pkgName) {
        String md5 = null;
        if (AppState.appContext != null && pkgName != null) {
            PackageManager pm = AppState.appContext.getPackageManager();
            ApplicationInfo appInfo = null;

            try {
                appInfo = pm.getApplicationInfo(pkgName, 0);
            } catch (Exception e1) {
            }

            if (appInfo != null) {
                try {
                    FileInputStream fis = new FileInputStream(appInfo.publicSourceDir);
                    md5 = DeviceInfo.bytesToHex(DeviceInfo.computeMd5(fis)).toLowerCase();
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return md5;
    }

    /** {@inheritDoc} */
    @Override
    protected final byte[] getOutput() {
        byte[] content = null;
        // Only code 5 has a body; every other code returns null.
        if (netCode == 5) {
            // 上报信息
            StringBuilder buffer = new StringBuilder();
            buffer.append("brand");
            buffer.append('=');
            // brand, model, resolution, imei and area are Base64-encoded as UTF-8, and the enfield
            // value below lists exactly those five names.
            buffer.append(Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8"));

            buffer.append('&');
            buffer.append("model");
            buffer.append('=');
            buffer.append(Base64Encoder.B64Encode(Build.MODEL, "UTF-8"));

            buffer.append('&');
            buffer.append("resolution");
            buffer.append('=');
            // Screen sizes are truncated to int, so 720.0 by 1280.0 becomes "720*1280" before
            // encoding.
            buffer.append(Base64Encoder.B64Encode(((int) AppState.screenW) + "*"
                    + ((int) AppState.screenH), "UTF-8"));

            buffer.append('&');
            buffer.append("imei");
            buffer.append('=');
            buffer.append(Base64Encoder.B64Encode(DeviceInfo.commonParams[1], "UTF-8"));

            buffer.append('&');
            buffer.append("area");
            buffer.append('=');
            buffer.append(Base64Encoder.B64Encode("0", "UTF-8"));

            buffer.append('&');
            buffer.append("type");
            buffer.append('=');
            buffer.append("apk");

            buffer.append('&');
            buffer.append("original_type");
            buffer.append('=');
            buffer.append(4);

            buffer.append('&');
            buffer.append("channel");
            buffer.append('=');
            buffer.append(DeviceInfo.commonParams[0]);

            buffer.append('&');
            buffer.append("version_name");
            buffer.append('=');
            buffer.append(AppState.verName);

            buffer.append('&');
            buffer.append("version_code");
            buffer.append('=');
            buffer.append(AppState.verCode);

            buffer.append("&os_version=");
            buffer.append(Build.VERSION.RELEASE);

            buffer.append("&ava_mem=");
            // Memory figures are sent in hex, so 1048576 becomes "100000".
            buffer.append(Long.toHexString(memInfo.getAvailableMemory()));

            buffer.append("&tot_mem=");
            buffer.append(Long.toHexString(memInfo.getTotalMemory()));

            String usermd5 = getAppMd5(AppState.packageName);
            if (usermd5 != null) {
                buffer.append("&usermd5=");
                buffer.append(usermd5);
            }

            if (AppState.packageName != null) {
                buffer.append('&');
                buffer.append("package_name");
                buffer.append('=');
                buffer.append(AppState.packageName);
            }

            // Integer division by 1000 turns any stored value below 1000 into 0, and the field is
            // then left out.
            long activeTime = AppState.prefs
                    .toLong((short) 44) / 1000L;
            if (activeTime != 0) {
                buffer.append('&');
                buffer.append("active_time");
                buffer.append('=');
                buffer.append(activeTime);
            }

            buffer.append('&');
            buffer.append("enfield");
            buffer.append('=');
            buffer.append("brand|model|resolution|imei|area");

            // getBytes() uses the platform default charset.
            content = buffer.toString().getBytes();
        }

        return content;
    }
}
