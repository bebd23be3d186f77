/*
 * Keeps a dialog, address and name, and calls the dialog's startDownload with them whenever the
 * button it is attached to is clicked.
 */
package com.baidu;

import android.content.DialogInterface;

/**
 * Starts the resource download once the user confirms.
 */
class RetryDownloadListener implements DialogInterface.OnClickListener{
final ResourceDownloadDialog owner;
final String url;
final String name;
	RetryDownloadListener( ResourceDownloadDialog owner, String url, String name ){
		this.owner = owner;
		this.url = url;
		this.name = name;
	}
	@Override
	public void onClick( DialogInterface dialog, int which ){
		owner.startDownload( url, name );
	}
}
