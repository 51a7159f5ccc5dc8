// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.DataSet (the library is not served):
// the entries of one line or pie; the label would name it in a legend, which this stand-in does not draw.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet {

	private final List<Entry> yVals;

	public DataSet(List<Entry> yVals, String label) {
		// The label argument is ignored and no min, max or sum is computed, unlike
		// MPAndroidChart's DataSet.
		this.yVals = yVals;
	}

	public List<Entry> getYVals() {
		return yVals;
	}
}
