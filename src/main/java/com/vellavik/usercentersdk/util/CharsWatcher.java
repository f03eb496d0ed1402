/*
 * Caps a text field's content at MAX characters by trimming any excess after each edit, such as a
 * paste.
 */
package com.vellavik.usercentersdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入字符最大长度: cuts the field's text to MAX characters.
 */
public class CharsWatcher implements TextWatcher {

	private static final int MAX = 50;
	private final EditText mEditText;

	public CharsWatcher(EditText editText) {
		mEditText = editText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// For example, pasting text that makes 53 characters deletes positions 50 through 52 and
		// keeps the first 50. Text of 50 or fewer is left as is.
		if (s.length() > MAX) {
			s.delete(MAX, s.length());
		}
	}
}
