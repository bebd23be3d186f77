/*
 * Asks yes/no about compressing user words. shouldFinish posts run to the handler and returns
 * false, so the dialog stays open. run calls PlUsWordReduce(10) and PlFlush under the core lock,
 * then shows a result: text 89 for a non-negative result, 90 for -10201, 93 otherwise.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

/**
 * Compress User Words Dialog
 */
public class UserWordReduceDialog extends UpdateDialogBase {
public UserWordReduceDialog( Context context ) {
		super( context );
		this.context = context;
		showAlert( AppStrings.dialogTexts[87], AppStrings.dialogTexts[88], null, R.string.bt_yes, R.string.bt_no, 0 );
	}
		
@Override
protected boolean shouldFinish( int which ) {
		handler.post( this );
		return false;
	}
@Override
public void run() {
		if( active ) {
			// res stays -1 when there is no core, which shows text 93.
			int res = -1;
			if ( AppState.core != null ) {
				synchronized ( AppState.core ) {
					res = AppState.core.PlUsWordReduce( 10 );
					AppState.core.PlFlush();
				}
			}
			dismissProgress( false );
			int idx = 93;
			if( res >= 0 ) {
				idx = 89;
			}else if( res == -10201 ) {
				idx = 90;
			}
			showAlert( AppStrings.dialogTexts[87], AppStrings.dialogTexts[idx], null, 0, 0, R.string.bt_confirm );
		}
	}

}
