/*
 * Handles the network reply of a library update check. When the first reply entry is "true", it
 * installs the cell file from the cache directory, bumps a usage counter and starts a config
 * fetch.
 */
package com.baidu;

import com.baidu.input.network.ConfigFetchHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

/**
 * Fetching Library Information Listener
 */
class CikuUpdateListener implements INetListener{
final CikuUpdateDialog2 owner;
	CikuUpdateListener( CikuUpdateDialog2 owner ){
		this.owner = owner;
	}
	@Override
	public void toUI( int id, String[] content ){
		// Null or empty content counts as "no update", which guards the content[0] read.
		boolean flag = content == null || content.length == 0;
		if( !flag && content[0].equals("true") ){
			// Same cache path that ResourceDownloadDialog downloads packages into.
			String filePath = AppState.sysCachePath + AppStrings.filePaths[20];
			AppState.core.installCell( filePath );
			if( AppState.prefs != null ){
				AppState.prefs.addCount( ( short )432 );
			}
			ConfigFetchHandler fetchHandler;
			( fetchHandler = new ConfigFetchHandler() ).connect();
		}
	}
}
