/*
 * Uploads one slice of a byte array as a multipart part named "an12"; the reply is ignored and the
 * listener always gets a single empty string.
 */
package com.baidu.input.network;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;

import java.io.ByteArrayOutputStream;

public final class FileChunkUploadHandler extends AbsLinkHandler{
	private byte[] data;
	private int offset, length, index;
	private String name;
	private long time;
	
	public FileChunkUploadHandler(INetListener listener, byte[] data, int offset,
			int length, String name, long time, int index){
		super(listener);
		this.netCode=69;
		this.strUrl=AppStrings.urls[10];
		this.isUpload=true;
		// The array is stored by reference, so the slice is read from it only when getOutput runs.
		this.data=data;
		this.offset=offset;
		this.length=length;
		this.name=name;
		this.time=time;
		this.index=index;
	}

	@Override
	protected final void analyseResults(byte[] data) {
		listener.toUI(netCode, new String[]{""});
	}

	@Override
	protected final byte[] getOutput() {
		int len=length;
		StringBuilder sb=new StringBuilder();
		// The filename joins name, commonParams[1], time and index with dots; for example, name
		// "a", time 5 and index 2 give "a.<param>.5.2".
		sb.append("--").append("6261696475696D65").append("\r\n").append(
				"Content-Disposition: form-data;name=\"an12\";filename=").append("\"").
			append(name).append(".").append(DeviceInfo.commonParams[1]).append(".").
			append(String.valueOf(time)).append(".").append(String.valueOf(index)).
			append("\"").append("\r\n").append("Content-Type: application/octet-stream").
			append("\r\n").append("\r\n");
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		try{
			os.write(sb.toString().getBytes());
			// offset+length must lie within data, or the write throws, the exception is swallowed
			// and the body is cut short.
			os.write(data, offset, len);
			os.write(("\r\n--"+"6261696475696D65"+"--\r\n").getBytes());
		}catch (Exception e){}
		byte[] out=os.toByteArray();
		return out;
	}

}
