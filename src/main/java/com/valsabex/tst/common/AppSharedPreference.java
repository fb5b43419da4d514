/*
 * Keeps all app settings in one private preferences file, read and written through static helpers
 * that each take a Context. Every write goes through commit, so each put or clear is saved before
 * it returns, and clearAppPrefs wipes the whole file.
 */
package com.valsabex.tst.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file for the whole app: flags, the stored user, branding, risk matrix
 * and group data. clearAppPrefs empties all of it, which is what logout relies on.
 */
public class AppSharedPreference {

	private static final String PREFS_NAME = "TstAppPreferences";

	private static SharedPreferences getPrefs(Context context) {
		// The application context is preferred, so any Context gives the same file; the passed
		// context is the fallback when it has none.
		Context appContext = context.getApplicationContext();
		if (appContext == null)
			appContext = context;
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and returns only after the write, so a read straight after
		// sees the new value.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getData(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	/**
	 * A null value removes the key, so getData then returns its default.
	 */
	public static void putData(Context context, String key, String value) {
		if (value == null)
			getPrefs(context).edit().remove(key).commit();
		else
			getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Removes every key of the file. Callers put back what must survive afterwards.
	 */
	public static void clearAppPrefs(Context context) {
		// clear removes every key in one edit, so putData calls made after it are the only ones
		// that survive.
		getPrefs(context).edit().clear().commit();
	}
}
