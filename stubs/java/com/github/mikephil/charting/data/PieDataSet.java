// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.PieDataSet (the library is not served):
// the slices' entries, their colours (used in turn) and the gap between slices in degrees.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet extends DataSet {

	private List<Integer> colors;
	private float sliceSpace;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/**
	 * 第index块的颜色，颜色不够时循环使用
	 */
	public int getColor(int index) {
		return colors == null || colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
	}
}
