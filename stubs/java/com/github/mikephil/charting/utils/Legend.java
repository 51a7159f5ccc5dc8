// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.Legend (the library is not served):
// a chart's legend settings. The app turns legends off (setDrawLegend(false)), so this stand-in keeps the
// settings and draws no legend.
package com.github.mikephil.charting.utils;

public class Legend {

	/**
	 * Only CIRCLE is defined here; MPAndroidChart also offers SQUARE and LINE.
	 */
	public enum LegendForm {
		CIRCLE
	}

	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	private LegendForm form;
	private LegendPosition position;
	private float xEntrySpace;
	private float yEntrySpace;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public void setXEntrySpace(float xEntrySpace) {
		this.xEntrySpace = xEntrySpace;
	}

	public void setYEntrySpace(float yEntrySpace) {
		this.yEntrySpace = yEntrySpace;
	}
}
