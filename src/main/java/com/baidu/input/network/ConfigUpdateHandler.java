/*
 * Uploads the getEncrptBduss string, decrypts the reply with AESB64Decrypt into JSON and,
 * depending on mode, either reports its state or downloads changed files listed under "android"
 * and "pub". Each download is a SimpleDownloadReq that calls back into toUI, which counts finishes
 * in pendingCount and cancels every request on the first failure. The listener gets {success flag,
 * status code}.
 */
package com.baidu.input.network;

import android.content.Context;

import com.baidu.input.pref.ResourceItem;
import com.baidu.input.pref.SettingsBackupManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigUpdateHandler extends AbsLinkHandler implements
	INetListener{
	/**
	 * Tested in analyseResults: 2 only reports state, 1 also runs parseServerConfig, and 0 skips
	 * .RES files.
	 */
	private byte mode;
	private ArrayList fileList=null;
	private Context mContext;
	private ArrayList downloadHandlers=null;
	private String cachePath=null, androidKey, pubKey;
	private SettingsBackupManager prefStore;
	/**
	 * Downloads still outstanding; set in analyseResults and counted down by each successful toUI
	 * callback.
	 */
	private int pendingCount;
	
	public ConfigUpdateHandler(Context context, INetListener listener, byte mode){
		super(listener);
		mContext = context;
		this.mode=mode;
		this.strUrl=AppStrings.urls[61];
		this.netCode=106;
		isUpload=true;
		
		cachePath=AppState.sysCachePath;
		androidKey="android";
		pubKey="pub";
		prefStore=SettingsBackupManager.getInstance();
	}
	
	/**
	 * Reads entry inside resJson's parent object and always records it with prefStore, but queues
	 * it in fileList only if isComplete and isFileChanged both hold. A null parent or a missing
	 * object adds nothing.
	 */
	private final void parseEntry(JSONObject resJson, String entry, String parent){
		if(resJson==null||entry==null)
			return;
		if(fileList==null)
			fileList = new ArrayList();
		JSONObject tmp=null, tmp2;
		if(parent!=null)
			tmp=resJson.optJSONObject(parent);
		if(tmp!=null){
			tmp2=tmp.optJSONObject(entry);
			if(tmp2==null)
				return;
			ResourceItem resItem=new ResourceItem();
			resItem.url=tmp2.optString("durl");
			resItem.time=tmp2.optInt("mtime");
			resItem.name=entry;
			resItem.path=cachePath+resItem.name;
			resItem.size=tmp2.optInt("size");
			resItem.checksum=tmp2.optString("md5");
			prefStore.recordFile(resItem);
			if(resItem.isComplete()&&prefStore.isFileChanged(resItem.name))
				fileList.add(resItem);
		}
	}
	
	/**
	 * Returns true whenever fileList holds items, but deletes files only when pred is true, so
	 * deleteFiles(false) is just a non-empty test.
	 */
	private final boolean deleteFiles(boolean pred){
		if(fileList==null||fileList.size()<=0)
			return false;
		int s=fileList.size();
		ResourceItem r;
		File f;
		for(int i=0;i<s;i++){
			r=(ResourceItem)fileList.get(i);
			f=new File(r.path);
			if(f.exists()&&pred)
				f.delete();
		}
		return true;
	}

	@Override
	protected void analyseResults(byte[] data) {
		String[] str={String.valueOf(false), String.valueOf(0)};
		if(prefStore!=null){
			if(data!=null&&data.length>0){
				byte start=AppState.prefs.getData(1926);
				try {
					boolean flag=start==0;
					String r;
					data=AppState.chiperEncrypt.AESB64Decrypt(data);
					r=new String(data, "UTF-8");
					JSONObject resJson= new JSONObject(r);
					// A non-positive ctime, or neither section present, counts as an empty reply:
					// success with code 1.
					if(resJson.optInt("ctime")<=0||
						(resJson.optJSONObject(androidKey)==null&&resJson.optJSONObject(pubKey)==null)){
						str[0]=String.valueOf(true);
						str[1]=String.valueOf(1);
						if(mode==2&&!flag)
							AppState.prefs.setData(2506, 2);
					}else if(mode==2){
						str[0]=String.valueOf(true);
						str[1]=String.valueOf(2);
						if(flag)
							AppState.prefs.setData(2506, 1);
					}else{
						parseEntry(resJson, "android.conf", androidKey);
						parseEntry(resJson, "pub.conf", pubKey);
						parseEntry(resJson, "PUB_PHRASE.RES", pubKey);
						if(mode==1)
							prefStore.parseServerConfig(r);
						if(fileList!=null&&fileList.size()>0){
							int s=fileList.size();
							ResourceItem r2;
							pendingCount=0;
							downloadHandlers=new ArrayList();
							for(int i=0;i<s;i++){
								r2 = (ResourceItem)fileList.get(i);
								// Mode 0 skips .RES names; if every queued file is skipped,
								// pendingCount stays 0 and the result is code 4.
								if(mode==0&&r2.name.endsWith(".RES"))
									continue;
								pendingCount++;
								SimpleDownloadReq req=new SimpleDownloadReq(this, (byte)109, r2.url, r2.path, false, true);
								downloadHandlers.add(req);
								req.connect();
							}
							// While downloads run, no result is sent here; toUI sends it when
							// pendingCount reaches zero or a download fails.
							if(pendingCount==0){
								str[0]=String.valueOf(true);
								str[1]=String.valueOf(4);
							}else
								return;
						} else {
							str[0]=String.valueOf(true);
							str[1]=String.valueOf(2);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			// On failure the file index is reset and the listed files are deleted.
			if(str[0].equals(String.valueOf(false))){
				prefStore.resetFileIndex();
				deleteFiles(true);
			}
		}
		if(!AppState.prefs.getFlag(2506))
			AppState.prefs.setData(2506, 3);
		if(listener!=null)
			listener.toUI(netCode, str);
	}
	
	@Override
	protected byte[] getOutput(){
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		try{
			// The body is one multipart part named "ukey"; write errors are swallowed, so a
			// partial body may be returned.
			os.write(("--"+"6261696475696D65"+"\r\n"+
				"Content-Disposition: form-data;name=\"ukey\";filename="+"\""+"ukey"+
				"\""+"\r\n"+
				"Content-Type: application/octet-stream"+
				"\r\n"+"\r\n").getBytes());
			byte[] b=AppState.accountManager.getEncrptBduss().getBytes();
			os.write(b);
			os.write(("\r\n--"+"6261696475696D65"+"--\r\n").getBytes());
		}catch (Exception e){}
		byte[] data=os.toByteArray();
		return data;
	}
	
	public final void cancelDownloads(){
		if(downloadHandlers==null)
			return;
		int s=downloadHandlers.size();
		for(int i=0;i<s;i++)
			((SimpleDownloadReq)downloadHandlers.get(i)).cancelRunnable(true);
	}

	@Override
	public void toUI(int netCode, String[] message) {
		// Download callback; a null message or a failed download ends with code 3.
		String[] str={String.valueOf(false), String.valueOf(3)};
		if(prefStore!=null){
			if(message!=null){
				if(message[0].equals("false")){
					// downloadHandlers becomes null here, so a later failure callback on this
					// handler is ignored.
					if(downloadHandlers==null)
						return;
					int s=downloadHandlers.size();
					for(int i=0;i<s;i++)
						((SimpleDownloadReq)downloadHandlers.get(i)).cancelRunnable(true);
					downloadHandlers=null;
					fileList=null;
				}else{
					// Only the last success reports: with two downloads, the first returns here
					// and the second sends code 4.
					pendingCount--;
					if(pendingCount>0)
						return;
					if(deleteFiles(false)){
						str[0]=String.valueOf(true);
						str[1]=String.valueOf(4);
					}
				}
			}
			if(str[0].equals(String.valueOf(false))){
				prefStore.resetFileIndex();
				deleteFiles(true);
			}
		}
		if(listener!=null)
			listener.toUI(this.netCode, str);
	}
}
