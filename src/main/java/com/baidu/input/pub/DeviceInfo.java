/*
 * Collects device, display, storage, network and install details into the shared AppState fields
 * and turns them into the query string kept in AppState.deviceInfo. The init methods depend on
 * each other's results, so the order matters: initAppInfo sets up prefs and verName, and
 * getSysParam sets the screen size and sdkVersion. initDeviceParams then gathers the id values
 * into a 14-slot array, and buildDeviceInfo joins them. The network helpers classify the active
 * access point and pick proxy settings, and the remaining helpers compute MD5 digests, hex strings
 * and density scales.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.SourceInfo;
import com.baidu.android.common.util.CommonParam;
import com.baidu.android.common.util.DeviceId;
import com.baidu.input.network.DailyStatTask;
import com.baidu.input_epd.R;
import com.baidu.util.Base64Encoder;
import com.baidu.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.TimeZone;

public final class DeviceInfo extends NetUtil {

	public static final void uploadIfNewDay(byte s, short i) {
		// Counts whole days since the epoch in local standard time; getRawOffset leaves out
		// daylight saving. The day number stored under pref key i means the stat task runs at most
		// once per day per key.
		long tmp = System.currentTimeMillis();
		tmp += TimeZone.getDefault().getRawOffset();
		tmp /= (24 * 60 * 60 * 1000);
		// get setting
		if (AppState.prefs.toLong(i) < tmp) {
			AppState.prefs.toBytes(i, tmp);
			new DailyStatTask(s).connect();
		}
	}

	/**
	 * Returns true when no proxy is needed, and false after setting AppState.proxyHost/proxyPort
	 * for a proxied connection; null info or null extra info counts as direct.
	 */
	private static boolean isDirectNetwork(Context context, NetworkInfo ni) {
		if (ni == null || ni.getExtraInfo() == null) {
			return true;
		}
		AppState.proxyHost = Proxy.getDefaultHost();
		AppState.proxyPort = Proxy.getDefaultPort();
		String lex = ni.getExtraInfo().toLowerCase();
		if (lex != null) {
			// These access-point name prefixes go through the system proxy on port 80; the
			// prefixes in the next test are direct whatever proxy is set.
			if (lex.startsWith("cmwap") || lex.startsWith("uniwap")
					|| lex.startsWith("3gwap") || lex.startsWith("ctwap")) {
				AppState.proxyPort = 80;
				return false;
			}
			if (lex.startsWith("cmnet") || lex.startsWith("uninet")
					|| lex.startsWith("ctnet") || lex.startsWith("3gnet")) {
				return true;
			}
		}
		// Any other non-empty default proxy host means a proxied connection; the two listed hosts
		// also force port 80.
		if (AppState.proxyHost != null && AppState.proxyHost.length() > 0) {
			if ("10.0.0.172".equals(AppState.proxyHost.trim())) {
				AppState.proxyPort = 80;
				return false;
			}
			if ("10.0.0.200".equals(AppState.proxyHost.trim())) {
				AppState.proxyPort = 80;
				return false;
			}
			return false;
		}
		return true;
	}

	public static final void initAppInfo(Context context) {
		// A failed lookup leaves the old title and version values; prefs are still created and
		// initialised below.
		try {
			AppState.appTitle = context.getString(R.string.app_name);
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			AppState.verName = pi.versionName;
			AppState.verCode = pi.versionCode;
		} catch (Exception e) {
		}
		if (AppState.prefs == null) {
			AppState.prefs = new PrefStore(false);
		}
		AppState.prefs.init(AppState.verName, context);
	}

	/**
	 * Needs AppState.verName (from initAppInfo) to be non-null, screenW/screenH (from
	 * getSysParam), and prefs for generateRid; ps slots are fixed positions read by index in
	 * buildDeviceInfo.
	 */
	public static final void initDeviceParams(Context context) {
		if (AppState.identity == null) {
			try {
				AppState.identity = DeviceId.getDeviceID(context);
			} catch (Exception e) {
				AppState.identity = null;
			}
		}
		if (AppState.platcode == null) {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				AppState.platcode = ai.metaData.getString("platcode");
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		String[] ps = new String[14];
		ps[0] = String.valueOf(AppState.screenW);
		ps[1] = String.valueOf(AppState.screenH);

		// platform info
		ps[2] = Build.MODEL + "-" + Build.DEVICE;
		// Spaces, underscores and slashes become dashes so the model string cannot break the
		// "_"-separated fields built later.
		ps[2] = ps[2].replace(' ', '-');
		ps[2] = ps[2].replace('_', '-');
		ps[2] = ps[2].replace('/', '-');

		// version
		int len = AppState.verName.indexOf(' ');
		if (len < 0) {
			len = AppState.verName.length();
		}
		ps[3] = AppState.verName.substring(0, len);
		ps[3] = ps[3].replace('.', '-');

		ps[4] = AppState.platcode;
		ps[5] = getImei(context);
		// Stores the id reversed, e.g. "12345" becomes "54321"; getImei falls back to the
		// generated rid, so this is normally non-null.
		if (ps[5] != null) { // reverse the device id
			int imeiLen = ps[5].length();
			StringBuilder sb = new StringBuilder();
			for (len = imeiLen - 1; len >= 0; --len) {
				sb.append(ps[5].charAt(len));
			}
			ps[5] = sb.toString();
		}
		ps[7] = generateRid();

		byte[] bs = SysFileManager.open(AppState.sysFilePath
				+ AppStrings.paths[48], false);
		if (bs == null) {
			bs = SysFileManager.load(context, AppStrings.paths[48]);
		}
		if (bs != null) {
			ps[6] = new String(bs).trim();
			ps[6] = AppState.urlEncode(ps[6]);
		}
		// When this second file is missing, the cfrom value (ps[9]) copies the from value (ps[6]).
		bs = SysFileManager.open(AppState.sysFilePath + AppStrings.paths[28],
				false);
		if (bs == null) {
			ps[9] = ps[6];
		} else {
			ps[9] = new String(bs).trim();
			ps[9] = AppState.urlEncode(ps[9]);
		}

		ps[10] = Build.VERSION.RELEASE.replace('_', '-');
		if (AppState.core != null) {
			ps[11] = String.valueOf(AppState.core.PlGetCoreVersion());
			ps[12] = String.valueOf(AppState.core.PlCellGetSysVER());
		} else {
			ps[11] = String.valueOf(0);
			ps[12] = String.valueOf(0);
		}
		// commonParams keeps raw, not URL-encoded values: cfrom, reversed id, rid, and the model
		// string cut to its first 10 characters; ps[2] is only encoded after this copy.
		commonParams = new String[4];
		commonParams[0] = ps[9];
		commonParams[1] = ps[5];
		commonParams[2] = ps[7];
		if (ps[2].length() > 10) {
			commonParams[3] = ps[2].substring(0, 10);
		} else {
			commonParams[3] = ps[2];
		}
		ps[2] = AppState.urlEncode(ps[2]);

		String s = null;
		try {
			s = CommonParam.getCUID(context);
		} catch (Exception e1) {
		}
		if (s != null) {
			ps[8] = AppState.urlEncode(s);
		}
		try {
			ps[13] = SourceInfo.getMcValue(context);
		} catch (Exception e) {
			ps[13] = null;
		}
		buildDeviceInfo(ps);
	}

	/**
	 * Filled by initDeviceParams; stays null until that runs.
	 */
	public static String[] commonParams;

	/**
	 * Sets the internal file and cache paths, then creates the directory tree under the external
	 * path; hasSDcard depends only on the base external directory existing or being created, not
	 * on the subdirectory mkdir results.
	 */
	public static final void initStorageDirs(Context context) {
		AppState.sysFilePath = context.getFilesDir().getPath() + "/";
		AppState.sysCachePath = context.getCacheDir().getPath() + "/";

		try {
			// mkdir creates only the last level, so each parent must exist first; the three later
			// entries use mkdirs to create missing parents too.
			File usbPath = new File(AppState.sysFilePath
					+ AppStrings.paths[101]);
			if (!usbPath.exists()) {
				usbPath.mkdir();
			}
			File sdpath = new File(AppStrings.paths[7]);
			boolean found = sdpath.exists();
			if (!found) {
				found = sdpath.mkdir();
			}
			if (found) {
				sdpath = new File(
						AppStrings.paths[8]);
				if (!sdpath.exists()) {
					sdpath.mkdir();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[25]);
				if (!sdpath.exists()) {
					sdpath.mkdir();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[11]);
				if (!sdpath.exists()) {
					sdpath.mkdir();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[31]);
				if (!sdpath.exists()) {
					sdpath.mkdir();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[60]);
				if (!sdpath.exists()) {
					sdpath.mkdir();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[64]);
				if (!sdpath.exists()) {
					sdpath.mkdir();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[69]);
				if (!sdpath.exists()) {
					sdpath.mkdirs();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[70]);
				if (!sdpath.exists()) {
					sdpath.mkdirs();
				}
				sdpath = new File(AppStrings.paths[8]
						+ AppStrings.paths[90]);
				if (!sdpath.exists()) {
					sdpath.mkdirs();
				}
				AppState.hasSDcard = true;
			} else {
				AppState.hasSDcard = false;
			}
		} catch (Exception e) {
			AppState.hasSDcard = false;
		}
	}

	/**
	 * Clears hasDeviceId first; it becomes true once a telephony id of two or more characters is
	 * read, even if that id is then rejected below.
	 */
	public static final String getImei(Context context) {
		AppState.hasDeviceId = false;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return generateRid();
		}
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (imei == null || imei.length() < 2) {
			return generateRid();
		}
		int num = imei.length();
		char ch = imei.charAt(0);
		AppState.hasDeviceId = true;
		// An id made of one repeated character, e.g. "000000000000000", is replaced with the
		// generated rid.
		for (int i = 1; i < num; ++i) {
			if (ch != imei.charAt(i)) {
				return imei;
			}
		}
		// all characters identical: fall back to the generated id
		return generateRid();
	}

	/**
	 * Reads the stream in 4096-byte chunks; returns the 16-byte digest, or null on null input or
	 * any read error, and closes the stream only when the digest succeeds.
	 */
	public static final byte[] computeMd5(InputStream fis) {
		MessageDigest md5;
		int length;
		byte[] buffer = null;

		if (fis == null) {
			return null;
		}
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] dataBytes = new byte[4096];

			while ((length = fis.read(dataBytes)) > 0) {
				md5.update(dataBytes, 0, length);
			}

			buffer = md5.digest();
			fis.close();
		} catch (Exception e) {
		}
		return buffer;
	}

	/**
	 * Lazily loaded from the "ap" file on the first changeAP call and reused afterwards.
	 */
	public static String[] apNames;

	/**
	 * Bytes this app has received and sent over the network since the device started; 0 where
	 * the device does not count them.
	 */
	public static final long loadNetTraffic() {
		int uid = android.os.Process.myUid();
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return 0;
		}
		return rx + tx;
	}

	/**
	 * netAp becomes the index of the current network name in apNames, or 12 when there is no name,
	 * no match or an error; indices 1, 4, 8 and 9 mark a 2G connection.
	 */
	public static final void changeAP(Context context) {
		byte t = 12;
		try {
			String ap = getNetName(context);
			if (ap != null && ap.length() > 0) {
				ap = ap.toLowerCase();
				if (apNames == null) {
					apNames = SysFileManager.read(context, "ap");
				}
				for (byte i = 0; i < apNames.length; ++i) {
					if (ap.equals(apNames[i])) {
						t = i;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		AppState.is2G = t == 1 || t == 4 || t == 8 || t == 9;
		AppState.netAp = t;
	}

	public static final char[] md5Hex(String value) {
		return md5HexChars(value.getBytes());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 11dp at density 1.5 is 16.5 +
		// 0.5, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Masks to the low 4 bits and returns an uppercase hex digit, so callers may pass an unmasked
	 * or shifted value.
	 */
	private static final char toHexChar(int i) {
		if ((i &= 0xf) < 10) {
			return (char) ('0' + i);
		}
		return (char) ('A' + i - 10);
	}

	/**
	 * Joins the info slots into a query string of ua, uc, optional cuid and mc, then cfrom, from
	 * and rid; the env/cen prefix is added only when B64GetVersion() reports a version above 0.
	 */
	private static final void buildDeviceInfo(String[] info) {
		StringBuilder sb = new StringBuilder();
		if (Base64Encoder.B64GetVersion() > 0) {
			sb.append("env=2&cen=ua_cuid_uc_mc&");
		}
		sb.append("ua").append('=').append(
				Base64Encoder.B64Encode("bd_" +
						info[0] + "_" + info[1] + "_" + info[2] + "_" + info[3]
						+ "_" + info[4], "UTF-8"));
		sb.append('&').append("uc").append('=').append(
				Base64Encoder.B64Encode(AppState.sdkVersion
						+ "_" + info[10] + "_" + info[11] + "_" + info[12]
						+ "_" + AppState.verCode, "UTF-8"));
		if (info[8] != null) {
			sb.append('&').append("cuid").append('=').append(
					Base64Encoder.B64Encode(info[8], "UTF-8"));
		}
		if (info[13] != null && info[13].length() > 0) {
			sb.append('&').append("mc").append('=').append(info[13]);
		}
		AppState.deviceInfo = sb.append('&').append("cfrom").append('=').append(
				info[9]).append('&').append("from").append('=').append(info[6])
				.append('&').append("rid").append('=').append(info[7])
				.toString();
	}

	/**
	 * Returns the MD5 digest of the file through computeMd5, not its raw bytes; null when the file
	 * is absent or cannot be opened.
	 */
	public static final byte[] readFileBytes(File file) {
		byte[] bs = null;
		if (file != null && file.exists()) {
			try {
				bs = DeviceInfo.computeMd5(new FileInputStream(file));
			} catch (Exception e) {
			}
		}
		return bs;
	}

	public static final void getSysParam(Resources res) {
		final Configuration conf = res.getConfiguration();
		AppState.isPortrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
		AppState.userToken = AppState.getLangTag(conf.locale.getLanguage());
		// hardkeyMode: 0 for no keyboard, 1 for a 12-key pad, 2 for any other type; an open
		// keyboard or the forced flag lifts mode 0 to 2.
		switch (conf.keyboard) {
		case Configuration.KEYBOARD_NOKEYS:
			AppState.hardkeyMode = 0;
			break;
		case Configuration.KEYBOARD_12KEY:
			AppState.hardkeyMode = 1;
			break;
		default:
			AppState.hardkeyMode = 2;
			break;
		}
		AppState.hardkeyReady = conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
		if (AppState.hardkeyReady && AppState.hardkeyMode == 0) {
			AppState.hardkeyMode = 2;
		}
		if (AppState.hardkeyForced) {
			if (AppState.hardkeyMode != 1) {
				AppState.hardkeyMode = 2;
			}
			AppState.hardkeyReady = true;
		}

		final DisplayMetrics dm = res.getDisplayMetrics();
		AppState.screenW = (short) dm.widthPixels;
		AppState.screenH = (short) dm.heightPixels;
		AppState.boardW = AppState.screenW;
		// In portrait the width is the short side, so it uses the short-side table. For 720x1280
		// portrait: 720 gives 2.25 and 1280 (long side) gives 2.5, so appScale is the smaller
		// value, 2.25.
		float scaleW = DeviceInfo.getDensityScale(AppState.screenW,
				AppState.isPortrait);
		float scaleH = DeviceInfo.getDensityScale(AppState.screenH,
				!AppState.isPortrait);
		AppState.appScale = scaleW < scaleH ? scaleW : scaleH;
		float density = dm.density;
		AppState.sysScale = density;
		if (AppState.isPortrait) {
			// Pad mode compares width in dp: 720 px at density 2 is 360 dp, below 600, so a phone;
			// in pad mode appScale is averaged with density.
			AppState.isPadMode = (AppState.screenW / density) >= 600;
		} else {
			AppState.isPadMode = (AppState.screenW / density) >= 800;
		}
		if (AppState.isPadMode) {
			AppState.appScale = (AppState.appScale + density) / 2;
		}
		AppState.dialogPadding = (byte) Math.round(density * 16);
		// With appScale 2.25 this gives (int)5.625 = 5, and below gives moveAdjustSize 27 and
		// moveScrollSize 337.
		AppState.fontOS = (byte) (int) (AppState.appScale * 2.5);
		AppState.dialogFont = 18;

		// DENSITY
		scaleW = dm.scaledDensity;
		// When the user font scale differs from density, the 18 default shrinks or grows by their
		// ratio, e.g. density 2 and scaledDensity 2.2 give 2*18/2.2, truncated to 16.
		if (density != scaleW) {
			AppState.dialogFont = (byte) (density * AppState.dialogFont / scaleW);
		}

		AppState.moveAdjustSize = (byte) (AppState.appScale * 12);
		AppState.moveScrollSize = (short) (AppState.appScale * 150);
		AppState.sdkVersion = Build.VERSION.SDK_INT;
		// Marks the fields above as set, including sdkVersion, which buildDeviceInfo reads.
		AppState.sysParamReady = true;
	}

	public static final void isOnline(Context context) {
		AppState.netStat = getNetState(context);
		// Only net states 1 and 2 check the active network for a proxy; every other state, and
		// every direct network, clears proxyHost and proxyPort.
		if (AppState.netStat > 0 && AppState.netStat < 3) {
			final ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo ni = cm.getActiveNetworkInfo();
			if (DeviceInfo.isDirectNetwork(context, ni)) {
				AppState.proxyHost = null;
				AppState.proxyPort = 0;
			}
		} else {
			AppState.proxyHost = null;
			AppState.proxyPort = 0;
		}
	}

	/**
	 * isH selects the short-side table and false the long-side table; anything past the last bound
	 * (1280 short side, 1920 long side) falls through to 4.
	 */
	public static final float getDensityScale(int len, boolean isH) {

		if (isH) {
			if (len <= 240) { // QVGA
				return 0.75f;
			}
			if (len < 360) { // HVGA
				return 1f;
			}
			if (len < 480) { // FWVGA 854x480
				return 1.2f;
			}
			if (len < 600) {
				return 1.5f;
			}
			if (len < 720) {
				return 2f;
			}
			if (len < 800) {
				return 2.25f;
			}
			if (len < 960) {
				return 2.5f;
			}
			if (len < 1080) {
				return 3f;
			}
			if (len < 1152) {
				return 3.3f;
			}
			if (len < 1280) {
				return 3.6f;
			}
		} else {
			if (len <= 430) { // QVGA
				return 0.75f;
			}
			if (len <= 480) { // HVGA
				return 1f;
			}
			if (len <= 640) { // FWVGA 854x480
				return 1.25f;
			}
			if (len < 960) {
				return 1.5f;
			}
			if (len <= 1024) {
				return 2f;
			}
			if (len <= 1280) {
				return 2.5f;
			}
			if (len < 1600) {
				return 3f;
			}
			if (len < 1920) {
				return 3.5f;
			}
		}
		return 4f;
	}

	public static final boolean needTile(int w, int h) {
		return w < 150 || h < 150;
	}

	/**
	 * Returns the 32 uppercase hex characters of the MD5 of b, or null if the digest fails; the c
	 * < 16 branch writes the leading zero explicitly.
	 */
	public static final char[] md5HexChars(byte[] b) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(b);
			b = md.digest();
			char[] s = new char[b.length << 1];

			for (int j = 0, i = 0; i < s.length; ++i, ++i) {
				int c = b[j++] & 0xff;
				if (c < 16) {
					s[i] = '0';
					s[i + 1] = toHexChar(c);
				} else {
					s[i] = toHexChar(c >> 4);
					s[i + 1] = toHexChar(c);
				}
			}
			return s;
		} catch (Exception e) {
		}
		return null;
	}

	public static final String bytesToHex(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; ++i) {
			// The shift keeps the sign bits of negative bytes, but toHexChar masks to 4 bits, so
			// each byte still gives two correct digits.
			sb.append(toHexChar(b[i] >> 4));
			sb.append(toHexChar(b[i]));
		}
		return sb.toString();
	}

	/**
	 * Builds a 10-digit id once and stores it in prefs (flag at slot 8, digits at slots 9 to 18);
	 * later calls read the stored digits back unchanged.
	 */
	private static final String generateRid() {
		byte[] tBytes = new byte[10];
		if (AppState.prefs.getData(8) == 0) {
			String ridl = Long.toHexString(System.currentTimeMillis())
					.toUpperCase();
			int p1 = ridl.length();
			// Pads short hex strings with random digits to at least 7 characters, so the 5 reads
			// from the end and the 5 from index 2 stay in range.
			if (p1 < 7) {
				Random rand = new Random();
				while (p1 < 7) {
					ridl += (char) ('0' | rand.nextInt(10));
					++p1;
				}
			}
			int p2 = 0;
			int p3 = 2;
			--p1;
			// interleave characters taken from the end and from index 2 onwards
			for (byte p = 0; p < 5; ++p) {
				tBytes[p2] = (byte) ridl.charAt(p1);
				--p1;
				tBytes[p2 + 1] = (byte) ridl.charAt(p3);
				++p3;
				p2 += 2;
			}
			AppState.prefs.setData(8, 1);
			p2 = 8;
			byte p = 0;
			for (; p < 10; ++p) {
				// Hex letters are folded to digits by keeping their low 3 bits: 'A' (0x41) becomes
				// '1' and 'F' (0x46) becomes '6'.
				if (tBytes[p] < '0' || tBytes[p] > '9') { // [0-9]
					tBytes[p] = (byte) (0x30 | (tBytes[p] & 0x07));
				}
				// The pre-increment starts the writes at slot 9, matching the read loop below.
				AppState.prefs.setData(++p2, tBytes[p]);
			}
		} else {
			byte p = 9;
			for (int i = 0; i < 10; ++i, ++p) {
				tBytes[i] = AppState.prefs.getData(p);
			}
		}
		return new String(tBytes);
	}
	
	/**
	 * A phone layout needs no pad mode and an appScale of at least 1.5.
	 */
	public static final boolean isPhoneLayout() {
		return !AppState.isPadMode && AppState.appScale >= 1.5;
	}
}
