package com.baidu.input.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.CikuUpdateDialog;
import com.baidu.ImeStateChecker;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.ImeCikuManActivity;
import com.baidu.input_epd.ImeFrontGeneralSettingActivity;
import com.baidu.input_epd.ImeInputChooserActivity;
import com.baidu.input_epd.ImeIntroductionActivity;
import com.baidu.input_epd.ImeLayoutActivity;
import com.baidu.input_epd.ImeMainConfigActivity;
import com.baidu.input_epd.ImeNotiCenterActivity;
import com.baidu.input_epd.ImeOffLineVoiceSettingActivity;
import com.baidu.input_epd.ImePluginStoreActivity;
import com.baidu.input_epd.ImeSearchActivity;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

import java.io.File;

/**
 * Static methods only; the sole shared state is the scheme list, built on first use.
 */
public final class ImeIntentFactory {

	/**
	 * 创建升级请求intent
	 */
	public final static Intent createUpdateIntent(Context context, int from,
			int bi_ver, boolean background) {
		Intent intent = new Intent(context, ImeUpdateActivity.class);
		intent.putExtra("key", 48424);
		intent.putExtra("type", (byte) 1);
		intent.putExtra("from", from);
		intent.putExtra("bi_ver", bi_ver);
		intent.putExtra("background", background);
		// A non-Activity context such as the IME service cannot start an activity without
		// NEW_TASK; from an Activity the intent keeps no flags and joins the caller's task.
		if (!(context instanceof Activity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Unlike createUpdateIntent, it sets NEW_TASK and CLEAR_TOP whatever the context type, and
	 * carries type 23 with no other extras.
	 */
	public final static Intent createUpgradeIntent(Context context) {
		Intent intent = new Intent(context, ImeUpdateActivity.class);
		intent.putExtra("key", 48424);
		intent.putExtra("type", (byte) 23);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * 创建更新任务Intent
	 */
	public final static Intent createTaskUpdateIntent(Context context,
			int task_key) {
		// Type 19 passes only the task key; createDlinkIntent adds a dlink string under type 17.
		Intent intent = new Intent(context, ImeUpdateActivity.class);
		intent.putExtra("key", 48424);
		intent.putExtra("type", (byte) 19);
		intent.putExtra("task_key", task_key);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public final static Intent createDlinkIntent(Context context, String dlink,
			int task_key) {
		Intent intent = new Intent(context, ImeUpdateActivity.class);
		intent.putExtra("key", 48424);
		intent.putExtra("type", (byte) 17);
		intent.putExtra("dlink", dlink);
		intent.putExtra("task_key", task_key);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * 激活 Android 特有功能
	 */
	public final static void launchAction(Context aty, byte item, String data) {
		// bshow marks items that open system or outside screens (3, 6, 8, 27, and 30). These start
		// at once inside a try, so a missing handler is ignored.
		boolean bshow = false;

		// Item 4 sends a search key down/up pair through the service instead of launching
		// anything; from any other context it does nothing.
		if (item == 4) {
			if (aty instanceof ImeService_EPD) {
				((ImeService_EPD) aty).sendDownUpKeyEvents(
						KeyEvent.KEYCODE_SEARCH);
			}
			return;
		}

		Intent intent = new Intent();
		// -1 means no request code. It is tested for > -1 and handed to the dialog; 31, the search
		// page, hands its result back by broadcast (EventReceiver).
		int requestCode = -1;

		switch (item) {
			case 1:
				intent.setClass(aty, ImeCellManActivity.class);
				intent.putExtra("fromsetting", true);
				intent.putExtra("key", 48424);
				intent.putExtra("index", (byte) 0);
				// Item 1 is the only cell-manager item with a request code, so it alone can be
				// deferred behind the dialog; items 14 and 29 start directly.
				requestCode = 21;
				break;

			case 2:
				intent.setClass(aty, ImeMainConfigActivity.class);
				intent.putExtra("checkimestate", false);
				break;

			case 3:
				intent.setAction("android.intent.action.VIEW");
				intent.setType("vnd.android-dir/mms-sms");
				intent.putExtra("sms_body", data);
				bshow = true;
				break;

			case 5:
				intent.setClass(aty, ImeCikuManActivity.class);
				// data must be decimal integer text; parseInt throws NumberFormatException on null
				// or non-numeric data, and nothing here catches it.
				intent.putExtra("key", Integer.parseInt(data));
				break;

			case 6:
				intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
				bshow = true;
				break;

			case 7:
			case 30:
				// getPackageInfo throws when the package is not installed, which the catch turns
				// into null. The first package is used if its versionCode is at least 19,
				// otherwise the second if its versionCode is at least 26915240, otherwise an
				// intent with no package, which the system resolves.
				try {
					PackageInfo info = aty.getPackageManager().getPackageInfo("com.baidu.browser.apps", 0);
					if (null != info && info.versionCode >= 19) {
						intent = new Intent();
						intent.setPackage("com.baidu.browser.apps");
					} else {
						intent = null;
					}
				} catch (Exception e) {
					intent = null;
				}
				if (null == intent) {
					try {
						PackageInfo info = aty.getPackageManager().getPackageInfo("bdmobile.android.app", 0);
						if (null != info && info.versionCode >= 26915240) {
							intent = new Intent();
							intent.setPackage("bdmobile.android.app");
						} else {
							intent = null;
						}
					} catch (Exception e) {
						intent = null;
					}
					if (null == intent) {
						intent = new Intent();
					}
				}
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(toFullUrl(data)));
				// Only item 30 takes the swallowed-error path; item 7 falls through to the plain
				// start at the end.
				if (item == 30) {
					bshow = true;
				}
				break;

			case 8:
				intent.setAction("android.intent.action.VIEW");
				// data is a file path to an APK; a null path makes the File constructor throw.
				intent.setDataAndType(Uri.fromFile(new File(data)),
						"application/vnd.android.package-archive");
				bshow = true;
				break;

			case 9:
				intent.setClass(aty, ImeThemeActivity.class);
				intent.putExtra("key", 48424);
				break;

			case 11:
				intent.setClass(aty, ImeSubConfigActivity.class);
				intent.putExtra("settype", (byte) 2);
				break;

			case 12:
				intent.setClass(aty, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 3);
				intent.putExtra("key", 48424);
				break;

			case 13:
				intent.setClass(aty, ImeSubConfigActivity.class);
				intent.putExtra("settype", (byte) 11);
				intent.putExtra("menulogo", true);
				break;

			case 14:
				intent.setClass(aty, ImeCellManActivity.class);
				intent.putExtra("key", 48424);
				intent.putExtra("index", (byte) 1);
				break;

			case 15:
				intent.setClass(aty, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 2);
				intent.putExtra("key", 48424);
				break;

			case 27:
				// From API 14 on, the Wi-Fi settings screen opens; on older releases the wireless
				// settings screen opens.
				if (AppState.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					intent.setAction(Settings.ACTION_WIFI_SETTINGS);
				else
					intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
				bshow = true;
				break;

			case 29:
				intent.setClass(aty, ImeCellManActivity.class);
				intent.putExtra("key", 48424);
				intent.putExtra("index", (byte) 0);
				break;

			case 31:
				intent.setClass(aty, ImeSubConfigActivity.class);
				intent.putExtra("settype", (byte) 16);
				if (data != null) {
					intent.putExtra("title", data);
				}
				break;

			case 32:
				intent.setClass(aty, ImeSubConfigActivity.class);
				intent.putExtra("settype", (byte) 12);
				if (data != null) {
					intent.putExtra("title", data);
				}
				break;

			case 33:
				intent.setClass(aty, ImeNotiCenterActivity.class);
				intent.putExtra("key", 48424);
				// The notiKey extra is added only when cloudString exists and its index is
				// positive, so with an index of 0 the receiver sees no extra at all.
				final int noti_key = AppState.cloudString != null ? AppState.cloudString.index
						: 0;
				if (noti_key > 0) {
					intent.putExtra("notiKey", noti_key);
				}
				break;

			case 34:
				intent.setClass(aty, ImeInputChooserActivity.class);
				// The title string and the isLand flag both follow the current orientation.
				if (AppState.isPortrait) {
					intent.putExtra("title", aty
							.getString(R.string.portinputtype));
					intent.putExtra("isLand", false);
				} else {
					intent.putExtra("title", aty
							.getString(R.string.landinputtype));
					intent.putExtra("isLand", true);
				}
				break;

			case 35:
				intent.setClass(aty, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 3);
				intent.putExtra("khtype", (byte) 1);
				break;

			case 36:
				intent.setClass(aty, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 4);
				break;

			case 37:
				// The dialog host is shared and created on first use. Item 37 returns without
				// starting an activity; the deferred path below calls it with the request code as
				// data.
				if (null == ImeUserExperienceActivity.pluginHost) {
					ImeUserExperienceActivity.pluginHost = new CikuUpdateDialog();
				}
				ImeUserExperienceActivity.pluginHost.show(aty, data);
				return;

			case 41:
				intent.setClass(aty, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 3);
				intent.putExtra("khtype", (byte) 0);
				break;

			case 42:
				intent.setClass(aty, ImeLayoutActivity.class);
				intent.putExtra("key", 48424);
				intent.putExtra("type", 1);
				intent.putExtra("orientation", 1);
				intent.putExtra("storage", true);
				break;

			case 43:
				intent.setClass(aty, ImeLayoutActivity.class);
				intent.putExtra("key", 48424);
				intent.putExtra("type", 2);
				intent.putExtra("orientation", 1);
				break;

			case 44:
				intent.setClass(aty, ImeLayoutActivity.class);
				intent.putExtra("key", 48424);
				intent.putExtra("type", 3);
				intent.putExtra("orientation", 1);
				intent.putExtra("storage", true);
				break;

			case 46:
				intent.setClass(aty, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 12);
				break;

			case 47:
				intent.setClass(aty, ImePluginStoreActivity.class);
				requestCode = 29;
				break;

			case 48:
				// This needs AppState.imeService to be non-null. Item 48 takes uc_browser from the
				// checker flag, item 49 forces it true, and item 53 omits it.
				AppState.imeService.inputController
						.finishComposing();
				intent.setClass(aty, ImeSearchActivity.class);
				intent.putExtra("keyword", data);
				intent.putExtra("uc_browser", ImeStateChecker.isFlagEnabled());
				requestCode = 31;
				break;

			case 49:
				AppState.imeService.inputController
						.finishComposing();
				intent.setClass(aty, ImeSearchActivity.class);
				intent.putExtra("keyword", data);
				intent.putExtra("uc_browser", true);
				requestCode = 31;
				break;

			case 50:
				intent.setClass(aty, ImeOffLineVoiceSettingActivity.class);
				break;

			case 51:
				intent.setClass(aty, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 13);
				break;

			case 52:
				intent.setClass(aty, ImeIntroductionActivity.class);
				break;

			case 53:
				// If the search page is already in the foreground, a toast is shown and nothing is
				// launched.
				if (ImeSearchActivity.isForeGround(aty)) {
					Toast.makeText(aty, AppState.imeService.getString(R.string.plugin_multimedia_menu_click), Toast.LENGTH_SHORT).show();
					return;
				}
				AppState.imeService.inputController
						.finishComposing();
				intent.setClass(aty, ImeSearchActivity.class);
				intent.putExtra("keyword", data);
				requestCode = 31;
				break;

			case 55:
				intent.setClass(aty, ImeFrontGeneralSettingActivity.class);
				break;

			case 56:
				intent.setClass(aty, ImeLayoutActivity.class);
				intent.putExtra("key", 48424);
				intent.putExtra("type", 4);
				intent.putExtra("orientation", 1);
				intent.putExtra("storage", true);
				break;

			case 57:
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra("sms_body", data);
				intent.putExtra(Intent.EXTRA_TEXT, data);
				// setClass makes the intent explicit, so the SEND action, type and text go to
				// ImeUserExperienceActivity as data instead of being resolved by the system.
				intent.setClass(aty, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 9);
				break;

			case 58:
				intent.setClass(aty, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 15);
				break;

			default:
				break;
		}
		// The search page's result is typed into the field the keyboard opened it from.
		if (requestCode == 31 && aty instanceof ImeService_EPD) {
			((ImeService_EPD) aty).sessionTracker.setRequestId(((ImeService_EPD) aty).fieldId);
			// Set only on the search path from the service, together with the request id above.
			AppState.sendMode = 1;
		}
		// setFlags replaces any flags set earlier, then MULTIPLE_TASK is added; NEW_TASK lets a
		// service context start activities.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		if (bshow) {
			if (aty instanceof ImeService_EPD
					&& item != 37) {
				((ImeService_EPD) aty).hideSoft(true);
			}
			// Failures such as no app handling the action are swallowed silently; the floating
			// window is hidden only if the start succeeds.
			try {
				aty.startActivity(intent);
				FloatWindowManager.getInstance(aty)
						.hideContent();
			} catch (Exception e) {

			}
			return;
		}
		// Items 1, 47, 48, 49 and 53 set a request code. With auto-update disabled, the dialog is
		// shown first, for example with data "31" for search, and the launcher holding the intent
		// is stored in keyHandHost after show returns.
		if (requestCode > -1) {
			if (AppState.isAutoUpDisabled()) {
				// 先显示对话框，由回调在之后启动目标界面
				launchAction(aty, (byte) 37,
						"" + requestCode);
				ImeUserExperienceActivity.keyHandHost = new DeferredActivityLauncher(
						aty, item, intent);
				return;
			} else {
				if (aty instanceof ImeService_EPD
						&& item != 37) {
					((ImeService_EPD) aty).hideSoft(true);
				}
				// Unlike the bshow path, there is no try here, so a failed start throws to the
				// caller.
				aty.startActivity(intent);
				FloatWindowManager.getInstance(aty)
						.hideContent();
				return;
			}
		}
		// Every other item reaches this path, including items whose cases only set a class and
		// extras.
		if (aty instanceof ImeService_EPD
				&& item != 37) {
			((ImeService_EPD) aty).hideSoft(true);
		}
		aty.startActivity(intent);
		FloatWindowManager.getInstance(aty)
				.hideContent();
	}
	
	/**
	 * Filled lazily on the first hasUrlScheme call and reused afterwards.
	 */
	private static String[] schemeList = null;
	
	public static boolean hasUrlScheme(String url) {
		boolean isContain = false;
		if (null == schemeList) {
			schemeList = "http|https|Http|Https|rtsp|Rtsp|file".split("\\|");
		}
		if (null == schemeList) {
			return isContain;
		}
		// This is a case-sensitive prefix test against the seven listed spellings, and no "://" is
		// needed after them, so "httpx" counts as having a scheme. A null url throws here.
		for (String check : schemeList) {
			if (url.startsWith(check)) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}
	
	public static String toFullUrl(String url) {
		if (!hasUrlScheme(url))
			url = "http://" + url;
		return url;
	}
}
