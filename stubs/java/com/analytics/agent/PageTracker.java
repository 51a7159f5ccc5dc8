// Stand-in for the analytics agent com.analytics.agent.PageTracker (page and event statistics; the service
// cannot be had here): it sends nothing and only logs what would be counted.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class PageTracker {

	private static final String TAG = "PageTracker";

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
