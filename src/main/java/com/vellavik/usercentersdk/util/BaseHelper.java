package com.vellavik.usercentersdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Preferences of the user centre (one file for every context) and the progress dialog.
 */
public class BaseHelper {

	/**
	 * One file for every context, so all callers share the same keys.
	 */
	private static final String PREFERENCES = "kz_sdk_preferences";

	/** The stored value, or null when the key was never set. */
	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setPreference(Context context, String key, String value) {
		// commit writes before returning, so a read right after sees the value.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
	}
}
