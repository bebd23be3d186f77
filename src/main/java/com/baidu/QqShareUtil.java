/*
 * Sends a local image file to the QQ app through an ACTION_SEND intent and checks whether the
 * installed QQ is version 4.2 or later. Sharing first checks that the file exists, then builds an
 * intent aimed at the package chosen by the type byte and starts it from the application context.
 * Any failure yields false rather than an exception.
 */
package com.baidu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.input.pub.AppState;

import java.io.File;

public class QqShareUtil {
    public static final boolean shareToQq(String localPath) {
        return sendToApp(localPath, (byte)0);
    }

    private static boolean fileExists(String path){
        File file = new File(path);
        return file!=null&&file.exists();
    }

    /**
     * Returns true only when the file exists, an intent was built, and startActivity did not
     * throw; exceptions such as no matching activity are swallowed.
     */
    private static final boolean sendToApp(String filePath, byte type){
        boolean result = false;
        if(fileExists(filePath)){
            try {
                final Intent intent = buildQqIntent(type, filePath);
                if(intent!=null){
                    AppState.appContext.startActivity(intent);
                    result = true;
                }
            } catch (Exception e){
            }
        }
        return result;
    }

    /**
     * Type 0 targets QQ, type 1 targets Qzone, and any other type returns null; NEW_TASK is needed
     * because the intent is started from a non-Activity context.
     */
    private final static Intent buildQqIntent(byte type, String filePath) {
        String packageName = null;
        switch(type) {
            case 0:
                packageName = "com.tencent.mobileqq";
                break;
            case 1:
                packageName = "com.qzone";
                break;
        }
        if (packageName != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(packageName);
            Uri imageUri = Uri.fromFile(new File(filePath));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");

            return intent;
        }

        return null;
    }

    /**
     * Parses the major and minor numbers from versionName: "4.2.1" gives 4 and 2, so true; "4.1"
     * and "5" (no dot) give false, and "4." fails to parse its empty minor and gives false; a
     * missing package is logged and gives false.
     */
    public static boolean isQqVersionSupported() {
        boolean result = false;
        try{
            PackageInfo info = AppState.appContext.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            String version = info.versionName;

            if (version != null && version.contains(".")) {
                try {
                    String tmp = version.substring(0, version.indexOf("."));
                    String major = tmp;
                    String minor = "0";
                    if (version.length() > (version.indexOf(".") + 1)) {
                        tmp = version.substring(version.indexOf(".") + 1);
                    } else {
                        tmp = "";
                    }
                    if (tmp.contains(".")) {
                        minor = tmp.substring(0, tmp.indexOf("."));
                    } else {
                        minor = tmp;
                    }

                    Integer majorInt = Integer.valueOf(major);
                    Integer minorInt = Integer.valueOf(minor);

                    if ((majorInt.intValue() > 4) || ((majorInt.intValue() == 4) && (minorInt.intValue() >= 2))){
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
        } catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return result;
    }
}
