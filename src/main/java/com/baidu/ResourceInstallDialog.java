/*
 * Drives the download, install and removal of one data file (dataFileNames[13]) as a state machine
 * on top of UpdateDialogBase. The constructor picks a branch: copy the file out of a
 * signature-matching companion package, ask to uninstall it, request a download link (command 67),
 * or download a given URL at once. Network replies reach handleResult and install-task results
 * reach onStatus. Each sets state before run() is posted to show the matching dialog. A download
 * is installed only after its length and MD5 checks pass, and a short file is retried up to five
 * times before failing.
 */
package com.baidu;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public final class ResourceInstallDialog extends UpdateDialogBase 
{
	/**
	 * Download target in the cache directory. It is set only on the non-update branch of the
	 * constructor, and it is deleted after an install or a failed check.
	 */
	private String localPath;
	/**
	 * Size from the link reply, where 0 means unknown. With 0, any existing file passes the length
	 * check in handleResult.
	 */
	private int expectedSize;
	private String expectedMd5;
	/**
	 * Set by copyBundledResource only when the asset was fully copied; it picks the alert text and
	 * the activity result.
	 */
	private boolean copied = false;
    /**
     * Counts restarts of a short download. Once it reaches 5, the next short result fails instead
     * of retrying.
     */
    private int retryCount = 0;
    private String downloadUrl;
	public ResourceInstallDialog(Context targetContext, int gramVersionCode, 
			String providedUrl, boolean checkForUpdate, int tqType) 
	{
		super(targetContext);
		boolean hasBiWord;
		// A non-negative code is a required gram version, and the file counts as present when the
		// loaded core reports at least that version: code 3 with core version 4 gives true. A
		// negative code uses the gramReady flag instead.
		if (gramVersionCode >= 0) {
			synchronized (AppState.core) {
				hasBiWord = gramVersionCode <= AppState.core.PlGetGramVersion();
			}
		} else {
			hasBiWord = AppState.gramReady;
		}
		if (checkForUpdate) {
			// On an update check, a present file is only reported. Otherwise a spinner is shown
			// and run() is posted in state 36, which copies the file from a companion package.
			if (hasBiWord) {
				buildAlert((byte) 51, texts[16], 0, 0, R.string.bt_cancel);
			} else {
				state = 36;
				buildProgress((byte) 51, texts[13]);
				if (handler != null) {
					handler.post(this);
				}
			}
		} else {
			localPath = AppState.sysCachePath + AppStrings.dataFileNames[13];
			// Already installed: ask before uninstalling. shouldFinish removes the file when this
			// state-30 prompt is confirmed.
			if (hasBiWord) {
				state = 30;
				buildAlert((byte) 51, context.getString(R.string.ciku_del_biword), 
						R.string.bt_unins, R.string.bt_cancel, 0);
			} else {
				if (AppState.netStat <= 0) {
					Toast.makeText(context, R.string.str_network_unavailable, 
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (!AppState.hasSDcard) {
					Toast.makeText(context, R.string.sdcard_removed, 
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// Clears any earlier task and notification with id 68, the pref 1913 and the
					// notification file before starting over.
					TaskManager.cancelTask(68);
					((NotificationManager) targetContext.getSystemService
							(Context.NOTIFICATION_SERVICE)).cancel(68);
					AppState.prefs.setData(1913, 0);
					SysFileManager.delete(AppState.sysFilePath + "notification");
					expectedMd5 = null;
					expectedSize = 0;
					// Without a URL, the server is asked for the link first (command 67, answered
					// in handleResult). Otherwise the download starts at once.
					if (providedUrl == null) {
						state = 31;
						buildProgress((byte) 51, AppStrings.getText((byte) 21));
						linkHandler = new ServerRequestHandler(this, 
								(byte) 67, 0, tqType);
					    linkHandler.connect();
					} else {
						downloadUrl = providedUrl;
						startDownload(providedUrl, true);
					}
				}
			}
		}	
	}

	private void startDownload(String url, boolean quickly) {
		// Download request with command 68 into localPath. An existing file's modification time is
		// handed to the request.
		linkHandler = new DownloadResReq(this, (byte) 68, 
                url, localPath, true, false);
		linkHandler.showDeterminate(true);
        File local = new File(localPath);
        if (local.exists()) {
        	linkHandler.setLocalLastModified(local.lastModified());
        }
        linkHandler.connect();
        state = 32;
        // With quickly set, run() is posted at once so state 32 rebuilds the progress bar. The
        // retry path passes false.
        if (quickly && (handler != null)) {
	        handler.post(this);
        }
	}
	
	/**
	 * Takes the first installed package whose name starts with the core prefix and whose signature
	 * matches this app. It copies that package's asset of the same file name into this app's
	 * private files in 1 KB blocks, then reloads the core. A copy error leaves copied false.
	 */
	private void copyBundledResource() {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if (packages != null) {
			for(PackageInfo info : packages){
			    String packageName = info.applicationInfo.packageName;
			    if (packageName.startsWith("com.baidu.input.core")) {
			    	if (context.getPackageManager().checkSignatures(context.getPackageName(), 
			    			packageName) != PackageManager.SIGNATURE_MATCH) {
			    		continue;
			    	}
	            	Context remote = null;
					try {
						remote = context.createPackageContext(packageName, 0);
					} catch (PackageManager.NameNotFoundException ex) {
						continue;
					}
			        if (remote != null) {
			            try {
							InputStream is = remote.getAssets().open(AppStrings.dataFileNames[13]);
							FileOutputStream fileos = context.openFileOutput(
									AppStrings.dataFileNames[13], Context.MODE_PRIVATE);		       	       	
							byte[] arr = new byte[1024];
							for(int k = is.read(arr) ; k != -1 ; k = is.read(arr)){
			        	        fileos.write(arr, 0, k);
							}
							is.close();
							fileos.close();
							copied = true;
						} catch (Exception e) {
						}        	              
			        }
			        // The core is reloaded even when the copy failed, under the core's lock as the
			        // other core calls here are.
			        synchronized (AppState.core) {
			        	AppState.closeCore();
			        	AppState.reloadCore(context);
					}
			        break;
			    }
			}
		}
	}
	
	@Override
	protected void handleResult(int commandId, String[] response) {
		File local = new File(localPath);
		int cmd = commandId;
	    switch (cmd) {
	    case 67: 
	    	// Link reply: response[1] is the URL, [2] the expected MD5 and [3] the size.
	    	if (response[0].equals("T")) {
	    		try {
	    			if (response[3] != null && !response[3].equals("")) {
	    				expectedSize = Integer.valueOf(response[3]);
	    				// Resume from a partial file: 300 of 1200 bytes gives baseProgress 25. A
	    				// file already at or over the size is deleted and progress restarts at 0.
	    				// A size that fails to parse is ignored.
	    				if (local.exists() && (expectedSize > 0)) {
	    					if (expectedSize <= local.length()) {
	    						if (local.exists()) {
	    							local.delete();
	    						}
	    						baseProgress = 0;
	    					} else {
	    						baseProgress = (int) (local.length() * 100 / expectedSize);
	    					}
	    				}
	    			}
	    		} catch (Exception ex) {
	    		}
	    		expectedMd5 = response[2];
	    		downloadUrl = response[1];
	    		startDownload(response[1], true);
	        } else {
        	    // No link: report the file as present (state 5) or not (state 6), and drop any
        	    // partial file.
        	    if (AppState.gramReady) {
        		    state = 5;
        	    } else {
                	state = 6;
        	    }
	    		if (local.exists()) {
		    		local.delete();
	    		}
	    	}
	    	break;
	    case 68: 
    		if (response[0].equals("true")) {
    			// A missing file, or one at least expectedSize long, goes to the MD5 check. A
    			// shorter one is retried through state 42.
    			if (!local.exists() || local.length() >= expectedSize) {
    				boolean success = false;
					synchronized (AppState.core) {
						// The core writes the file's hash into 32 bytes, and matchesHex compares
						// them with the server's string.
						final byte[] hashValue = new byte[32];
						AppState.core.PlCheckFileMD5(localPath, hashValue);
						success = matchesHex(hashValue, expectedMd5);
					}
					if (success) {
						// The install task uses id 2, and its result comes back through onStatus.
						DataInstallTask task = new DataInstallTask(this, 2, 
								7, response[1], context);
						task.start();
						state = 33;
					} else {
						state = 3;
						if (local.exists()) 
			    		    local.delete();
					}
    			} else {
    				if (retryCount >= 5) {
    					state = 3;
    				} else {
    	    	        state = 42;
    				}
    			}
    		} else {
        	    state = 3;
    		}
    	}
	}

	@Override
	protected void onStatus(int action, int status) {
	    // Action 2 is the install task's result. Status 1 means success, which also removes queued
	    // entries matching 11, creating and loading the shared queue first if needed. The
	    // downloaded file is deleted either way.
	    if (action == 2) {
			if (status != 1) {
				state = 35;
			} else {
				state = 34;
				if (AppState.sharedQueue == null) {                      
                	AppState.sharedQueue = new NotificationCenter(
                			context.getApplicationContext());
                	AppState.sharedQueue.loadFromDisk();					
				}
				AppState.sharedQueue.removeMatching(11, 0, null);
			}
        	File f = new File(localPath);
        	if (f.exists()) {
        		f.delete();
        	}
		}
	}
	
	@Override
	protected boolean shouldFinish(int buttonId) {
		// State 30 means the uninstall prompt is showing. Confirming stores the current gram
		// version under key 60, deletes the installed file and reloads the core. Returning true
		// always closes the activity.
		if (state == 30) {
	    	File local = new File(AppState.sysFilePath + AppStrings.dataFileNames[13]);
	    	if (local.exists()) {
	    		int gramVersion = AppState.core.PlGetGramVersion();
	        	AppState.prefs.toBytes((short) 60, gramVersion);
	        	local.delete();
	        	synchronized (AppState.core) {
	        	    AppState.closeCore();
	        	    AppState.reloadCore(context);
	        	}
	        }			
		}
    	return true;
	}

	@Override
	protected void updateProgress(String ratio) {
		// A ratio of "-1" deletes the partial file and restarts the download from zero. Any other
		// value is a percentage for the base class.
		if ("-1".equals(ratio)) {
			File local = new File(localPath);
		    local.delete();
		    if (linkHandler != null) {
			    linkHandler.cancelRunnable(true);
		    }
		    baseProgress = 0;
			startDownload(downloadUrl, true);
		} else {
		    super.updateProgress(ratio);
		}
	}

	@Override
	protected void onFinishing() {
		super.onFinishing();
		// Only the update-check copy branch reports a result to the calling activity.
		if (state == 36) {
			if (copied) {
				((Activity) context).setResult(Activity.RESULT_OK);	
        	} else {
        		((Activity) context).setResult(Activity.RESULT_CANCELED);
        	}
		}
	}

	@Override
	public void run() {
		if (!active)
			return;
		switch (state) {
    	case 36:
    		copyBundledResource();
    		dismissProgress(true);
    		if (copied) {
    			buildAlert((byte) 51, texts[84], 0, 0, R.string.bt_confirm);
    		} else {
    			buildAlert((byte) 51, context.getString(R.string.ciku_biword) + 
    					context.getString(R.string.noti_install_fail), 0, 0, 
    					R.string.bt_confirm);
    		}
    		break;
    	// The retry keeps the progress already shown as its new base. startDownload gets quickly
    	// false, so no run() is posted to redraw state 32.
    	case 42:
    		retryCount++;
    		if (progressDialog != null) {
        	    baseProgress = progressDialog.getProgress();
    		}
    		startDownload(downloadUrl, false);
    		break;
    	case 34: 
    		dismissProgress(true);
    		state = 1;
            buildAlert((byte) 51, 
            		context.getString(R.string.noti_install_ok), 0, 0, 
            		R.string.bt_confirm);
    		break;
    	case 35: 
    		dismissProgress(true);
    		state = 1;
            buildAlert((byte) 51, 
            		context.getString(R.string.noti_install_fail), 0, 0, 
            		R.string.bt_confirm);
            break;
    	case 33: 
    		// Installing: switch to a spinner and hide Cancel while the install task runs.
    		if (progressDialog != null) {
				progressDialog.setMessage(context.getString(R.string.noti_installing));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
						.setVisibility(View.GONE);
			}
    		break;
    	case 32:	
    		// Replaces the link-request spinner with a 0–100 bar. progressInit makes buildProgress
    		// start the bar at baseProgress.
    		dismissProgress(true);
    		progressInit = true;
    		buildProgress((byte) 51, AppStrings.getText((byte) 21));
    		progressDialog.setProgress(progress);
    		break;
    	default: 
    		super.run();
    	}
	}

}
