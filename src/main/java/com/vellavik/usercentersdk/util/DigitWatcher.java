/*
 * Strips every non-digit character from a text field's content after each edit.
 */
package com.vellavik.usercentersdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a phone-number field digits only.
 */
public class DigitWatcher implements TextWatcher {

	private final EditText mEditText;

	public DigitWatcher(EditText editText) {
		mEditText = editText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// The loop walks from the end, so deleting one character never shifts the positions it has
		// yet to check. For example, "1a2b" deletes index 3, then index 1, leaving "12".
		for (int i = s.length() - 1; i >= 0; i--) {
			if (!Character.isDigit(s.charAt(i))) {
				s.delete(i, i + 1);
			}
		}
	}
}
