package com.vellavik.usercentersdk.util;

import android.content.Context;

public class Utils {

	/** The device id posted as userMAC; "" when the device has none. */
	public static String id(Context context) {
		String sid = PublicToolUtil.getSID(context);
		// Maps a null id to "" so the posted field is never null.
		return sid == null ? "" : sid;
	}
}
