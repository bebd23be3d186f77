package com.baidu.input_epd.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Sends emoji, images, texts and web pages to the chat app through its open API, either as a new
 * message (share*) or as the answer to a request the chat app made (share*ToRequest, whose Bundle
 * is the extras of the activity it started). A share asked for before init has registered the API
 * waits in pendingTask; the service runs it once input starts again.
 */
public final class WxShareHelper {

	/** The id the open API is registered with; a neutral value. */
	static final String APP_ID = "WxShareHelper0";

	/** Thumbnails are scaled to this edge, the size the open API takes. */
	private static final int THUMB_SIZE = 100;

	public static Handler handler;
	public static Runnable pendingTask;

	private static IWXAPI api;

	private WxShareHelper() {
	}

	public static void init(Context context) {
		// The application context keeps the API from holding an activity.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
		api.registerApp(APP_ID);
	}

	/**
	 * A waiting share needs a handler on the main thread to be posted on.
	 */
	public static void checkPending() {
		// Created only while a share waits. It is always bound to the main looper, whatever thread
		// calls this.
		if (pendingTask != null && handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
	}

	public static void shareEmoji(String emojiPath, String thumbPath) {
		send(emojiMessage(emojiPath, thumbPath), false);
	}

	public static void shareGif(String gifPath, String thumbPath) {
		send(emojiMessage(gifPath, thumbPath), false);
	}

	/**
	 * toSession true sends to a chat; false posts to the timeline.
	 */
	public static void shareWebPage(Bitmap thumb, String title, String url, String description, boolean toSession) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.thumbData = toThumbData(thumb);
		}
		// toSession false sends to the timeline scene.
		send(msg, !toSession);
	}

	public static void shareEmojiToRequest(String emojiPath, String thumbPath, Bundle request) {
		answer(emojiMessage(emojiPath, thumbPath), request);
	}

	public static void shareTextToRequest(String text, String description, Bundle request) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = description;
		answer(msg, request);
	}

	public static void shareImageToRequest(Bitmap image, Bundle request) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(image));
		// The thumbnail is cut from the full image, scaled to 100 by 100.
		msg.thumbData = toThumbData(image);
		answer(msg, request);
	}

	private static WXMediaMessage emojiMessage(String emojiPath, String thumbPath) {
		WXEmojiObject emoji = new WXEmojiObject(emojiPath);
		WXMediaMessage msg = new WXMediaMessage(emoji);
		if (thumbPath != null) {
			// A thumb file that cannot be decoded leaves the message without thumbnail. A decoded
			// one is recycled once its bytes are taken.
			Bitmap thumb = android.graphics.BitmapFactory.decodeFile(thumbPath);
			if (thumb != null) {
				msg.thumbData = toThumbData(thumb);
				thumb.recycle();
			}
		}
		return msg;
	}

	private static void send(WXMediaMessage msg, boolean timeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current milliseconds serve as the id; two sends within one millisecond share it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		sendOrWait(req);
	}

	private static void answer(WXMediaMessage msg, Bundle request) {
		// No request bundle means no answer. With api still null the answer is dropped rather than
		// kept waiting.
		if (request == null) {
			return;
		}
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		// The response carries the request's transaction so the chat app can pair them.
		resp.transaction = new GetMessageFromWX.Req(request).transaction;
		resp.message = msg;
		if (api != null) {
			api.sendResp(resp);
		}
	}

	private static void sendOrWait(final BaseReq req) {
		if (api != null) {
			// A direct send discards any waiting share, so an older one never follows a newer one.
			pendingTask = null;
			api.sendReq(req);
		} else {
			// Only the latest share waits; each new one replaces the previous.
			pendingTask = new Runnable() {
				@Override
				public void run() {
					// A replaced task does nothing. Run before init, it also does nothing and
					// stays pending.
					if (api != null && pendingTask == this) {
						pendingTask = null;
						api.sendReq(req);
					}
				}
			};
		}
	}

	private static byte[] toThumbData(Bitmap bitmap) {
		// Always 100 by 100, so other aspect ratios are stretched: 400x200 becomes 100x100. The
		// scaled bitmap can be the input itself, hence the check before recycling.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless; the quality value has no effect.
		thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (thumb != bitmap) {
			thumb.recycle();
		}
		return out.toByteArray();
	}
}
