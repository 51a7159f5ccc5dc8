package com.jalsaria.cosmetics.util;

import android.app.Activity;
import android.view.View;

/**
 * A class to find view by id
 * 
 */
public class ViewFinder {
	/**
	 * Find view by id in a given parent view
	 */
	@SuppressWarnings("unchecked")
	public static <E extends View> E findView(View parent, int resId) {
		return (E) parent.findViewById(resId);
	}

	/**
	 * Find view by id in an {@link Activity} instance
	 */
	@SuppressWarnings("unchecked")
	public static <E extends View> E findView(Activity activity, int resId) {
		return (E) activity.findViewById(resId);
	}
}
