/*
 * Builds and sends a feedback form. The constructor loads a string table, checks connectivity, and
 * shows either a dialog with contact, e-mail and message fields or an offline notice. When a
 * button is pressed, shouldFinish checks the message, builds a UTF-8 query string and hands it to
 * a RawBytesHandler. handleResult then records success or failure in the inherited state and
 * message fields. All three methods share the string table.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.input.network.RawBytesHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;
import com.baidu.util.Base64Encoder;

/**
 * Feedback Dialog for advice feedback
 */
public class FeedbackDialog extends UpdateDialogBase{
private EditText contactField, contentField, emailField;
/**
 * Index use seen here: 0 is the title, 1, 2 and 8 are hints, 3, 4 and 9 are query prefixes, 5 is
 * the success text, 6 is the empty-message warning, and 7 is the offline title.
 */
private String[] feedbackStrings;
	public FeedbackDialog( Context context ){
		super( context );
		feedbackStrings = SysFileManager.read( context, "fb" );
		// The return value is ignored, and the branch below reads AppState.netStat instead, so
		// this call must come before that check.
		DeviceInfo.isOnline( context );
		if( AppState.netStat > 0 ){
			contactField = new EditText( context );
			contactField.setTextSize( AppState.dialogFont );
			contactField.setInputType( InputType.TYPE_CLASS_PHONE );
			contactField.setHint( feedbackStrings[1] );
			contentField = new EditText( context );
			contentField.setTextSize( AppState.dialogFont );
			contentField.setGravity( Gravity.TOP );
			contentField.setHint( feedbackStrings[2] );
			contentField.setLines( 5 );
			//E-mail
			emailField = new EditText( context );
			emailField.setTextSize( AppState.dialogFont );
			emailField.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
			emailField.setHint( feedbackStrings[8] );
			LinearLayout linearLayout = new LinearLayout( context );//Layout
			linearLayout.setOrientation( LinearLayout.VERTICAL );
			linearLayout.setPadding( AppState.dialogPadding, 0, AppState.dialogPadding, 0 );
			linearLayout.addView( contactField );
			linearLayout.addView( emailField );
			linearLayout.addView( contentField );
			ScrollView scrollView = new ScrollView( context );
			scrollView.addView( linearLayout );
			int button1 = R.string.bt_confirm, button2 = R.string.bt_cancel, button3 = 0;
			showAlert( feedbackStrings[ 0 ], null, scrollView, button1, button2, button3 );
		}else{
			// With no network, there is no form view and only a confirm button in the second slot.
			showAlert( feedbackStrings[ 7 ], null, null, 0, R.string.bt_confirm, 0 );
		}
	}
	@Override
	protected void handleResult( int id, String[] content ){
		// A null reply counts as failure (state 1). Any reply sets the success text and state 0.
		if( content == null ){
			state = 1;
		}else{
			dismissProgress( true );
			message = feedbackStrings[ 5 ];
			state = 0;
		}
		feedbackStrings =null;
	}
	@Override
	protected boolean shouldFinish( int which ){
		String content = contentField.getText().toString().trim();
		if( content == null || content.length() == 0 ){
			AlertDialog.Builder builder = new AlertDialog.Builder( context );
			builder.setTitle( AppStrings.dialogTexts[ 42 ] );
			builder.setMessage( feedbackStrings[ 6 ] );
			builder.setPositiveButton( R.string.bt_confirm, null );
			AlertDialog alertDialog = builder.create();
			// Dismissing the warning goes through this dialog's own dismiss listener.
			alertDialog.setOnDismissListener( this );
			alertDialog.show();
			feedbackStrings =null;
		}else{
			buildProgress( ( byte )40, AppStrings.dialogTexts[ 21 ] );
			StringBuilder msgBuilder = new StringBuilder();
			// The message text is appended raw, while contact and e-mail are Base64-encoded. For
			// example, "hi" with phone "123" gives prefix4 + "hi&" + prefix3 + B64("123") +
			// "&fben=tel_email".
			msgBuilder.append( feedbackStrings[ 4 ] );
			msgBuilder.append( content );
			content = contactField.getText().toString().trim();
			if( content != null && content.length() > 0 ){
				msgBuilder.append( '&' );
				msgBuilder.append( feedbackStrings[ 3 ] );
				msgBuilder.append( Base64Encoder.B64Encode( content, "UTF-8" ) );
			}
			//E-mail
			content = emailField.getText().toString().trim();
			if(content != null && content.length() > 0){
				msgBuilder.append( '&' );
				msgBuilder.append( feedbackStrings[ 9 ] );
				msgBuilder.append( Base64Encoder.B64Encode( content, "UTF-8" ) );
			}
			// This fixed marker is added even when both contact and e-mail are empty.
			msgBuilder.append( '&' ).append( "fben=" ).append( "tel_email" );
			try{
				byte[] msg = msgBuilder.toString().getBytes( "UTF-8" );
				DeviceInfo.changeAP( context );
				linkHandler = new RawBytesHandler( this, msg );
				linkHandler.connect();
			}catch( Exception e ){
			}
			contactField.setText( "" );
			contentField.setText( "" );
			emailField.setText("");
		}
		// Both branches return false.
		return false;
	}
}
