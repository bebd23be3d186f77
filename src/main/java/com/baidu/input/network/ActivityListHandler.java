/*
 * Fetches an activity list from a configured URL, parses its JSON and mirrors the entries into the
 * ResCache store. Each entry is written through updateRecord along with its position in the list.
 * The ids seen are then passed to removeStale. The listener is told the net code after parsing,
 * whether or not a body arrived.
 */
package com.baidu.input.network;

import android.content.Context;

import com.baidu.ResCache;
import com.baidu.input.pub.AppStrings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListHandler extends AbsLinkHandler {

	public ActivityListHandler( Context context, INetListener callback ) {
		super( callback );
		activityDb = ResCache.getInstance( context );
		needSleep = false;
		strUrl = AppStrings.netUrls[55];
	}
	
	/**
	 * A null body skips parsing entirely, so removeStale is not called and the store keeps its old
	 * records; the listener is still notified.
	 */
	protected void analyseResults( byte[] bs ) { 
		if( bs != null ) {
			parseActivities( new String( bs ) );
		}
		listener.toUI( netCode, null );
	}
	
	private final void parseActivities( String data_ ) {
		ArrayList<Integer> validActivities = new ArrayList<Integer>();
		try {
      		JSONObject jsonObj = new JSONObject( data_ );      		
      		JSONArray activities = jsonObj.getJSONArray( "activities" );
      		// One array is reused for every entry, filled in the slot order updateRecord receives:
      		// begin at 0, mdate at 1, end at 2.
      		long[] aTime = new long[3];
      		for( int i = 0; i < activities.length(); i++ ) {
      			JSONObject activity = ( JSONObject )activities.get( i );
      			int id = activity.optInt( "id" );
      			String name = activity.optString( "name" );
      			activity.optString( "desc" );
      			String icon_url = activity.optString( "icon_url" );
      			String activity_url = activity.optString( "activity_url" );
      			aTime[ 0 ] = activity.optLong( "begin" );
      			aTime[ 2 ] = activity.optLong( "end" );
      			aTime[ 1 ] = activity.optLong( "mdate" );
      			
      			activity.optString( "period" );
      			
      			validActivities.add( id );
      			// The loop index i is stored as the record's position, so records keep the
      			// server's ordering.
      			activityDb.updateRecord(id, name, icon_url, activity_url, i, aTime);
      		}
		} 
		catch( JSONException e ) {
      		e.printStackTrace();
		}
		// This runs after the try, so a parse failure midway passes only the ids collected before
		// it. A failure on the top-level object passes an empty list.
		activityDb.removeStale( validActivities );
	}
	
	private ResCache activityDb = null;
}
