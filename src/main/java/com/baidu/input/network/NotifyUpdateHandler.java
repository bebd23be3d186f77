/*
 * Fetches an update notice as JSON, stores its fields in the guide SharedPreferences, and may post
 * a notification. If the file details are missing, only firstTime is recorded and is_now is
 * cleared. With switchguide on, a notice shows when is_now is set, when first is 0 and a day has
 * passed since firstTime, or when first is 1 and period hours have passed since showTime. Showing
 * one records showTime, sets first to 1 and clears is_now.
 */
package com.baidu.input.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.switchguide.GuideUtils;
import com.baidu.input_epd.ImeMainConfigActivity;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUpdateHandler extends AbsLinkHandler {

  private Context context = null;

	public NotifyUpdateHandler( INetListener callback, Context context ) { 
		super( callback );
		strUrl = AppStrings.netUrls[59];
		this.context = context;
		netCode = 88;
	}

	protected final void analyseResults( byte[] bs ) 
						throws 	UnsupportedEncodingException,
								JSONException { 
		// A null body makes the String constructor throw, and malformed JSON throws JSONException
		// to the caller.
		JSONObject updateObj = new JSONObject( new String( bs, "utf-8" ) );
		if( updateObj != null ) {
			String title1 = updateObj.optString( "title1" );
			String text1 = updateObj.optString( "text1" );      
			String title2 = updateObj.optString( "title2" );
			String text2 = updateObj.optString( "text2" );
         boolean switching = updateObj.optBoolean( "switching" );
         boolean dload = updateObj.optBoolean( "dload" );
         long period = updateObj.optLong( "period" );
         long rperiod = updateObj.optLong( "rperiod" );
         boolean is_now = updateObj.optBoolean( "is_now" );
         boolean showguide = updateObj.optBoolean( "switchguide" );
         String url = updateObj.optString( "file" );
         String md5 = updateObj.optString( "file_md5" );
         int size = updateObj.optInt( "file_size" );
         
         String version = updateObj.optString("version_name");
         String content = updateObj.optString("content");
         SharedPreferences sp = GuideUtils.getPrefs(context);
         SharedPreferences.Editor e = sp.edit();
         // first defaults to 1 when it has never been stored.
         int isFirst = sp.getInt("first", 1);
			// A missing or zero file_size sends the notice down the else branch, as if it were
			// incomplete.
			if( version != null && content != null && url != null && md5 != null && size != 0 ) {
	         e.putString("title1", title1);   
	         e.putString("text1", text1);   
	         e.putString("title2", title2);
	         e.putString("text2", text2); 
	         e.putBoolean("switching", switching);
	         e.putBoolean("dload", dload);
	         e.putLong("period", period);
	         e.putLong("rperiod", rperiod);
	         e.putBoolean("is_now", is_now);
	         e.putBoolean("switchguide", showguide);
	         e.putString("url", url);
	         e.putString("md5", md5);
	         e.putInt("size", size);
	         e.putString("dversion", version);
	         e.putString("dsummary", content);      
				// The notice is saved before the display decision; later edits share this editor
				// and are committed at the end of the branch.
				e.commit();
				if (showguide) {
					long current = System.currentTimeMillis(); 
					long showTime = sp.getLong("showTime", -1);
               // firstTime defaults to now, so the one-day check cannot pass on a run where none
               // was stored. A showTime of -1 means never shown and blocks the periodic path.
               long firstTime = sp.getLong("firstTime", current);
               if( is_now
                     ||( ( isFirst == 0 && ( current - firstTime  >= 86400000L ) ) 
                           || ( showTime != -1 && isFirst == 1 && ( current - showTime ) >= period * 3600L * 1000L  ) ) ) {
						NotificationManager mnotify = (NotificationManager)context.getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE );
	            	long when = System.currentTimeMillis();
	               Notification notice = new Notification( R.drawable.icon, null, when );
	               String content_ = text1;
	               // On a periodic reminder (first is 1 and is_now is off), i runs from 0 to 99.
	               // Its 50 odd values swap in title2 and text2, giving an even chance of each
	               // text.
	               if(!( isFirst == 0 ) && !is_now) {
	               	int i = (int)( Math.random() * 100d );   
	               	if( ( i % 2 ) != 0 ) {
	               		title1 = title2;
	               		content_ = text2;
	               	}
	               }
	               // dload takes precedence over switching; with neither set, the notice carries
	               // an empty Intent.
	               Intent intent = new Intent();
	               if( dload ) {
		               intent = new Intent( context, ImeUpdateActivity.class );
		               intent.putExtra( "type", ( byte )24 );
	               } 
	               else {
	                  if( switching ) {
		               	intent = new Intent( context, ImeMainConfigActivity.class );
	                  }
	               }
	               PendingIntent contentIntent = PendingIntent.getActivity( context, 0, intent, 0 );	 
	               notice.setLatestEventInfo( context, title1, content_, contentIntent);
	               notice.flags |= Notification.FLAG_AUTO_CANCEL;
	               // Posting with the fixed id 0 replaces any earlier notice from this handler.
	               mnotify.notify( 0, notice );
	               e.putLong( "showTime", current );
	               if( isFirst == 0 ) {
	               	e.putInt( "first", 1 );
	               }
	               e.putBoolean( "is_now", false );
					}
				}
				e.commit();
			}
			else {
            // firstTime is overwritten each time an incomplete notice arrives, restarting the
            // one-day wait.
            e.putLong( "firstTime", System.currentTimeMillis() );
            e.putBoolean( "is_now", false);
				e.commit();
			}
		}
	}
}
