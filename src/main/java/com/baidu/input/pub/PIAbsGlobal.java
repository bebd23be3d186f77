/*
 * Holds static state shared across the process: version and identity strings, screen, keyboard and
 * candidate-area metrics, network and proxy settings, file paths, and one shared ChiperEncrypt
 * handle. The flow-dialog methods only forward to AppState. initEncrypt and destroyEncrypt create
 * and release the handle, and the pair may be repeated.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.util.ChiperEncrypt;

public class PIAbsGlobal {
  public static int verCode;
  public static String verName;
  public static String identity;
  public static String appTitle;

  public static short screenW;
  public static short screenH;
  public static short devicePPI;
  public static byte fontOS;
  public static int candAreaH;
  public static short candGap;
  public static short candL;
  public static short candR;
  public static int candViewH;
  public static short boardL;
  public static short boardR;
  public static short boardW;
  public static short boardH;
  public static int boardPer;
  public static byte candPosType;
  public static float candAdj;
  public static short moveScrollSize;
  public static byte moveAdjustSize;
  public static byte dialogFont;
  public static byte netStat;
  public static byte netAp;
  public static boolean isKeepCand;
  public static boolean isPortrait;
  public static short lastSoftH;
  public static int inputBarW;
  public static int inputBarH;
  public static int candBackH;

  public static byte miniMapMode;
  public static short miniModeGap;

  public static byte hardkeyMode;
  public static float skinresScale;
  public static float appScale;
  public static float selfScale;
  public static float sysScale;

  public static byte dialogPadding;

  public static final String BAIDUIME_BROADCAST_MM_DONE = "com.baidu.input.mm";

  public static final String BAIDUIME_BROADCAST_DIYEMOJI = "";
  public static final String ENC_UTF8 = "UTF-8";
  /**
   * Java's little-endian UTF-16 charset name, which encodes without a byte-order mark.
   */
  public static final String ENC_UTF16 = "UTF-16LE";

  public static final String ENC_GBK = "";

  public static String packageName = null;
  public static String sysFilePath;
  public static String sysCachePath; //缓存路径
  public static String deviceInfo;
  public static String proxyHost;
  public static String platcode;
  public static int proxyPort;
  public static boolean is2G = false;
  public static boolean isPadMode;
  public static boolean hardkeyReady;
  public static boolean hasSDcard;

  /**
   * Null until initEncrypt runs, and null again after destroyEncrypt.
   */
  public static ChiperEncrypt chiperEncrypt;

  public static final boolean PIneedShowFlowDialog() {
    return AppState.needShowFlowDialog();
  }

  public static final void PIsetShowFlowDialog(boolean showFlowDialog) {
    AppState.setShowFlowDialog(showFlowDialog);
  }

  /**
   * Destroys and nulls the handle, so a later initEncrypt builds a fresh one; a second call does
   * nothing.
   */
  public static final void destroyEncrypt() {
    if (null != chiperEncrypt) {
      chiperEncrypt.ChiperDestroy();
      chiperEncrypt = null;
    }
  }

  /**
   * Builds a context for the com.baidu.input package with its code loadable and security checks
   * ignored. Returns null when that package is not found, because the exception is swallowed.
   */
  public static Context getImeApplicationContext(Context ctx) {
    Context ret = null;
    try {
      ret = ctx.createPackageContext("com.baidu.input",
          Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return ret;
  }

  /**
   * Creates and initializes the handle only when none exists; later calls keep the current one.
   */
  public static final void initEncrypt() {
    if (null == chiperEncrypt) {
      chiperEncrypt = new ChiperEncrypt();
      chiperEncrypt.ChiperInit();
    }
  }
}
