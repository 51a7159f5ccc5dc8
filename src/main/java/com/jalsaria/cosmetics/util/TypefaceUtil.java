/*
 * Walks a view tree depth-first and gives every TextView it finds, including subclasses such as
 * Button and EditText, the typeface held in UIApplication.typeface.
 */
package com.jalsaria.cosmetics.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetics.UIApplication;

public class TypefaceUtil {

	/**
	 * 把 UIApplication.typeface 设给 root 下所有的 TextView（含 Button、EditText）。
	 * activity 是 root 所在的界面，字体只取自 UIApplication。
	 */
	public static void applyTypeface(ViewGroup root, Activity activity) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(UIApplication.typeface);
			} else if (child instanceof ViewGroup) {
				// The activity argument is only passed down the recursion and never affects the
				// result.
				applyTypeface((ViewGroup) child, activity);
			}
		}
	}
}
