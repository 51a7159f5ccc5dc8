// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.Entry (the library is not served):
// one value of a data set and the index of the x label it belongs to.
package com.github.mikephil.charting.data;

public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
