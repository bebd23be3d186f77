/*
 * Both constructors give the context to AbsLinkHandler, start a LinkHandlerThread (the second also
 * passing a status byte), and call finish right away without showing an alert.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.network.AbsLinkHandler;

/**
 * Starts the LinkHandlerThread
 */
public class LinkHandlerStarterDialog extends UpdateDialogBase{
	public LinkHandlerStarterDialog( Context context ){
		super( context );
		AbsLinkHandler.setContext( context );
		new LinkHandlerThread( context ).start();
		finish();
	}
	public LinkHandlerStarterDialog( Context context, byte stat ){
		super( context );
		AbsLinkHandler.setContext( context );
		new LinkHandlerThread( context, stat ).start();
		finish();
	}
}
