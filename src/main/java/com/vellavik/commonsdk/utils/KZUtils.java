package com.vellavik.commonsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.vellavik.commonsdk.platform.KZUser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the common SDK: assets/config.xml and the manifest's meta-data.
 */
public class KZUtils {
	/**
	 * Null until setLoginedUser runs. This private field has no other writer.
	 */
	private static KZUser sLoginedUser;

	/** Reads config.xml: one element per key under the root element, its text the value. */
	public static Map<String, String> getConfigInfo(InputStream in) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Depth 2 takes only the direct children of the root. A repeated key keeps its
				// last value. nextText throws when an element holds child elements, so values must
				// be plain text.
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					config.put(parser.getName(), parser.nextText().trim());
				}
			}
		} finally {
			// The stream is closed even when parsing throws, so the caller must not reuse it.
			in.close();
		}
		return config;
	}

	/** The application's meta-data value for key as a string; "" when it is absent. */
	public static String getManifestMeta(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the application declares no meta-data at all.
			Object value = meta == null ? null : meta.get(key);
			// String.valueOf gives numeric meta-data, such as an integer ChannelID, as its decimal
			// text.
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The channel id: meta-data ChannelID. */
	public static String getChannel(Context context) {
		return getManifestMeta(context, "ChannelID");
	}

	/** The product (game) code: meta-data GameID. */
	public static String getProductCode(Context context) {
		return getManifestMeta(context, "GameID");
	}

	/** The channel's label: meta-data KZGAME_CHANNEL_CODE, the code payment posts as the channel. */
	public static String getChannelLabel(Context context) {
		return getManifestMeta(context, "KZGAME_CHANNEL_CODE");
	}

	/** Remembers the user of the last login. */
	public static void setLoginedUser(KZUser user) {
		sLoginedUser = user;
	}
}
