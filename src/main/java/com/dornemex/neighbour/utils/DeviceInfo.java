/*
 * Supplies device and app details from Build and the package manager; the context is used only for
 * the app version.
 */
package com.dornemex.neighbour.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** What the app tells its server about the device it runs on. */
public class DeviceInfo {
	public static String getSystemType(Context context) {
		return "android";
	}

	public static String getModel(Context context) {
		return Build.MODEL;
	}

	public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
		// Returns versionName of this app's own package; NameNotFoundException reaches the caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static String getSystemVersion(Context context) {
		return Build.VERSION.RELEASE;
	}
}
