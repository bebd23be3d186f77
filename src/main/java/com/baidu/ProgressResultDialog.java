/*
 * Shows a progress indicator and starts a ValidationTask bound to this dialog. The task reports
 * back through onStatus, which turns substate 1 into state 26 or 27. run then swaps the progress
 * for a confirm-only alert with text 60 or 61; other states go to the base run.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

/**
 * Return a result showing progress.
 */
public class ProgressResultDialog extends UpdateDialogBase {

	public ProgressResultDialog(Context context) {
		super(context);
		buildProgress( ( byte )51, AppStrings.getText( ( byte )21 ) );
		task = new ValidationTask( this, (byte) 1, context ,true);
		task.start();//start the result thread
	}

	@Override
	protected void onStatus(int subState, int progress) {
		// Only substate 1 is handled: a positive progress means 26, while zero or negative means
		// 27.
		if (subState == 1) {
			if (progress > 0) {
				state = 26;
			} else {
				state = 27;
			}
		}
	}

	@Override
	public void run() {
		if (active) {
			// result information's tip box
			switch (state) {
			case 26:
				dismissProgress(true);
				state = 1;
				buildAlert( ( byte )51, texts[60], 0, 0, R.string.bt_confirm);
				break;
			case 27:
				dismissProgress(true);
				state = 1;
				buildAlert( (byte) 51, texts[61], 0, 0, R.string.bt_confirm);
				break;
			default:
				super.run();
			}
		}
	}

}
