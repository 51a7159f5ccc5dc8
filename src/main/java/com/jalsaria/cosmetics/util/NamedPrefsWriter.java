/*
 * Wraps one private named preferences file and keeps a single editor, so several putLong calls are
 * buffered and saved together only when commit() runs. getLong reads stored values, so it does not
 * see puts that have not been committed.
 */
package com.jalsaria.cosmetics.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NamedPrefsWriter {
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	public NamedPrefsWriter(Context ctx, String prefsName) {
		sharedPrefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefsEditor = sharedPrefs.edit();
	}

	public void putLong(String key, long val) {
		prefsEditor.putLong(key, val);
	}

	public long getLong(String key, long defVal) {
		return sharedPrefs.getLong(key, defVal);
	}

	public void commit() {
		prefsEditor.commit();
	}
}
