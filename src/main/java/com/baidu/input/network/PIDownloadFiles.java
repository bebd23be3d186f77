/*
 * Starts one file download per call using the context given at construction, and passes the type
 * byte on unchanged to whichever route downloadFile takes.
 */
package com.baidu.input.network;

import android.content.Context;
import android.content.Intent;

import com.baidu.DownloadParams;
import com.baidu.ApkDownloadTask;
import com.baidu.plugin.PluginInterfaceService;
import com.baidu.plugin.PluginServiceHolder;

public class PIDownloadFiles {
	private Context mContext;
	PluginServiceHolder mPluginService;
	public static final byte FILETYPE_APK = 0;
	public static final byte FILETYPE_BCD = 1;
	public static final byte FILETYPE_BDS = 2;
	public static final byte FILETYPE_DBT= 3;
	public PIDownloadFiles(Context context){
		mContext = context;
	}
	/**
	 * APK files go through ApkDownloadTask directly; other types are handed to the plugin service by
	 * binding to it, and DownloadConnection carries the parameters.
	 */
	public void downloadFile(String fk, String path,
							String name, int size,
							String sign, boolean isApk,byte type){
		if (isApk) {
			DownloadParams params = new DownloadParams();
			params.path = path;
			params.url = fk;
			// name becomes the cache key and sign the expected MD5.
			params.cacheKey = name;
			params.size = size;
			params.md5 = sign;
			ApkDownloadTask task = new ApkDownloadTask(mContext, params,type);
			task.startDownload();
		} else {// 绑定插件服务
			Intent i = new Intent(mContext, PluginInterfaceService.class);
			// A new DownloadConnection per call carries this object and every argument.
			// BIND_AUTO_CREATE creates the service if needed, and bindService returns before the
			// connection is made.
			mContext.bindService(i,  new DownloadConnection(
					this
					, fk
					, path
					, name
					, size
					, sign
					,type
					), Context.BIND_AUTO_CREATE);
		}
	}
	
}
