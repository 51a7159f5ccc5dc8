// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.LineDataSet (the library is not served):
// a line's entries and how LineChart draws it (colour, width and dashes of the line, colour and size of the
// points, sizes in dp). Fill colour and alpha are kept for a filled line, which nothing turns on.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.List;

public class LineDataSet extends DataSet {

	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private float[] dash;
	private int fillAlpha = 85;
	private int fillColor = Color.rgb(140, 234, 255);

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * 虚线：线段长、间隔长、起始相位（dp）。
	 */
	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		dash = new float[] { lineLength, spaceLength, phase };
	}

	/**
	 * @return 按density换成像素的虚线效果，未设置时为null
	 */
	public DashPathEffect getDashPathEffect(float density) {
		return dash == null ? null : new DashPathEffect(new float[] { dash[0] * density, dash[1] * density }, dash[2] * density);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float circleSize) {
		this.circleSize = circleSize;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setFillAlpha(int fillAlpha) {
		this.fillAlpha = fillAlpha;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
}
