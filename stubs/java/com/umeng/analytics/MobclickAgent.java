// Stand-in for Umeng's analytics agent, com.umeng.analytics.MobclickAgent (page and event statistics). Maven
// Central serves it (com.umeng.sdk:analytics:7.5.3 with com.umeng.sdk:common:1.5.3), but its classes carry no
// stack map frames, so a JVM (here, under Robolectric) refuses them with a VerifyError unless bytecode
// verification is switched off. This one sends nothing and only logs what would be counted.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Keeps no start time, so no page duration is measured up to onPageEnd as Umeng's agent does.
	 */
	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}
}
