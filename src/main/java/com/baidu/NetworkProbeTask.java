package com.baidu;

import com.baidu.input.pub.AppStrings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Waits three seconds, then resumes all tasks if a plain HTTP request to the app's server
 * (AppStrings.serverBase) returns 200; any failure leaves tasks paused.
 */
class NetworkProbeTask implements Runnable {

	final DownloadTaskManager manager;
	
	NetworkProbeTask(final DownloadTaskManager m) {
		manager = m;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(3000);
			final URL url = new URL(AppStrings.serverBase);
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				manager.resumeAll(null, false);
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

}
