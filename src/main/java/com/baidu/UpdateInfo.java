/*
 * Parses the server's JSON update reply into public fields. Fields are filled only when "update"
 * is "Y", and parseResponse then returns true. A malformed reply is swallowed and yields false,
 * possibly with some fields already set.
 */
package com.baidu;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;

import org.json.JSONObject;

public class UpdateInfo {
	public String version = null;
	public String vercode = null;
	public String summary = null;
	public String iconUrl = null;
	public String updateTime = null;
	public String signMd5 = null;
	public String patchUrl = null;
	public int patchSize = 0;
	public DownloadParams apkFile = null;
	public String appSearchLabel = null;
	public DownloadParams appSearchFile = null;
	public boolean wduUpdate = false;
	public boolean forceUpdate = false;
	
	public boolean parseResponse(String res) {
		boolean rslt = false;
		try {
			JSONObject jo = new JSONObject(res);
			if (jo != null && "Y".equals(jo.optString("update"))) {
				version = jo.optString("version");
				vercode = jo.optString("vercode");
				summary = jo.optString("summary");
				signMd5 = jo.optString("signmd5");
				iconUrl = jo.optString("iconurl");
				// Defaults to the current time in epoch seconds, as a string.
				updateTime = jo.optString("updatetime",
						String.valueOf(System.currentTimeMillis() / 1000));
				apkFile = new DownloadParams();
				// Reads the static path set in the AppUpdateDialog constructor, which must run
				// first.
				apkFile.path = AppUpdateDialog.sysUpdatePath;
				apkFile.url = jo.optString("dlink");
				apkFile.md5 = jo.optString("token");
				apkFile.size = jo.optInt("size");
				// Null when absent, unlike the other string fields, which default to an empty
				// string.
				patchUrl = jo.optString("patch_downurl", null);
				patchSize = jo.optInt("patch_size");
				JSONObject appSearch = jo.optJSONObject("appsearch");
				if (appSearch != null) {
					appSearchLabel = appSearch.optString("label");
					
					appSearchFile = new DownloadParams();
					appSearchFile.url = appSearch.optString("downurl");
					// The file name uses the MD5 hex of the download URL, so each URL maps to its
					// own file.
					appSearchFile.path = AppStrings.fileNames[8] + new String(DeviceInfo.md5Hex(appSearchFile.url))
							+ AppStrings.fileSuffixes[12];
					appSearchFile.md5 = appSearch.optString("apkmd5");
					appSearchFile.size = appSearch.optInt("size");
				}
				wduUpdate = "Y".equals(jo.optString("wdu_update"));
				// Any positive value counts as a forced update.
				forceUpdate = jo.optInt("force_update") > 0;
				rslt = true;
			}
		} catch (Exception e) {
		}
		return rslt;
	}
}
