// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.MarkerView (the library is not served):
// the view a chart draws at the selected entry: the given layout, filled by the subclass in refreshContent,
// drawn with its top-left corner at the entry's point moved by the offsets.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	private float xOffset;
	private float yOffset;

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		measureAndLayout();
	}

	public void setOffsets(float x, float y) {
		xOffset = x;
		yOffset = y;
	}

	public abstract void refreshContent(Entry e, int dataSetIndex);

	private void measureAndLayout() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * 在点(x, y)加上偏移处画出（先由refreshContent填好内容）。
	 */
	public void draw(Canvas canvas, float x, float y) {
		measureAndLayout();
		canvas.save();
		canvas.translate(x + xOffset, y + yOffset);
		draw(canvas);
		canvas.restore();
	}
}
