/*
 * Forwards every view-change event to the preference's click handling and ignores idle events.
 */
package com.baidu.input.pref;

import com.baidu.input_epd.ViewChangeListener;

class PrefClickListener implements ViewChangeListener {
	final AbsCustPref pref;

	PrefClickListener(AbsCustPref pref) {
		this.pref = pref;
	}

	@Override
	public void onViewChanged(byte viewID) {
		pref.handleClick();
	}
	
	@Override
	public void onViewIdle(byte viewID) {
		
	}
}
