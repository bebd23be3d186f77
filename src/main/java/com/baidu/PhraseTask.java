package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.ZipLoader;
import com.baidu.input_epd.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Downloads and installs one resource type in two steps: a server request returns size, URL and
 * MD5, then a chained download fetches the file. Type 6 caches to fileNames[19] and is installed
 * by copying; type 5 caches to fileNames[21] and is installed from the zip.
 */
public class PhraseTask implements DialogInterface.OnClickListener,
		DownloadStateListener, NotificationClickListener {
	private DownloadParams info;
	private int requestId;
	private int type;
	String mName;

	Context mContext;
	private BaseDownloadTask currentTask;

	public PhraseTask(Context context, int type) {
		this.mContext = context.getApplicationContext();
		this.type = type;
		info = new DownloadParams();

		if (type == 6) {
			mName = com.baidu.input.pub.AppStrings.typeNames[6];
			requestId = 136;
			info.path = AppState.sysCachePath + AppStrings.fileNames[19];

		} else {
			mName = com.baidu.input.pub.AppStrings.typeNames[5];
			requestId = 170;
			info.path = AppState.sysCachePath + AppStrings.fileNames[21];

		}

	}

	/**
	 * Copies sourcePath into the app-private file targetName and returns 1 on success, 0
	 * otherwise. The check afterwards reads the target from AppState.sysFilePath, so that must be
	 * the directory openFileOutput writes to; a missing target has length 0 and yields 0. An empty
	 * source or target, or unequal lengths, deletes the target.
	 */
	private final int copyFileIfChanged(String sourcePath, String targetName) {
		boolean res = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(new File(sourcePath));
			if ((((fis.available()) >> 24) <= 0)) {
				byte[] buffer = new byte[2048];
				fos = mContext.openFileOutput(targetName, Context.MODE_PRIVATE);
				int n;
				while ((n = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, n);
				}
				res = true;
			}

		} catch (Exception e) {

		} finally {

			{
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		File source = new File(sourcePath);
		File target = new File(AppState.sysFilePath + targetName);

		if (source.length() == 0 || target.length() == 0
				|| source.length() != target.length()) {
			target.delete();
			res = false;
		}

		return res ? 1 : 0;
	}

	/**
	 * Returns -1 when the cached download can't be read or isn't a usable zip. Otherwise it
	 * extracts entries fileNames[21] and fileNames[20] into sysFilePath and returns 1; the save
	 * results are not checked.
	 */
	private int installFromZip() {

		ZipLoader loader = new ZipLoader();

		byte[] fileData = SysFileManager.open(this.info.path, false);
		if (fileData == null)
			return -1;

		loader.filestream = new ByteArrayInputStream(fileData);

		if (!loader.ready()) {
			return -1;
		}

		loader.getByName(com.baidu.input.pub.AppStrings.fileNames[21]);
		SysFileManager.save(com.baidu.input.pub.AppState.sysFilePath
				+ com.baidu.input.pub.AppStrings.fileNames[21], loader.filedata);

		loader.getByName(com.baidu.input.pub.AppStrings.fileNames[20]);

		SysFileManager.save(com.baidu.input.pub.AppState.sysFilePath
				+ com.baidu.input.pub.AppStrings.fileNames[20], loader.filedata);

		loader.clean();
		return 1;
	}

	/**
	 * Kept so that a positive answer in onClick can cancel the download the user tapped.
	 */
	@Override
	public void onNotificationClick(NotificationTask runner,
			UpdateConfirmDialog tipDialog) {
		currentTask = runner;
		tipDialog.showConfirm(this.mName + "\n"
				+ mContext.getString(R.string.installer_cancel_downloading),
				this);
	}

	/**
	 * The no-arg Handler binds to the Looper of the thread constructing PhraseTask, which must
	 * have one; the success toast is posted there.
	 */
	private Handler messageHandler = new InstallToastHandler(this);

	/**
	 * Clears the enabled flag set in start; runs on cancel, on failure and after install.
	 */
	public void finish() {
		InputTypeManager.getInstance().setTypeEnabled(type, false);
	}

	/**
	 * Any button clears currentTask; only the positive one cancels and disables the type.
	 */
	public void onClick(DialogInterface dialog, int whichDialog) {

		if (whichDialog == DialogInterface.BUTTON_POSITIVE) {
			if (currentTask != null)
				currentTask.cancel();
			finish();
		}
		currentTask = null;
	}

	@Override
	public void onStateChange(BaseDownloadTask downloader, int state) {

		if (state == BaseDownloadTask.COMPLETED) {
			if (!downloader.isSuccess()) {
				((NotificationTask) downloader).setPendingIntent(
						ImeIntentFactory.createTaskUpdateIntent(mContext, type),
						PendingTarget.ACTIVITY);
				if (downloader.getErrorType() == BaseDownloadTask.NETWORK_ERROR) {
					TaskManager.schedule(mContext, downloader);
				}
				finish();
			}

			// The step is told apart by the wrapped task: a NetworkTask is the server info
			// request, a NetDownloadTask the file download.
			BaseDownloadTask downloadTask = ((NotificationTask) downloader)
					.getWrappedTask();

			if (downloadTask instanceof NetworkTask) {
				String[] res = ((NetworkTask) downloadTask).getResultStrings();
				// Server result order is size, URL, MD5; a non-numeric size throws
				// NumberFormatException here.
				info.size = Integer.valueOf(res[0]);
				info.url = res[1];
				info.md5 = res[2];

				BaseDownloadTask task = new NetDownloadTask().configure(info);
				NotificationTask runner = new NotificationTask(task);
				runner.setListener(this);
				runner.setClickListener(this);
				// Reuses the info request's notification, so both steps share one entry under the
				// same requestId.
				runner.attach(mContext, requestId, ((NotificationTask) downloader).getNotification(),
						mContext.getString(R.string.download) + mName);

				runner.launch(requestId);
			}

			if (downloadTask instanceof NetDownloadTask) {

				if (info.url != null) {
					int httpIndex = info.url.lastIndexOf('.');
					String httpType = "";
					if (httpIndex >= 0) {
						httpType = info.url.substring(httpIndex);
					}
				}

				// Zip install only for type 5; every other type copies the cached file to
				// fileNames[19].
				boolean res = (this.type == 5) ? (installFromZip() == 1)
						: (copyFileIfChanged(info.path,
								com.baidu.input.pub.AppStrings.fileNames[19]) == 1);
				if (res) {
					messageHandler.sendEmptyMessage(0);
					// The reload holds the AppState.core lock, so other code locking the core
					// waits until it finishes.
					synchronized (AppState.core) {
						AppState.reloadCore(mContext);
					}
				}
				// The cached download is removed whether or not the install succeeded.
				File f = new File(info.path);
				if (f.exists()) {
					f.delete();
				}
				finish();
			}

		}
	}

	/**
	 * Does nothing while a task with this requestId is registered, so repeated calls don't start
	 * parallel downloads.
	 */
	public void start() {
		if (!TaskManager.hasTask(requestId)) {
			NetworkTask networkTask = new NetworkTask();
			networkTask.setLinkHandler(new ServerRequestHandler(networkTask,
					(byte) 0x4c, 0, this.type));

			NotificationTask task = new NotificationTask(networkTask);
			task.setListener(this);
			task.setClickListener(this);

			task.attach(mContext, requestId, null,
					mContext.getString(R.string.download) + mName);
			task.launch(requestId);
			InputTypeManager.getInstance().setTypeEnabled(type, true);
		}
	}

}
