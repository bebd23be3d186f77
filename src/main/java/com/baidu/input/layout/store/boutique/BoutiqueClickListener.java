/*
 * Handles taps on a boutique status button and acts on the button's current state: state 0 starts
 * a download, state 2 cancels it and state 5 opens the system installer for the downloaded APK.
 * Downloads are kept in the shared TaskRegistry under the package name. That lets a cancel, or a
 * later bind in the list adapter, reach the same running task. Taps on other views, on buttons
 * with no item, or in any other state do nothing.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.baidu.ApkDownloader;
import com.baidu.AppItem;
import com.baidu.TaskRegistry;
import com.baidu.input.network.DeviceInfoReporter;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;

import java.io.File;

public class BoutiqueClickListener implements View.OnClickListener
{
	private Context mContext;
	public BoutiqueClickListener(Context context)
	{
		mContext = context;
	}

	protected void installApk(AppItem bItem)
	{
		File apkFile = null;
		String filePath = bItem.getFilePath();
		if(filePath != null)
		{
			apkFile = new File(filePath);
		}
		else
		{
			// Without an explicit path the APK is looked up by package name, e.g. package "a.b"
			// resolves to the storage directory followed by "apks/a.b.apk".
			apkFile = new File(AppStrings.filePaths[103] + "apks/" + bItem.getPackageName() + ".apk");
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.fromFile(apkFile);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required because the stored context may not be an Activity, and starting an
		// activity from a non-Activity context without it throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		mContext.startActivity(intent);
	}

	protected void cancelDownload(AppItem bItem, View v)
	{
		if(v instanceof BoutiqueStatusButton)
		{
			BoutiqueStatusButton bStatusButton = (BoutiqueStatusButton) v;
			Toast.makeText(mContext, R.string.plugin_download_cancle, Toast.LENGTH_SHORT).show();
			// The task is released by package name before the button is reset, so a later start
			// creates a fresh task instead of reattaching to the cancelled one.
			TaskRegistry.getInstance().releaseTask(bItem.getPackageName());
			bStatusButton.recoveryState();
		}
	}

	protected void startDownloadFromButton(AppItem bItem, View v)
	{
		startDownload(bItem, v);
	}

	protected void startDownload(AppItem bItem, View v)
	{
		if(v instanceof BoutiqueStatusButton)
		{
			BoutiqueStatusButton bStatusButton = (BoutiqueStatusButton) v;
			// This call refreshes AppState.hasSDcard, which is read on the next line, so the check
			// sees current storage state.
			DeviceInfo.initStorageDirs(mContext);
			if(!AppState.hasSDcard)
			{
				Toast.makeText(mContext, R.string.mm_nosd, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The return value is ignored; the static AppState.netStat that this call updates
				// is checked instead, and zero or below counts as offline.
				DeviceInfo.isOnline(mContext);
				if(AppState.netStat <= 0)
				{
					Toast.makeText(mContext, R.string.network_nonetwork, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A new downloader is created only when dispatchTask returns false for this
					// package. This keeps repeated taps from starting a second download of the
					// same package.
					if(!TaskRegistry.getInstance().dispatchTask(bItem.getPackageName(), bStatusButton))
					{
						// The status button is passed as both of the last two arguments, so it
						// receives the downloader's callbacks and shows its progress.
						ApkDownloader task = new ApkDownloader(bItem.getPackageName(), bItem.getDownloadUrl(), bItem.getSize(), bStatusButton, bStatusButton);
						TaskRegistry.getInstance().registerTask(bItem.getPackageName(), task);
						task.start();
						bStatusButton.setProgress(0);
						bStatusButton.setState(2);
						// The usage record code depends on the button type: 8 when getType is
						// true, 9 otherwise.
						if(bStatusButton.getType())
						{
							DeviceInfoReporter.addMessRecord(8, bItem.getPackageName());
						}
						else
						{
							DeviceInfoReporter.addMessRecord(9, bItem.getPackageName());
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v instanceof BoutiqueStatusButton)
		{
			BoutiqueStatusButton statusButton = (BoutiqueStatusButton) v;
			final AppItem bapk = statusButton.getBoutique();
			if(bapk == null)
			{
				return;
			}

			switch(statusButton.getState())
			{
			case 0:
				startDownloadFromButton(bapk, statusButton);
				break;
			case 2:
				cancelDownload(bapk, statusButton);
				break;
			case 5:
				installApk(bapk);
				break;
			default:
				break;
			}
		}
	}
}
