// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.XLabels (the library is not served):
// how LineChart writes the x labels under the chart (colour, size in dp, typeface).
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

public class XLabels {

	/**
	 * Only BOTTOM exists in this stub; MPAndroidChart also has TOP and BOTH_SIDED.
	 */
	public enum XLabelPosition {
		BOTTOM
	}

	private XLabelPosition position = XLabelPosition.BOTTOM;
	private int textColor = Color.BLACK;
	private float textSize = 10f;
	private Typeface typeface;

	/**
	 * 只有BOTTOM：标签总在图下方。
	 */
	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}
}
