/*
 * Only afterTextChanged acts: it cuts every character past the allowed number of digits after the
 * first dot. The constructor does not store editText or attach itself to it.
 */
package com.melvetia.fiiapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps at most the given number of decimals in the field. */
final class DecimalTextWatcher implements TextWatcher {

	DecimalTextWatcher(TargetSettingsActivity activity, EditText editText, int decimals) {
		this.activity = activity;
		this.decimals = decimals;
	}

	final TargetSettingsActivity activity;
	private final int decimals;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int dot = s.toString().indexOf('.');
		// With decimals 2, "12.345" has length 6 and its dot at 2, so 6-2-1 = 3 > 2 and characters
		// 5 onward are deleted, leaving "12.34". The delete fires this method again, and that pass
		// finds nothing to cut.
		if (dot >= 0 && s.length() - dot - 1 > decimals) {
			s.delete(dot + decimals + 1, s.length());
		}
	}
}
