/*
 * Runs LinkHandlerThread's UI work on the looper given at construction, which is the main looper.
 * Message 1 shows the enable dialog, 2 reloads the keyboard page when a keyboard is loaded, 3
 * shows the install dialog, and any other code is ignored.
 */
package com.baidu;

import android.os.Looper;
import android.os.Message;

import com.baidu.input.pub.AppState;

class HwDialogHandler extends android.os.Handler {
	final LinkHandlerThread owner;

	HwDialogHandler(LinkHandlerThread fileIntentHandler, Looper main) {
		super(main);
		owner = fileIntentHandler;
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.showEnableDialog();
			break;
		case 2:
			// reload the keyboard of the input view
	         if (AppState.imeService.keyboardView.keyboard != null) {
	             AppState.imeService.keyboardView.loadPageForState();
	        }
			break;
		case 3:
			owner.showInstallDialog();
			break;
		default:
			break;
		}
	}
}
