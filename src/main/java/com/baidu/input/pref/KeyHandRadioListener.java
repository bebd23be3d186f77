/*
 * Maps a tapped chooser box to mode 0, 1 or 2, with any other id counting as 2, then has
 * DataResetHelper check only that box and record the mode.
 */
package com.baidu.input.pref;

import android.view.View;

import com.baidu.input_epd.R;

final class KeyHandRadioListener implements View.OnClickListener {
	public void onClick(View v) {
		int mode;
		switch(v.getId()) {
		case R.id.half_radio:
			mode = 0;
			break;
		case R.id.full_radio:
			mode = 1;
			break;
		default:
			mode = 2;
		}
		DataResetHelper.updateRadios(mode, true);
	}
}
