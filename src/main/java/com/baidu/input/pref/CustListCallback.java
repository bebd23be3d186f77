/*
 * Listener that, on a view change, writes the value captured at construction into the given
 * ListPreference and then has the owning preference refresh its summary; idle events do nothing.
 */
package com.baidu.input.pref;

import android.preference.ListPreference;

import com.baidu.input_epd.ViewChangeListener;

class CustListCallback implements ViewChangeListener {
final ListPreference listPreference;
final CustListPref pref;
final String selectedValue;
	CustListCallback(CustListPref pref, ListPreference listPreference, String selectedValue) {
		this.pref = pref;
		this.listPreference = listPreference;
		this.selectedValue = selectedValue;
	}
	public void onViewChanged(final byte action) {
		listPreference.setValue(selectedValue);
		pref.updateSummary();
	}
	public void onViewIdle(final byte action) {}
}
