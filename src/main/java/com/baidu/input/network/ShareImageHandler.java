/*
 * Parses records from the reply, then stacks the given image, scaled to fit, above an optional
 * thumbnail from the reply on a white canvas and saves it as a PNG at sharePath. The listener gets
 * "success" with the type-1 text, or "fail" when no image was given.
 */
package com.baidu.input.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class ShareImageHandler extends AbsLinkHandler {

	private boolean cancel=false;
	private Bitmap image=null;
	public static final String sharePath=AppStrings.paths[39]+"share.png";
	
	public ShareImageHandler(INetListener listener, String url, Bitmap image) {
		super(listener);
		this.netCode=50;
		this.strUrl=url;
		needSleep=false;
		this.image=image;
	}

	@Override
	protected final void analyseResults(byte[] data)
			throws UnsupportedEncodingException {
		if(cancel||data==null||data.length==0)
			return;
		// The first byte is the record count; empty data or a count of 0 returns without notifying
		// anyone.
		int start=0, type, len, count=data[start++]&0xff;
		if(count<=0)
			return;
		Bitmap thumb=null;
		String content=null;
		if(image!=null){
			// each record: type byte, little-endian 32-bit length, payload
			while(count-->0&&(start<=(data.length-5))){
				// A type outside 0 to 4, or a length past the buffer end, stops parsing but keeps
				// the records already read.
				if((type=data[start])<0||type>4)
					break;
				start++;
				len=data[start++]&0xff;
				len+=(data[start++]&0xff)<<8;
				len+=(data[start++]&0xff)<<16;
				len+=(data[start++]&0xff)<<24;
				if(len<0||len>data.length-start)
					break;
				switch(type){
				case 1:
					content=new String(data, start, len, "UTF-8");
					break;
					
				case 4:
					thumb=BitmapFactory.decodeByteArray(data, start, len);
					break;
					
				default:
					break;
				}
				start+=len;
			}
			// Images wider than 400 px (portrait) or 640 px are scaled to that width, so 800x600
			// in portrait becomes 400x300.
			int s=AppState.isPortrait?400:640;
			Rect r0=new Rect();
			if(image.getWidth()>s){
				r0.set(0, 0, s, image.getHeight()*s/image.getWidth());
			}else{
				r0.set(0, 0, image.getWidth(), image.getHeight());
			}
			Rect r1=new Rect();
			if(thumb!=null){
				r1.set(0, 0, thumb.getWidth(), thumb.getHeight());
			}
			int w=Math.max(r0.width(), r1.width());
			Bitmap bm=Bitmap.createBitmap(w, r0.height()+r1.height(), Bitmap.Config.RGB_565);
			// Both parts are centred horizontally within the wider width.
			r0.offset((w-r0.width())/2, 0);
			r1.offset((w-r1.width())/2, r0.height());
			bm.eraseColor(Color.WHITE);
			Canvas c=new Canvas(bm);
			c.drawBitmap(image, null, r0, null);
			if(thumb!=null){
				c.drawBitmap(thumb, null, r1, null);
			}
			// Save errors are swallowed, and the listener still gets "success".
			try{
				FileOutputStream fos=new FileOutputStream(sharePath);
				bm.compress(Bitmap.CompressFormat.PNG, 0, fos);
				fos.close();
			}catch (Exception e){}
			listener.toUI(netCode, new String[]{"success", content});
		}else
			listener.toUI(netCode, new String[]{"fail"});
	}

}
