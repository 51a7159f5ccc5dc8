/*
 * Converts density-independent and scaled units to pixels using the current display metrics. It
 * also places a left compound drawable with spacing given in dip.
 */
package com.jalsaria.cosmetics.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class DensityUtils {

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before truncation rounds to nearest for positive input. Example: 10 dip at
		// density 1.5 gives 15.5, which becomes 15; at density 2.75 it gives 28.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		// Uses scaledDensity, so the result follows the user's font size setting as well as screen
		// density.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 在 textView 左边放图片 drawableId，图文间距 paddingDip
	 */
	public static void setLeftDrawable(Context context, TextView textView, int drawableId, int paddingDip) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		// setCompoundDrawables draws with the bounds already set on the drawable, so intrinsic
		// bounds must be set first or nothing shows.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Replaces any top, right or bottom drawables with none.
		textView.setCompoundDrawables(drawable, null, null, null);
		textView.setCompoundDrawablePadding(dipToPx(context, paddingDip));
	}
}
