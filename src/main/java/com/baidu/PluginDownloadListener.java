/*
 * Callbacks for changes in plugin download progress and for approving a download before it starts.
 */
package com.baidu;

public interface PluginDownloadListener
{
		public abstract void onProcessChanged (PluginDownloadResult info, int errCode, String msg, int listStatus, boolean paused);
		public abstract boolean onDownloadPrepare (String url, String name, int flag);
}
