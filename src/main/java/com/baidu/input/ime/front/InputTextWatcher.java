package com.baidu.input.ime.front;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing moves the caret away from the paste hint, so the hint popup is closed on every change.
 */
class InputTextWatcher implements TextWatcher {
	final QuickInputView parent;

	InputTextWatcher(QuickInputView view) {
		parent = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs after every change to the text, whether typed or set in code.
		parent.dismissPopup();
	}
}
