/*
 * Installs a resource package, either downloaded over http or read from a local path, and reports
 * the result to the calling Activity. If Uz.bin in the system directory is over 7068 KiB, it first
 * asks for confirmation, and RetryDownloadListener calls startDownload on accept. For http, a
 * DownloadResReq writes to the cache file. handleResult checks the file header and sets state 24,
 * and run then installs, enables the cell and drops matching notification entries. onFinishing
 * returns whether that install succeeded.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

import java.io.File;
import java.net.URI;

public class ResourceDownloadDialog extends UpdateDialogBase{
	private String filePath;
	/**
	 * Set to 1 only after a successful install in run, and read by onFinishing.
	 */
	private int installFlag = 0;
	public ResourceDownloadDialog(Context context, String addr, String name){
		super(context);
		File ciku = new File(AppState.sysFilePath + "Uz.bin");
		// The limit is 7068 * 1024 = 7,237,632 bytes; File.length is 0 for a missing file, so the
		// download starts directly then.
		if(ciku.length() > 7068 * 1024){
			
			AlertDialog.Builder builder = new AlertDialog.Builder( context);
			builder.setTitle(R.string.app_name);
			builder.setMessage(texts[85]);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.bt_install, new RetryDownloadListener(this, addr, name));
			// Cancel is routed to this dialog's own click handling.
			builder.setNegativeButton(R.string.bt_cancel, this );
	        alertDialog = builder.create();
	        alertDialog.setCancelable( false );
	        alertDialog.setCanceledOnTouchOutside( false );
			alertDialog.show();
		}
		else{
			startDownload( addr, name );
		}
	}
	/**
	 * filter the error address
	 */
	final void startDownload( String addr, String name){
		String protocol = null;
		try{
			// URI.create throws on a malformed address; protocol then stays null and nothing
			// further happens.
			URI uri = URI.create( addr );
			protocol = uri.getScheme();
		}catch( Exception e ){
		}
		if( protocol != null ){
			// Only the exact lowercase scheme "http" goes to the network; any other scheme is
			// treated as a local path.
			if( protocol.equals( "http" ) ){ //whether it is downloaded from the network
				filePath = AppState.sysCachePath + AppStrings.filePaths[20]; //coded the file name while downloading
				displayName = name;
				if( name == null ){
					buildProgress( ( byte )27, texts[28] ); //wait downloading
				}else{
					buildProgress( ( byte )27, texts[28] + texts[29] + name ); //wait downloading + material's name
				}	
				// Request id 9 is the id handleResult checks for.
				linkHandler = new DownloadResReq( this, ( byte )9, addr, filePath, true, true ); //coded downloading
				linkHandler.connect();
			}else{ //whether it is local's material
				AppState.initCore( context );
				filePath = decodeUrl( addr.substring( protocol.length() + 3 ) );
				title = texts[51];
				buildProgress( title, texts[13] );
				// A negative return from installCell means the install failed.
				if( AppState.core.installCell( filePath ) < 0 ){
					message = texts[10]; //material's installing is wrong
				}else{
					message = texts[11]; //material's installing is right
				}
				dismissProgress( true );
				showAlert( title + texts[9], message, null, 0, 0, R.string.bt_confirm );
			}
		}
	}
	//handling the download result
	@Override
	protected void handleResult( int id, String[] content ){
		boolean flag = true;
		if( id == 9 ){ //whether it is downloaded successfully
			message = null;
			if( content != null ){
				byte[] data = SysFileManager.open( filePath, false );
				if( data != null && data.length >= 5 ){
					// Reads the first four bytes as a little-endian int, e.g. bytes 01 02 03 04
					// give 0x04030201.
					int nPkgLen = data[0] & 0xFF;
	    			nPkgLen |= (data[1] & 0xFF) << 8;
	    			nPkgLen |= (data[2] & 0xFF) << 16;
	    			nPkgLen |= (data[3] & 0xFF) << 24;
					// Either of these two header values means the file is an installable package;
					// anything else is taken as an error reply.
					if( nPkgLen == 0x74706962 || nPkgLen == 0x77736462 ){ //it is material
						flag = false;
					}else{  //otherwise take the message after '|'
						// The message is the UTF-8 text after the first '|'. When there is no '|'
						// or it is the last byte, message stays null and the default text 30 is
						// used.
						for( int i = 0, size = data.length; i < size; ++i ){
		                	if( data[i] == '|' ){
		                		if( ++i < size ){
		                			try{
		                				message = new String( data, i, data.length - i, "UTF-8");
		                				
		                			}catch( Exception e ){
		                			}
		                		}
		                		break;
		                	}
		                }
					}
				}
			}
			// Null content, an unreadable file or fewer than 5 bytes also land here as a failure.
			if( flag ){ //if download failure(compatible display page)
				state = 0;
				if( message == null ){
					message = texts[30];
				}
			}else{
				// run picks up state 24 and performs the install.
				state = 24; //install it
			}
		}
	}
	//pass the install result back to the activity
	@Override
	protected void onFinishing(){
		Intent intent = new Intent();
		// setResult -1 is Activity.RESULT_OK; the "result" extra is true only after a successful
		// install.
		intent.putExtra( "result", 1 == installFlag );
		( ( Activity )context ).setResult( -1, intent );
	}
	//downloadreq-handler
	@Override
	public void run(){
		if( active ){
			if( state == 24 ){
				if( displayName == null ){
					buildProgress( ( byte )31, texts[33] ); //installing material, please wait ...
				}else{
					buildProgress( ( byte )31, texts[33] + texts[29] + displayName ); //installing material + materialname, please wait...
				}
				// State moves to 1 before the install so this branch runs once.
				state = 1;
				int result = AppState.core.installCell( filePath );
				dismissProgress( true );
				if( result < 0 ){
					buildAlert( ( byte )31, texts[32], 0, 0, R.string.bt_confirm ); //installing failure
				}else{
					installFlag = 1;
					StringBuilder msgBuilder = new StringBuilder( texts[34] );  //install successfully
					if( displayName != null ){
						msgBuilder.append( texts[29] );
						msgBuilder.append( displayName );
					}
					buildAlert( ( byte )31, msgBuilder.toString(), 0, 0, R.string.bt_confirm );
					CellInfo cellInfo = new CellInfo();
					// The non-negative installCell result is used as the id to look up the
					// installed cell.
					AppState.core.PlCellGetinfoById( cellInfo, result );
					synchronized( AppState.core ){
						AppState.core.PlCellEnable( cellInfo.getID(), true );
					}
					// The shared queue is created lazily and filled from disk before entries are
					// removed.
					if( AppState.sharedQueue == null ){
						AppState.sharedQueue = new NotificationCenter( context.getApplicationContext() );
						AppState.sharedQueue.loadFromDisk();
					}
					// Removes queued entries for kinds 9 and 17 whose value matches this cell's
					// server_guid.
					AppState.sharedQueue.removeMatching( 9, 0, String.valueOf( cellInfo.server_guid ) );
					AppState.sharedQueue.removeMatching( 17, 0, String.valueOf( cellInfo.server_guid ) );
				}
			}else{
				super.run();
			}
		}
	}	
	private String displayName;	
}
