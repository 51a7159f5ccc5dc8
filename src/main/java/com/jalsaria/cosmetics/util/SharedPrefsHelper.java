/*
 * Shared wrapper over the "_share" preferences file whose string, boolean and remove writes each
 * commit immediately. Every getInstance call rebinds the static preferences and editor from the
 * given Context, so getInstance must run before any other method is used.
 */
package com.jalsaria.cosmetics.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
	private static SharedPreferences.Editor prefsEditor;
	private static SharedPreferences sharedPrefs;
	private static SharedPrefsHelper instance = new SharedPrefsHelper();

	public static SharedPrefsHelper getInstance(Context context) {

		sharedPrefs = context.getSharedPreferences("_share", Context.MODE_PRIVATE);
		prefsEditor = sharedPrefs.edit();

		return instance != null ? instance : new SharedPrefsHelper();
	}

	public void putString(String key, String value) {
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	public void putBoolean(String key, boolean value) {
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

	public String getString(String key) {
		// The contains check makes an absent key return null.
		boolean isContains = sharedPrefs.contains(key);
		String result = null;
		if (isContains) {
			result = sharedPrefs.getString(key, null);
		}
		return result;
	}

	public boolean getBoolean(String key) {
		// An absent key returns false, which looks the same as a stored false.
		boolean isContains = sharedPrefs.contains(key);
		boolean result = false;
		if (isContains) {
			result = sharedPrefs.getBoolean(key, false);
		}
		return result;
	}

	public void remove(String key) {
		prefsEditor.remove(key).commit();
	}
}
