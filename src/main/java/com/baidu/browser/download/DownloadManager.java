/*
 * Front end for starting and controlling downloads, held as one lazily created instance. init must
 * run first: it registers the network receiver, obtains the DownloadTaskManager and the "normal"
 * ImageCache engine, and sets the flag that the other operations check. New downloads must pass
 * storage and free-space checks before they reach the engine. Pause, lookup and listener calls go
 * to the engine, while resume and quit go to the task manager.
 */
package com.baidu.browser.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.DownloadInfo;
import com.baidu.DownloadListener3;
import com.baidu.DownloadTaskManager;
import com.baidu.ImageCache;
import com.baidu.CacheManager;

public final class DownloadManager
{
	private BdDLReceiver netReceiver;
	private DownloadTaskManager dlManager;
	private ImageCache engine;
	private Context mContext;
	private boolean initialized = false;
	private static DownloadManager sInstance = null;

	public static synchronized DownloadManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DownloadManager();
		}
		return sInstance;
	}
	
	private DownloadManager(){
	}

	private String startTask(String str1, String str2, boolean paramBoolean, String filename, String dir, long paramLong)
	{
		String result = engine.buildPluginUrl(str1, str2, null, paramBoolean, filename, dir, paramLong);
		return result;
	}
	
	public ImageCache getEngine() {
		return engine;
	}
	
	public String createDownload(String str1, String str2, String str3, String str4, String str5, long size)
	{
		return createDownloadWithType(str1, str2, str3, str4, "normal", str5, false, size);
	}
	
	/**
	 * Each early exit returns a status string, and success returns the engine's string. The file
	 * name is str3, or else it is derived from str4 as a header and str2 as a URL.
	 */
	public String createDownloadWithType(String url, String str2, String str3, String str4, String str5, String desDir, boolean paramBoolean, long size)
	{
		if (!this.initialized)
		{
			return "download not init";
		}
	
		String fileName = TextUtils.isEmpty(str3) ? DownloadUtils.getFileName(str4, str2) : str3;		
		if (!Environment.getExternalStorageState().equals("mounted"))
			return "sdcard_not_exist";
		
		if(TextUtils.isEmpty(desDir)){
			desDir = DownloadUtils.getDownloadDir("normal");
		}
		
		// The remaining bytes of existing tasks plus the new size must fit in free space. Example:
		// 300 MB remaining plus 200 MB new against 400 MB free fails. A size of 0 or less skips
		// the check.
		if((size > 0) && ((DownloadTaskManager.getInstance(mContext).getRemainingBytes(null) + size) > DownloadUtils.getAvailableSpace()))
		{
			return "insufficient_capacity";
		}
	
		return startTask(url, str2, paramBoolean, fileName, desDir, size);
	}
	
	public void addTaskListener(DownloadListener3 paramDownloadListener)
	{
		this.engine.setManager(paramDownloadListener);
	}
	
	public void pauseTask(String url)
	{
		if (this.initialized)
		{
			engine.onNotify(url);	
		}
	}

	public void resume(String url)
	{
		if (this.initialized)
		{
			dlManager.resumeTask(url, false);
		}
	}

	public void init(Context paramContext)
	{
		this.mContext = paramContext;
		this.netReceiver = BdDLReceiver.getInstance(mContext);
		this.netReceiver.register(paramContext);
		this.dlManager = DownloadTaskManager.getInstance(mContext);
		this.engine = CacheManager.getImageCache("normal", mContext);
		this.initialized = true;
	}
	
	public DownloadInfo getTaskInfo(String url)
	{
		if (!this.initialized)
		{
			return null;
		}
		return engine.findResource(url);
	}
	
	/**
	 * Pauses every task before unregistering the receiver; the initialized flag stays set.
	 */
	public void quit()
	{
		if (this.initialized)
		{
			dlManager.pauseAll(null, false);
			netReceiver.unregister();
		}
	}
}
