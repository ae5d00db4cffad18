/*
 * Reads the app's own package version and named string resources through the given Context, and
 * turns each lookup failure into a fallback value: an empty version name, version code -1, a null
 * string or the caller's default boolean.
 */
package com.dortefen.crm.qudao.logic.mx.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

	public static String getVersionName(Context context) {
		String result = "";
		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.getStackTrace();
		}
		return result;
	}

	public static String getStringResource(Context context, String key) {
		String value = null;
		// getIdentifier returns 0 when no string resource has this name, so the id>0 test is what
		// makes a missing key yield null.
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (id>0) {
			value = context.getResources().getString(id);
		}
		return value;
	}

	public static boolean getBooleanResource(Context context, String key, boolean defaultValue) {
		boolean result = defaultValue;
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (id > 0) {
			// The value comes from a string resource, not a bool one; parseBoolean gives true only
			// for "true" in any letter case, so "yes" or "1" read as false.
			result = Boolean.parseBoolean(context.getResources().getString(id));
		}
		return result;
	}

	public static int getVersionCode(Context context) {
		int result = -1;
		try {
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.getStackTrace();
		}
		return result;
	}

	/**
	 * Return the boolean resource. If it does not exist, return false.
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBooleanResourceOrFalse(Context context, String key) {
		return getBooleanResource(context, key, false);
	}
}
