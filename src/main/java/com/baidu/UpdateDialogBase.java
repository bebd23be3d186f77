/*
 * Base for the update and install flows: it shows alert and progress dialogs and turns background
 * callbacks into UI work. Network replies arrive in toUI and task results in onTaskResult, and
 * both let the subclass update state through handleResult or onStatus. Both then post this
 * Runnable to handler, so run() builds the dialog that matches state. Clicks and dismissals end in
 * finish(), which closes the hosting ImeUpdateActivity. clean() cancels work, closes the dialogs
 * and clears active and handler, after which posted runs do nothing.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

import java.net.URLDecoder;

public abstract class UpdateDialogBase implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, 
		INetListener, TaskQueue, Runnable {
    protected AlertDialog alertDialog;
    protected boolean active;
    protected Context context;
    protected Handler handler;
    protected ProgressDialog progressDialog;
    protected AbsLinkHandler linkHandler;
    protected String message;
    protected String title;
    protected BackgroundTask task;
    /**
     * Step code read by run(). The base handles 0, 1, 3, 5 and 6, and subclasses add their own.
     */
    protected byte state;
    protected boolean showCancelButton = true;
    /**
     * Set before buildProgress to turn the dialog into a 0–100 bar starting at baseProgress. It is
     * cleared once used.
     */
    protected boolean progressInit;
    protected int progress;
    /**
     * Percentage already reached when a download resumes. updateProgress scales the rest of the
     * download into the remaining range.
     */
    protected int baseProgress;
	/**
	 * Strings read from the installer resource. buildAlert and buildProgress index into it for
	 * titles.
	 */
	protected String[] texts;

    public UpdateDialogBase(Context ctx) {
        context = ctx;
		texts = SysFileManager.read(ctx, "installer");
        handler = new Handler();
        active = true;
    }
    
    // Maps a value below 16 to its lowercase hex digit.
    private static char toHexChar(byte b) {
		if (b < 10)
			return (char) (b + '0');
		else
			return (char) (b +  'a' - 10);
	}
	
	/**
	 * Turns each byte into one character with toHexChar, so 32 bytes give a 32-character string,
	 * then compares that string exactly with hexString. A null hexString never matches.
	 */
	public static boolean matchesHex(byte[] hashValue, String hexString) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < hashValue.length; i++) {
			builder.append(toHexChar(hashValue[i]));
		}
		return builder.toString().equals(hexString);
	}

	@Override
	public void onTaskResult(int command, int code) {
		// Lets the subclass record the task result, then posts run() to the handler, which was
		// created on the thread that built this object.
		onStatus(command, code);
		if (handler != null) {
		    handler.post(this);
		}
	}
	
    protected boolean shouldFinish(int actionCode) {
		return true;
	}

	protected void onStatus(int command, int code) { 
	}

	/**
	 * With visible true, only a dialog that is showing gets closed; with false, any existing
	 * dialog does. The dismiss listener is removed first so that closing from code does not reach
	 * onDismiss and finish the activity.
	 */
	protected void dismissProgress(boolean visible) {
		if (progressDialog != null && (!visible || progressDialog.isShowing())) {
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	protected void exitOnCancel() {
		finish();
	}

	protected void handleResult(int command, String[] response) {
	}
	
	/**
	 * A button id of 0 leaves that button out. The dialog cannot be cancelled, so it closes only
	 * through a button, which reports to onClick.
	 */
	protected final void showAlert(String topMessage, String mainMessage, View body,
	    int positiveButton, int negativeButton, int neutralButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(topMessage);
        if (body == null) {
        	builder.setMessage(mainMessage);
        	builder.setIcon(R.drawable.noti);
        } else {
        	builder.setView(body);
        	builder.setIcon(R.drawable.noti);
        }
        builder.setCancelable(false);
        if (positiveButton != 0) {
        	builder.setPositiveButton(positiveButton,  this);
        } 
        if (negativeButton != 0) {
        	builder.setNegativeButton(negativeButton, this);
        } 
        if (neutralButton != 0) {
        	builder.setNeutralButton(neutralButton,  this);
        } 
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(this);
        alertDialog.show();
    }
	
    protected void updateProgress(String ratio) {
    	float aRatio = Float.parseFloat(ratio);
    	// ratio is a percentage of the current download, mapped onto the range left after
    	// baseProgress. With base 40 and ratio 50: 40 + 60*50/100 = 70, then clamped to 0..100.
    	int pValue = (int) (((100 - baseProgress) *  aRatio) / 100.0f);
    	pValue += baseProgress;
		if (pValue > 100)
			pValue = 100;
		if (pValue < 0)
			pValue = 0;
		progressDialog.setProgress(pValue);
	}

	/**
	 * Returns the input unchanged if it cannot be decoded.
	 */
	protected final String decodeUrl(String encodedUrl) {
		try {
			return URLDecoder.decode(encodedUrl, "UTF-8");
		} catch (Exception e) {
			return encodedUrl;
		}
    }

	protected final void buildAlert(byte indexInResourceFile, String mainMessage,
		    int positiveButton, int negativeButton, int neutralButton) {
        showAlert(texts[indexInResourceFile], mainMessage, null, positiveButton, 
        		negativeButton, neutralButton);
    }
    
	protected final void buildProgress(byte indexInResourceFile, String mainMessage) {
    	buildProgress(texts[indexInResourceFile], mainMessage);
    }
	
	protected final void buildProgress(String topMessage, String mainMessage) {
		boolean isNewDialog;
		// A dialog that is still showing is reused and only its title and message change, so the
		// cancel button and listeners are set once.
		if ((progressDialog == null) || (!progressDialog.isShowing())) {
			isNewDialog = true;
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			if (showCancelButton) {
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
						context.getString(R.string.bt_cancel), this);
			}
    		progressDialog.setIcon(R.drawable.noti);
			progressDialog.setOnDismissListener(this);
		} else {
			isNewDialog = false;
		}
		progressDialog.setTitle(topMessage);
		progressDialog.setMessage(mainMessage);
		if (progressInit) {
			progressInit = false;
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setIndeterminate(false);
			progress = baseProgress;			
			progress += 0;
			if (progress > 100) {
				progress = 100;
			}
			progressDialog.setProgress(progress);
		} 
		
		if (isNewDialog) {
			progressDialog.show();
		}
	}

	/**
	 * Saves preferences, cancels any task and network request, and closes both dialogs without
	 * finishing. It then clears active and handler so later posts and run() calls do nothing.
	 */
	public void clean() {
		AppState.prefs.save(true);
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (linkHandler != null) {
			linkHandler.cancelRunnable(true);
			linkHandler = null;
		}
		dismissAlert();
		dismissProgress(false);
		active = false;
	    handler = null;
	    texts = null;
	}
	
	protected void finish() {
		// Only an ImeUpdateActivity that is not already finishing gets closed. onFinishing runs
		// first so subclasses can set the activity result.
		if (context instanceof ImeUpdateActivity) {
			ImeUpdateActivity ime = (ImeUpdateActivity) context;
			if (!ime.isFinishing()) {
				onFinishing();
				ime.finish();
			}
		}
	}

	protected void dismissAlert() {
		if (alertDialog != null) {
			alertDialog.setOnDismissListener(null);
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	protected void onFinishing() {
	}

    protected void onCancelAction() {
	}

	@Override
	public void onClick(DialogInterface dialog, int btnId) {
		// Cancel on a showing progress dialog stops the flow. In state 1 any button closes. The
		// positive button asks shouldFinish, which may keep the activity and close only the alert.
		// Any other button runs onCancelAction and then closes.
		if (progressDialog != null && progressDialog.isShowing() && 
				btnId == DialogInterface.BUTTON_NEGATIVE) {
			active = false;
			exitOnCancel();
		} else if (state == 1)
			finish();
		else if (btnId == DialogInterface.BUTTON_POSITIVE) {
			if (shouldFinish(btnId))
				finish();
			else 
				dismissAlert();
		} else { 
			onCancelAction();
			finish();
		}
	}

	@Override
	public void onDismiss(DialogInterface settingDialog) {
		// Any dismissal that reaches here closes the activity; dismissals from code remove this
		// listener first.
		finish();
	}

	@Override
	public void run() {
		if (!active)
			return;
		
		switch (state) {
		case 0: 
		    buildAlert((byte) 51, message, 0, 0, R.string.bt_confirm);
		    break;
        case 5:
        	dismissProgress(true);
        	state = 1;
        	buildAlert((byte) 51, texts[16], 0, 0, R.string.bt_confirm);
		    break;
        case 6:
        	dismissProgress(true);
        	state = 1;
        	buildAlert((byte) 51, texts[58], 0, 0, R.string.bt_confirm);
		    break;
		case 1:
			dismissProgress(true);
			buildAlert((byte) 51, texts[57], 0, 0, R.string.bt_confirm);
			break;
		case 3:
			dismissProgress(true);
			buildAlert((byte) 51, texts[30], 0, 0, R.string.bt_confirm);
			break;
		}
	}

	@Override
	public void toUI(int commandId, String[] response) {
	    // A null or empty reply forces state 1, whose run() shows texts[57]. Command 40 carries a
	    // progress ratio and updates the bar without posting run(). Any other command goes to
	    // handleResult.
	    boolean isfailure = (response == null || response.length == 0);
		if (isfailure)
			state = 1;
		else if (commandId == 40) {
		    String ratio = response[0];
			updateProgress(ratio);
			return;
		} else {
			handleResult(commandId, response);
		}
		if (handler != null) {
			handler.post(this);
		}
	}
	
	
	
}
