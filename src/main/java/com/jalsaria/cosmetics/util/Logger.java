/*
 * Thin wrappers that pass the tag and message straight to android.util.Log at debug, info, error
 * or verbose level.
 */
package com.jalsaria.cosmetics.util;

import android.util.Log;

public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
