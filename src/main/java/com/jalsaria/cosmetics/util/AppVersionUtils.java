/*
 * Reads the installed package's versionCode; any lookup failure is thrown to the caller.
 */
package com.jalsaria.cosmetics.util;

import android.content.Context;

public class AppVersionUtils {
	public static int getVersionCode(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
