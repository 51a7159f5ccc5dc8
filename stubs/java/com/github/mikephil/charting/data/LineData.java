// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.LineData (the library is not served):
// the x labels and the lines of a LineChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

	private final List<String> xVals;
	private final List<LineDataSet> dataSets;

	/**
	 * Nothing checks that each set has no more entries than there are x labels; MPAndroidChart's
	 * chart data rejects that with an exception.
	 */
	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}
}
