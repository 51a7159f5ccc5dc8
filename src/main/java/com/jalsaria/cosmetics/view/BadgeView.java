/*
 * A pill-shaped TextView badge: white 11sp centred text on a fixed-colour background with 18dp
 * rounded ends. A single digit shows as a circle, and longer text stretches sideways.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红底白字的未读数角标
 *
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#ff4666"));
		// A radius of half the 18dp size makes the ends fully round, and a minimum width equal to
		// the height keeps short text circular.
		background.setCornerRadius(size / 2f);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth(size);
		setMinHeight(size);
		setPadding(size / 4, 0, size / 4, 0);
	}
}
