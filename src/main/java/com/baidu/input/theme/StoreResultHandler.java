/*
 * Runs on the UI thread after StoreSkinPage.toUI posts it: it closes the progress dialog and acts
 * on a network result by request type. Type 33 marks the cached store list fresh and loads it from
 * the path in result[1]. Type 106 parses result[0] as search JSON. A null or empty result shows an
 * error toast and calls changeView(false).
 */
package com.baidu.input.theme;

import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeThemeActivity;

import org.json.JSONException;
import org.json.JSONObject;

class StoreResultHandler implements Runnable {
    final StoreSkinPage page;
    final int requestType;
    final String[] result;

    StoreResultHandler( StoreSkinPage page, int requestType, String[] response ) {
        this.page = page;
        this.requestType = requestType;
        this.result = response;
    }

    @Override
    public final void run() {
        if ( requestType == 33 ) {
            ((ImeThemeActivity)page.getContext()).dismissProgress();
            if ( result != null && result.length != 0 ) {
                // loadSkins reuses the cache file only while now minus this stamp is under five
                // minutes; the zero set on failure forces a new download next time.
                AppState.timestamps[0] = System.currentTimeMillis();
                page.loadCache( result[ 1 ] );
            } else {
                AppState.timestamps[0]= 0;
                Toast.makeText( page.getContext(), AppStrings.messages[40], Toast.LENGTH_SHORT ).show();
                ((ImeThemeActivity)page.getContext()).changeView(false);
            }
        } else if ( requestType == 106 ) {
            ((ImeThemeActivity)page.getContext()).dismissProgress();
            if ( result != null && result.length != 0 ) {
                JSONObject jsonResult;
                try {
                    jsonResult = new JSONObject( result[ 0 ] );
                    StoreSkinPage.parseResult( page, jsonResult, false );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText( page.getContext(), AppStrings.messages[40], Toast.LENGTH_SHORT ).show();
                ((ImeThemeActivity)page.getContext()).changeView(false);
            }
        }
    }
}
