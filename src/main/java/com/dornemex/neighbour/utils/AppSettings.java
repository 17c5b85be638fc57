/*
 * Keeps all settings in one private preferences file, which HttpHelper and the tests also read and
 * write directly under their own keys. Each getter reads the file anew.
 */
package com.dornemex.neighbour.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings, read on every call; a value never stored reads as "". */
public class AppSettings {
	public static final String ACCESS_TOKEN = "access_token";
	public static final String DEVICE_CODE = "device_code";
	public static final String GESTURE_PASSWORD = "gesture_password";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getAccessToken(Context context) {
		return getPreferences(context).getString(ACCESS_TOKEN, "");
	}

	public static String getDeviceCode(Context context) {
		return getPreferences(context).getString(DEVICE_CODE, "");
	}

	/**
	 * An empty result means that no pattern is set; MainActivity checks this to choose set-up over
	 * the lock.
	 */
	public static String getGesturePassword(Context context) {
		return getPreferences(context).getString(GESTURE_PASSWORD, "");
	}

	public static void setGesturePassword(Context context, String gesturePassword) {
		// apply updates the in-memory copy at once and writes to disk later, so a read right after
		// this sees the new value.
		getPreferences(context).edit().putString(GESTURE_PASSWORD, gesturePassword).apply();
	}
}
