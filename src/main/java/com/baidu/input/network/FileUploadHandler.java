/*
 * Has the core export words to a cache file, uploads them sealed and AES-encrypted as part "dy01",
 * and installs the reply with installCell. Upload and reply use the same cache path, so the reply
 * overwrites the exported file.
 */
package com.baidu.input.network;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class FileUploadHandler extends AbsLinkHandler{
	
	public FileUploadHandler(INetListener listener, int version, int wid){
		super(listener);
		this.netCode=32;
		this.strUrl=AppStrings.urls[16]+"ver="+version+"&wid="+wid;
		this.isUpload=true;
	}
	
	@Override
	protected final void analyseResults(byte[] data) {
		// A reply needs at least 5 bytes and one of two signatures, or the listener gets null.
		int head;
		// the first four bytes hold a little-endian file signature
		if(data==null||data.length<5||(head=data[0]&0xff|((data[1]&0xff)<<8)|((data[2]&0xff)<<16)|((data[3]&0xff)<<24))!=1953524066&&head!=2004051042){
			listener.toUI(netCode, null);
			return;
		}
		String path=AppState.sysCachePath+AppStrings.paths[4];
		SysFileManager.save(path, data);
		AppState.core.installCell(path);
		String[] str={String.valueOf(true)};
		listener.toUI(netCode, str);
	}

	@Override
	protected final byte[] getOutput() {
		byte[] out=null;
		// Returns null when isUpload or flag 1839 is false.
		if(!isUpload||!AppState.prefs.getFlag(1839))
			return null;
		String path=AppState.sysCachePath+AppStrings.paths[4];
		boolean flag=AppState.core.exportWords(path, (byte)1)>0;
		// Size is checked in whole KiB: 154000 bytes gives 150 and passes, while 155000 gives 151
		// and is skipped.
		if(flag&&((new File(path)).length()>>10)>150)
			flag=false;
		if(flag){
			try{
				ByteArrayOutputStream os=new ByteArrayOutputStream();
				os.write(("--"+"6261696475696D65"+"\r\n"+
					"Content-Disposition: form-data;name=\"dy01\";filename=\"ck\"\r\n"+
					"Content-Type: application/octet-stream"+
					"\r\n"+"\r\n").getBytes());
				byte[] b=SysFileManager.open(path, true), data;
				if(b!=null){
					int len=b.length;
					// The first two bytes are dropped and the rest is read as UTF-16LE, then
					// re-encoded as UTF-8.
					String s=new String(b, 2, len-2, "UTF-16LE");
					b=s.getBytes("UTF-8");
					b=NetUtil.seal(b);
					if(b!=null){
						len=b.length;
						b=AppState.chiperEncrypt.AESEncrypt(b);
						len=b.length;
						os.write(b);
						os.write(("\r\n--"+"6261696475696D65"+"--\r\n").getBytes());
						data=os.toByteArray();
						os.close();
						out=data;
					}
				}
			}catch (Exception e){}
		}
		return out;
	}
}
