package com.baidu;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.input.network.FileChunkUploadHandler;
import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Uploads every regular file in the app's files directory and in shared_prefs in 64 KiB chunks
 * under task id 221. A first request fetches a timestamp that is sent with every chunk.
 */
public class FileUploader implements DialogInterface.OnClickListener,
		DownloadStateListener, NotificationClickListener {
	private byte[] buffer;
	private int chunkIndex;
	private FileInputStream currentStream;
	private File currentFile;
	private ArrayList files;
	private Context mContext;
	private int fileIndex;
	private int totalSize;
	private int uploadedSize;
	private NotificationTask runner;
	private long timestamp;
	
	public FileUploader(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Launches the next chunk, moving to the next file when the current one is exhausted; empty
	 * files are skipped and chunkIndex restarts at 0 per file. Returns false when all files are
	 * sent or on any exception, which ends the upload.
	 */
	private boolean uploadNextChunk() {
		int readCount = 0;
		
		try {
			while (currentStream == null || (readCount = currentStream.read(buffer)) <= 0) {
				if (currentStream != null) {
					currentStream.close();
					currentStream = null;
				}
				if (fileIndex >= files.size()) {
					break;
				} else {
					currentFile = (File) files.get(fileIndex++);
					currentStream = new FileInputStream(currentFile);
					chunkIndex = 0;
				}
			}
			
			if (readCount > 0) {
				// The previous runner's notification is passed on, so all chunks share one entry.
				Notification notification = (runner == null) ? null : runner.getNotification();
				
				NetworkTask task = new NetworkTask();
				task.setLinkHandler(new FileChunkUploadHandler(task, buffer, 0, readCount, currentFile.getName(), timestamp, chunkIndex++));
				runner = new NotificationTask(task);
				runner.setListener(this);
				// Range in percent of totalSize, e.g. 64 KiB already sent of 256 KiB with a 64 KiB
				// chunk gives 25 to 50.
				runner.setProgressRange(uploadedSize * 100 / totalSize, (uploadedSize + readCount) * 100 / totalSize);
				runner.attach(mContext, 221, notification, mContext.getString(R.string.upload_info));
				// Chunks go one at a time: the shared buffer is refilled only from onStateChange
				// after this chunk completes.
				uploadedSize += readCount;
				runner.launch(221);
				
				return true;
			}
		} catch(Exception e)  {
			//do nothing
		}

		return false;
	}

	@Override
	public void onNotificationClick(NotificationTask runner,
			UpdateConfirmDialog tipDialog) {
		tipDialog.showConfirm(this.mContext.getString(R.string.info_upload_cancel), this);
	}

	public void onClick(DialogInterface dialog, int whichDialog) {

		if (whichDialog == DialogInterface.BUTTON_POSITIVE) {
			// runner is the latest chunk or the timestamp request, so that is what gets cancelled.
			runner.cancel();
		}
	}

	@Override
	public void onStateChange(BaseDownloadTask downloader, int state) {

		if (state == BaseDownloadTask.COMPLETED && downloader.isSuccess()) {
			boolean next = true;
			NetworkTask wrappedTask = (NetworkTask) ((NotificationTask) downloader).getWrappedTask();
			
			if (wrappedTask.getLinkHandler() instanceof TextResultHandler) {
				try {
					String[] results = wrappedTask.getResultStrings();
					JSONObject obj = new JSONObject(results[0]);
					// A missing timestamp falls back to the current time in seconds; unparsable
					// JSON fails the step and stops the upload.
					this.timestamp = obj.optLong("timestamp", System.currentTimeMillis() / 1000);						
				} catch (Exception e) {
					downloader.setSuccess(false);
					next = false;
				}
			}
			
			if (next)
				next = downloader.isSuccess() ? uploadNextChunk() : false;
			
			((NotificationTask) downloader).setIgnoreStateChange(next);
		}
	}

	
	
	public void start() {
		// Nothing starts while an upload is registered under 221.
		if (!TaskManager.hasTask(221)) {
			files = new ArrayList();
			File[] dataFiles = mContext.getFilesDir().listFiles();
			File prefFile;
			
			if (dataFiles != null) {
	            for (File f : dataFiles) {
	            	if (f.isFile()) {
	                    files.add(f);
	                    // length() is a long, narrowed into the int total by +=.
	                    totalSize += f.length();
	            	}
	            }
			}
			
			prefFile = new File(mContext.getFilesDir().getParent() + File.separatorChar  + "shared_prefs");
			dataFiles = prefFile.listFiles();
			
			if (dataFiles != null) {
	            for (File f : dataFiles) {
	            	if (f.isFile()) {
	                    files.add(f);
	                    totalSize += f.length();
	            	}
	            }
			}
			
			fileIndex = 0;
			chunkIndex = 0;
			uploadedSize = 0;
			buffer = new byte[64 * 1024];
			
			NetworkTask task = new NetworkTask();
			task.setLinkHandler(new TextResultHandler(task, (byte) 0xdd, AppStrings.urls[39]));
			
			this.runner = new NotificationTask(task);
			this.runner.setListener(this);
			this.runner.attach(mContext, 221, null, mContext.getString(R.string.upload_info));
			// Range 0..0 keeps the timestamp request at 0 %.
			this.runner.setProgressRange(0, 0);
			this.runner.launch(221);
		}
	}
}
