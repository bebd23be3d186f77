/*
 * Forwards every change of the system primary clip to QuickInputView, passing the context given at
 * construction.
 */
package com.baidu.input.ime.front;

import android.content.ClipboardManager;
import android.content.Context;

final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
	final Context context;
	
	ClipboardChangeListener(Context c) {
		context = c;
	}
	
	@Override
	public void onPrimaryClipChanged() {
		QuickInputView.markClipChanged(context);
	}

}
