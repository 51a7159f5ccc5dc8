// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.BarLineChartBase (the library is not
// served): the base of charts with axes; here only LineChart, which does the drawing, and the sides a border
// can be drawn on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BarLineChartBase extends Chart {

	public enum BorderPosition {
		/**
		 * Only BOTTOM here; the library's enum also has LEFT, RIGHT and TOP.
		 */
		BOTTOM
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
