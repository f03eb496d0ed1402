/*
 * Static helpers for the user centre. They read device facts (orientation, storage, network,
 * screen size, ids, build info), check strings for Chinese or email form, and pass manifest
 * meta-data and config.xml reading on to KZUtils.
 */
package com.vellavik.usercentersdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.vellavik.commonsdk.utils.KZUtils;

import java.io.InputStream;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 用户中心工具类: device, network, screen and manifest helpers.
 */
public class PublicToolUtil {

	/**
	 * It matches a single character in that Unicode range, so isChinese needs only one such
	 * character anywhere in the string.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/** The ActivityInfo SCREEN_ORIENTATION value of the current orientation: portrait or landscape. */
	public static int getScreenOritation(Context context) {
		// Any orientation other than portrait, including undefined or square, is reported as
		// landscape.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when the service is missing or there is no active network, as well as when that
		// network is not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getPhoneNumber(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	/** The application's meta-data value as a string; "" when absent. */
	public static String getMeteDataByKey(Context context, String key) {
		return KZUtils.getManifestMeta(context, key);
	}

	/**
	 * Returns nothing; it stores the display's pixel width and height in the UserInforApplication
	 * instance for other code to read.
	 */
	public static void getDeviceScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);
	}

	/** Seconds since the epoch: last_login_time is read back with Cursor.getInt. */
	public static long getNowTime() {
		// Integer division drops the milliseconds: 12,345 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}

	/** The device id (ANDROID_ID); null when the device has none. */
	public static String getSID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemType() {
		return "android";
	}

	public static String getOtherInfo() {
		return Build.MANUFACTURER;
	}

	/**
	 * find succeeds on any match, so "abc中" is true, while "abc" and "" are false.
	 */
	public static boolean isChinese(String s) {
		return CHINESE.matcher(s).find();
	}

	/**
	 * matches must cover the whole string, so text around an address makes it fail.
	 */
	public static boolean isEmail(String s) {
		return Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/**
	 * KZUtils closes the stream even when parsing fails.
	 */
	public static Map<String, String> getConfigInfo(InputStream in) throws Exception {
		return KZUtils.getConfigInfo(in);
	}
}
