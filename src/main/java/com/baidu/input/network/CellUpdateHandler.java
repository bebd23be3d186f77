/*
 * Requests a cell update whose URL ends with the version from PlCellGetVer(0); a non-null reply is
 * saved to a cache file, preferences are saved, and the listener is told "true".
 */
package com.baidu.input.network;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;

public final class CellUpdateHandler extends AbsLinkHandler{

	public CellUpdateHandler(INetListener listener){
		super(listener);
		this.netCode=4;
		int ver=AppState.core.PlCellGetVer(0);
		StringBuilder sb=new StringBuilder(AppStrings.urls[4]);
		sb.append(String.valueOf(ver));
		this.strUrl=sb.toString();
	}
	
	@Override
	protected final void analyseResults(byte[] data) {
		// This is stored before the null check, so failed requests also record the time.
		AppState.prefs.toBytes((short)1840, System.currentTimeMillis());
		if(data==null){
			listener.toUI(netCode, null);
			return;
		}
		String filePath=AppState.sysCachePath+AppStrings.paths[20];
		SysFileManager.save(filePath, data);
		AppState.prefs.save(true);
		String[] str={String.valueOf(true)};
		listener.toUI(netCode, str);
	}
}
