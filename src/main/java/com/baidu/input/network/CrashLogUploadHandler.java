/*
 * Builds a crash-log upload from the name/label pairs listed by formatText(context, "crashlist").
 * Each record is a label, a 4-byte little-endian length and the file bytes, and all records go
 * into one multipart part named "bn3". The reply is ignored; the listener only gets code 65 with
 * null.
 */
package com.baidu.input.network;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class CrashLogUploadHandler extends AbsLinkHandler{
	private Context context;
	
	public CrashLogUploadHandler(Context context, INetListener listener){
		super(listener);
		this.context=context;
		this.netCode=65;
		isUpload=true;
		this.strUrl=AppStrings.urls[19];
	}

	@Override
	protected final void analyseResults(byte[] data) {
		if(listener!=null)
			listener.toUI(65, null);
	}

	@Override
	protected final byte[] getOutput() {
		String[] log=SysFileManager.formatText(context, "crashlist");
		// log holds name/label pairs, so num counts pairs; for example, 6 entries give a num of 3.
		int num=log.length>>1, len;
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		byte[] bm=null, by=null;
		int sum=0;
		// The first pair is sent raw, without sealing, and only when flag 1820 is set.
		if(AppState.prefs.getFlag(1820)&&(new File(AppState.sysFilePath+log[0])).exists()){
			if((bm=SysFileManager.open(AppState.sysFilePath+log[0], true))!=null){
				len=bm.length;
				try{
					os.write(log[1].getBytes());
					// sum counts each label as 8 bytes.
					sum+=8;
					os.write(len&0xff);
					os.write((len>>8)&0xff);
					os.write((len>>16)&0xff);
					os.write((len>>24)&0xff);
					sum+=4;
					os.write(bm);
					sum+=len;
				}catch (Exception e){}
			}
		}
		if(AppState.prefs.getFlag(1821)){
			int count=1, i;
			boolean flag, strEncrypt;
			// Walks pairs 1 to num-1 with i on each pair's name, and i moves by 2 per pair on
			// every path. Even-numbered pairs are deleted instead of sent unless netAp is 2.
			for(i=2;count<num;count++){
				flag=(count&1)==0;
				if(flag&&AppState.netAp!=2){
					SysFileManager.delete(AppState.sysFilePath+log[i]);
					i+=2;
					continue;
				}
				if((new File(AppState.sysFilePath+log[i])).exists()){
					strEncrypt=log[i].equals(AppStrings.paths[55]);
					bm=SysFileManager.open(AppState.sysFilePath+log[i++], true);
					if(bm!=null&&bm.length>0){
						try{
							bm=NetUtil.seal(bm);
							len=bm.length;
							os.write(log[i].getBytes());
							sum+=8;
							os.write(len&0xff);
							os.write((len>>8)&0xff);
							os.write((len>>16)&0xff);
							os.write((len>>24)&0xff);
							sum+=4;
							os.write(bm);
							sum+=len;
						}catch (Exception e){}
					}
					i++;
				}else
					i+=2;
				// Stops after an even pair once the body reaches 51200 bytes.
				if(flag&&sum>=51200)
					break;
			}
		}
		try{
			if(sum>0)
				by=os.toByteArray();
			os.close();
		}catch (Exception e){}
		// context is dropped after one build, and an empty body throws so that no body is
		// returned.
		context=null;
		if(sum<=0)
			throw new RuntimeException();
		try{
			os=new ByteArrayOutputStream();
			os.write(("--"+"6261696475696D65"+"\r\n"+
					"Content-Disposition: form-data;name=\"bn3\";filename=\"log\""+
					"\r\n"+"Content-Type: application/octet-stream"+"\r\n"+"\r\n").getBytes());
			os.write(by);
			os.write(("\r\n--"+"6261696475696D65"+"--\r\n").getBytes());
		}catch (Exception e){
			throw new RuntimeException();
		}
		byte[] data=os.toByteArray();
		return data;
	}

}
