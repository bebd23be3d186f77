/*
 * Drives an application update check and the prompts around it. With the manual flag it shows a
 * forced-update prompt built from a cached notice. Otherwise it sends request 5 to the server and
 * parses the reply with UpdateInfo. A reply with an already-verified file hands that file over;
 * otherwise the code may fetch extra download details with request 67 and then moves to a second
 * prompt. The view tag (1 or 2) tells onClick which prompt's positive button was pressed.
 * UpdateInfo reads the static sysUpdatePath, so a constructor must run before any reply is parsed.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.util.List;

final public class AppUpdateDialog extends UpdateDialogBase {	
	private boolean forceUpdate;
	private String dialogMessage;
	/**
	 * Cleared by a tag-1 click so that closing that prompt skips super.onDismiss; onDismiss and
	 * ShowDialogTask set it back to true.
	 */
	boolean dismissHandled = true;
	/**
	 * Package-visible and static because UpdateInfo.parseResponse uses it as the APK download
	 * path.
	 */
	static String sysUpdatePath;
	private static String sysCacheUpdatePath;
	private UpdateInfo updateInfo;
	private DownloadParams updateDownload;

	private boolean appSearchNewer;
	/**
	 * True when either constructor flag is set; showNextStep then starts the download at once
	 * instead of showing a second prompt.
	 */
	private boolean allowLater;
	private PackageAddedReceiver packageReceiver;
	private View dialogView;

	/**
	 * Turns literal backslash-n sequences in server text into real line breaks; only the summary
	 * argument is read.
	 */
	private String formatNewlines(String currentVer, String summary) {
		return summary.replace("\\n", "\n");
	}

	public AppUpdateDialog(Context activity, boolean manual, boolean canDefer) {
		super(activity);

		DeviceInfo.isOnline(activity);

		sysUpdatePath = AppState.sysFilePath + AppStrings.fileNames[13];
		sysCacheUpdatePath = AppState.sysCachePath + AppStrings.cacheFileNames[13];
		forceUpdate = manual;
		allowLater = manual || canDefer;
		// getAppSearchVersionCode returns -1 when the store client is absent, so this is false
		// then and a tag-2 patch choice downloads the plugin in-app.
		appSearchNewer = getAppSearchVersionCode(activity) > 16782394;
		if (forceUpdate) {
			try {
				// A missing notice, or an item of another type, throws here or at the summary read
				// and is handled by finishing the dialog.
				UpdateNotice notice = (UpdateNotice) AppState.sharedQueue
						.getSpecialItem(16);
				dialogMessage = "";
				// With the force-update flag on, a reminder line and a blank line go before the
				// summary: the template filled with the remaining days (e.g. 3) while the forced
				// period is not active, the expired text otherwise.
				if (DialogHelper.forceUpdateFlag) {
					if (!DialogHelper.isForceUpdateActive(activity)) {
						int l = DialogHelper.getRemainingDays();
						dialogMessage += activity.getString(R.string.noti_remind_template, l) + "\n\n";
					} else {
						dialogMessage += activity.getString(R.string.noti_remind_expired) + "\n\n";
					}
				}
				dialogMessage += formatNewlines(notice.forceUpdateText, notice.summary);
			} catch (Exception e) {
				finish();
				return;
			}
			// When auto update is disabled the prompt is deferred: UpdateDialogListener shows it
			// on a view change or finishes the dialog on idle.
			if (AppState.isAutoUpDisabled()) {
				ImeIntentFactory.launchAction(activity, (byte) 0x25, "25");
				ImeUserExperienceActivity.keyHandHost = new UpdateDialogListener(this);
			} else {
				showUpdateDialog();
			}
		} else {
			// Non-manual path: progress is shown and the reply to this request arrives in
			// handleResult with what == 5.
			buildProgress((byte) 12, texts[13]);
			linkHandler = new ServerRequestHandler(this, (byte) 5, AppState.verCode, 0);
			linkHandler.connect();
		}
	}
	
	/**
	 * Passes the parsed update to the external store client through an explicit-package intent
	 * with the details in a bundle. Integer.valueOf throws if vercode is not numeric. Both
	 * updateInfo and updateDownload are cleared afterwards, so a second call does nothing.
	 */
	final void launchAppSearchDownload(Context context) {
		if (updateInfo != null) {
			Intent intent = new Intent("com.baidu.appsearch.extinvoker.LAUNCH");
			intent.addFlags(0x00000020);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.baidu.appsearch");
			intent.putExtra("id", context.getPackageName());
			intent.putExtra("backop", "0");
			intent.putExtra("func", "11");
			
			Bundle bundle = new Bundle();
			bundle.putString("sname", context.getString(R.string.app_name));
			bundle.putString("packagename", context.getPackageName());
			bundle.putInt("versioncode", Integer.valueOf(updateInfo.vercode));
			bundle.putString("downurl", updateInfo.apkFile.url);
			bundle.putString("signmd5", updateInfo.signMd5);
			bundle.putString("tj", updateInfo.signMd5 + context.getString(R.string.app_name));
				
			bundle.putString("versionname", updateInfo.version);
			bundle.putString("fparam", "lc");
			bundle.putString("iconurl", updateInfo.iconUrl);
			bundle.putString("updatetime", updateInfo.updateTime);
			bundle.putString("size", String.valueOf(updateInfo.apkFile.size));
			bundle.putString("changelog", updateInfo.summary);
			bundle.putString("patch_url", updateInfo.patchUrl);
			bundle.putLong("patch_size", updateInfo.patchSize);
			
			intent.putExtra("extra_client_downloadinfo", bundle);
			context.startActivity(intent);
			// 清空数据
			updateInfo = null;
			updateDownload = null;
		}
	}
	
	// 获取appsearch版本号
	final int getAppSearchVersionCode(final Context context) {
		// Linear scan of all installed packages with a case-insensitive name match; -1 means no
		// match.
		PackageManager pm = context.getPackageManager();
	    List<PackageInfo> apps =  pm.getInstalledPackages(PackageManager.GET_SERVICES);
	    
	    for (PackageInfo pi : apps) {
	    	if ("com.baidu.appsearch".equalsIgnoreCase(pi.packageName)) {
	    		return pi.versionCode;
	    	}
	    }
	    return -1;
	}
	
	/**
	 * The length check comes first so a partial file is not hashed; a missing file has length 0
	 * and passes only when the expected size is 0. The core then writes the MD5 as 32 hex bytes,
	 * compared with the expected digest, while its monitor is held as at the other core calls
	 * here.
	 */
	private boolean verifyFile(DownloadParams params) {
		File file = new File(params.path);
		if (file.length() == params.size) {
            synchronized (AppState.core) {
				byte[] md5 = new byte[32];
	            AppState.core.PlCheckFileMD5(params.path, md5);
	            return matchesHex(md5, params.md5);
            }
		}
		return false;
	}
	
	/**
	 * First prompt (tag 1): Wi-Fi-only is hidden when AppState.netStat is 3, the patch option is
	 * hidden, and do-not-remind is shown only while the force-update flag is off.
	 */
	final void showUpdateDialog() {
		dialogView = buildDialogView();

		dialogView.findViewById(R.id.wifi_only).setVisibility(
				AppState.netStat == 3 ? View.GONE
						: View.VISIBLE);
		dialogView.findViewById(R.id.use_patch).setVisibility(View.GONE);
		if (!DialogHelper.forceUpdateFlag) {
			dialogView.findViewById(R.id.not_remind_again).setVisibility(View.VISIBLE);
		} else {
			dialogView.findViewById(R.id.not_remind_again).setVisibility(View.GONE);
		}
		dialogView.setTag(Integer.valueOf(1));
	}
	
	/**
	 * dialogMessage must be set before this runs. In forced mode with the flag on the title
	 * changes; when the forced period is active the buttons change too and the dialog cannot be
	 * cancelled. Showing is posted through ShowDialogTask, and the view is returned at once so
	 * callers can set its children and tag.
	 */
	private View buildDialogView() {
		LayoutInflater factory = LayoutInflater.from(context);
		View updateDialog = factory.inflate(
				R.layout.upware_dialog, null);

		((TextView) updateDialog.findViewById(R.id.summary))
				.setText(dialogMessage);

		DialogInterface.OnClickListener listener = this;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String title = context.getString(R.string.app_name);
		String yes = context.getString(R.string.bt_yes);
		String no = context.getString(R.string.bt_no);
		builder.setCancelable(true);
		if (forceUpdate && DialogHelper.forceUpdateFlag) {
			if (DialogHelper.isForceUpdateActive(context)) {
				title = context.getString(R.string.noti_title_forceupdate_expired);
				yes = context.getString(R.string.noti_yes);
				no = context.getString(R.string.noti_no);
				builder.setCancelable(false);
			} else {
				title = context.getString(R.string.noti_title_forceupdate_not_expired);
			}
		}
		builder.setTitle(title);
		builder.setView(updateDialog);
		builder.setPositiveButton(yes, listener);
		builder.setNegativeButton(no, listener);
		handler.post(new ShowDialogTask(this, builder));
		return updateDialog;
	}
	
	/**
	 * Uses the web page when no activity resolves the market URI, and pins the intent to the store
	 * app when that package is installed.
	 */
	private final void openStoreListing() {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
	            .parse("market://details?id=com.baidu.input"));
	    if (context.getPackageManager().resolveActivity(intent,
	            PackageManager.MATCH_DEFAULT_ONLY) == null) {
	        // We couldn't find the market app installed (or that the intent can
	        // go to).
	        // Instead, go for the web
	        intent.setData(Uri
	                .parse("http://play.google.com/store/apps/details?id=com.baidu.input"));
	    } else {
	        if (isVendingInstalled()) {
	            // Set the package manager to load the link ONLY in Vending.apk
	            intent.setPackage("com.android.vending");
	        }
	    }
	    context.startActivity(intent);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which leaves vendingInfo
	 * null and yields false.
	 */
	private final boolean isVendingInstalled() {
	    PackageInfo vendingInfo = null;
	    try {
	         vendingInfo = context.getPackageManager()
	                 .getPackageInfo("com.android.vending", 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        // Vending isn't installed, fall through return below
	    }
	    return (vendingInfo != null);
	}
	/**
	 * With allowLater the download starts and the dialog finishes; otherwise a second prompt with
	 * tag 2 is built, whose patch choice onClick reads.
	 */
	private void showNextStep() {
		dismissProgress(false);
		if (allowLater) {
			installUpdate();
			finish();
		} else {
			dialogView = buildDialogView();
			dialogView.findViewById(R.id.wifi_only).setVisibility(
					View.GONE);

			final CheckBox usePatch = (CheckBox) dialogView
					.findViewById(R.id.use_patch);
			dialogView.setTag(Integer.valueOf(2));
		}
	}
	
	/**
	 * updateDownload is the extra file from request 67, null when none was offered. Clearing
	 * updateInfo makes repeat calls do nothing.
	 */
	private void installUpdate() {
		if (updateInfo != null) {
			new AutoDownloadHandler(updateInfo.apkFile, updateDownload, context).start();
			updateInfo = null;
		}
	}
	
	/**
	 * The receiver is registered before the download starts, and only updateDownload is cleared
	 * here.
	 */
	private void installAppSearchPlugin() {
		if (updateInfo != null) {
			registerPackageReceiver(context); 
			new ImeUpgradeDownloader(updateInfo.appSearchFile, updateDownload,
					context, updateInfo.appSearchLabel).start();
			updateDownload = null;
		}
	}
	public void registerPackageReceiver(Context context){
		packageReceiver = new PackageAddedReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
		intentFilter.addDataScheme("package");
		context.getApplicationContext().registerReceiver(packageReceiver, intentFilter);
	}

	@Override
	protected void handleResult(int what, String[] result) {
		switch (what) {
		case 5:
			// On a parse failure state becomes 5; on success the message is rebuilt from the new
			// summary.
			updateInfo = new UpdateInfo();
			if (updateInfo.parseResponse(result[0])) {
				dialogMessage = formatNewlines(
						updateInfo.version,
						updateInfo.summary);
				// An APK on disk that already matches size and MD5 cancels notification 51 and
				// goes to action 8 with state 1, skipping further requests.
				if (verifyFile(updateInfo.apkFile)) {
					((NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(51);
					ImeIntentFactory.launchAction(context, (byte) 8,
							sysUpdatePath);
					state = 1;
					break;
				}
				// When wduUpdate is set, the gram version is read under the core lock and sent as
				// request 67; otherwise the next step is shown now.
				if (updateInfo.wduUpdate) {
					int gram;
					synchronized (AppState.core) {
						gram = AppState.core.PlGetGramVersion();
					}
					linkHandler = new ServerRequestHandler(this,
							(byte) 67, gram, 6);
					linkHandler.connect();
				} else {
					showNextStep();
				}
				state = -1;
			} else {
				state = 5;
			}
			break;
		// "T" means result[1] to result[3] hold the URL, MD5 and size of an extra download;
		// parseInt throws on a non-numeric size. Any other reply still proceeds, just without
		// updateDownload.
		case 67:
			if (result[0].equals("T")) {
				if (updateInfo != null) {
					updateDownload = new DownloadParams();
					updateDownload.path = sysCacheUpdatePath;
					updateDownload.url = result[1];
					updateDownload.md5 = result[2];
					updateDownload.size = Integer.parseInt(result[3]);
				}
			}
			showNextStep();
			state = -1;
			break;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Only the positive button acts here. A fixed value in DeviceInfo.commonParams[0] sends
		// the user to the store listing instead.
		if (id == DialogInterface.BUTTON_POSITIVE) {
			if ("1000572f".equals(DeviceInfo.commonParams[0])) {
				openStoreListing();
			} else {
				switch (((Integer) dialogView.getTag()).intValue()) {
				// Tag 1 restarts the server check with progress and clears dismissHandled for this
				// prompt's dismissal.
				case 1:
					linkHandler = new ServerRequestHandler(this,
							(byte) 5, AppState.verCode, 0);
					linkHandler.connect();
					buildProgress((byte) 12, texts[13]);
					dismissHandled = false;
					break;
				// Tag 2: with the patch option checked, a store client above the version threshold
				// receives the download, otherwise the plugin is downloaded in-app; unchecked
				// downloads the APK.
				case 2:
					final CheckBox usePatch = (CheckBox) dialogView
							.findViewById(R.id.use_patch);	
					if (usePatch.isChecked()) {
						if (appSearchNewer) {
							launchAppSearchDownload(context);
						} else {
							installAppSearchPlugin();
						}
					} else {
						installUpdate();
					}
					break;
				}
			}
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Stores only choices whose checkbox was visible: Wi-Fi-only sets preference 1883 to 1,
		// do-not-remind saves a positive notice version as ignore_version_for_auto_check. Errors
		// reading the notice are printed and ignored.
		if (dialogView != null) {
			final CheckBox wifiOnly = (CheckBox) dialogView.findViewById(R.id.wifi_only);
			if (wifiOnly.getVisibility() == View.VISIBLE) {
				if (wifiOnly.isChecked()) {
					AppState.prefs.setShort(1883, 1);
				}
			}
			final CheckBox notRemindAgain = (CheckBox) dialogView.findViewById(R.id.not_remind_again);
			if (notRemindAgain.getVisibility() == View.VISIBLE) {
				if (notRemindAgain.isChecked()) {
					try {
						CachedResource notice = AppState.sharedQueue.getSpecialItem(16);
			        	final Context ctx = context;
			        	if (notice.version > 0) {
			        		AppState.getPrefs(ctx).edit()
			        			.putInt("ignore_version_for_auto_check", notice.version)
			        			.commit();
			        	}
			        } catch (Exception e) {
			        	e.printStackTrace();
			        }
				}
			}
		}
		// Reset after use so each tag-1 click skips only one dismissal.
		if (dismissHandled) {
			super.onDismiss(dialog);
		}
		dismissHandled = true;
	}
}
