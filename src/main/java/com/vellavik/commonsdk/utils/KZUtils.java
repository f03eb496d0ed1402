package com.vellavik.commonsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the common SDK: assets/config.xml and the manifest's meta-data.
 */
public class KZUtils {

	/** Reads config.xml: one element per key under the root element, its text the value. */
	public static Map<String, String> getConfigInfo(InputStream in) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					config.put(parser.getName(), parser.nextText().trim());
				}
			}
		} finally {
			in.close();
		}
		return config;
	}

	/** The application's meta-data value for key as a string; "" when it is absent. */
	public static String getManifestMeta(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
