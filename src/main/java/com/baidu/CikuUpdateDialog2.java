/*
 * Shows a confirm/cancel prompt about updating the library, with a "remember" checkbox that starts
 * checked. On confirm, shouldFinish stores 1 under "oem_hotword_update" in the app prefs if the
 * box is checked. It then starts a CellUpdateHandler whose result goes to a CikuUpdateListener
 * bound to this dialog. onClick sends cancel-during-progress to exitOnCancel, and every other case
 * ends in finish.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.network.CellUpdateHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * Prompting user for updating the library by preference.
 */
public final class CikuUpdateDialog2 extends UpdateDialogBase{
private CheckBox rememberCheckBox;
	public CikuUpdateDialog2( Context context ){
		super( context );
		// The context is cast to Activity to reach its layout inflater, so it must be an Activity.
		View view = ( ( Activity )context ).getLayoutInflater().inflate( R.layout.ciku_inform_dialog, null );
		( ( ImageView )view.findViewById( R.id.ciku_remind_img ) ).setVisibility( View.GONE );
		( ( TextView )view.findViewById( R.id.ciku_remind_info ) ).setText( R.string.update_ciku_dialog_content );
		( ( TextView )view.findViewById( R.id.ciku_remind_info ) ).setTextSize( 17f );
		( rememberCheckBox = ( CheckBox )view.findViewById( R.id.ciku_checkbox ) ).setText( R.string.update_ciku_dialog_checkbox );
		// Checked by default, so confirming without touching the box stores the preference.
		rememberCheckBox.setChecked( true );
		showAlert( context.getString( R.string.update_ciku_dialog_title ), null, view,
				R.string.bt_confirm, R.string.bt_cancel, 0 );
	}
	@Override
	protected final boolean shouldFinish( int which ){
		if( rememberCheckBox.isChecked() ){
			SharedPreferences.Editor editor = AppState.getPrefs( context ).edit();
			editor.putInt( "oem_hotword_update", 1 );
			editor.commit();
		}
		// The update request runs regardless of the checkbox; only the stored preference depends
		// on it.
		CellUpdateHandler cellUpdate;
		(  cellUpdate = new CellUpdateHandler( new CikuUpdateListener( this ) ) ).connect();
		return true;
	}
	@Override
	public final void onClick( DialogInterface dialog, int id ){
		// -2 is DialogInterface.BUTTON_NEGATIVE, so cancelling while a progress dialog is visible
		// clears active before leaving.
		if (progressDialog != null && progressDialog.isShowing() && id == -2) {
			active = false;
			exitOnCancel();
		}else if (state == 1) {
			finish();
		}else if(id == DialogInterface.BUTTON_POSITIVE){
			// shouldFinish here returns true, so after starting the update the dialog finishes.
			if( shouldFinish( id ) ){
				finish();
			}else{
				dismissAlert();
			}
		}else{
			finish();
		}
	}
}
