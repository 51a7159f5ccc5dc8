// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.LineChart (the library is not served):
// draws its LineData: x labels under the chart, y labels and grid lines when turned on, the border sides
// given, each data set as a line through its points (drawn up to phaseX) with a circle at every point and
// optionally its value. A tap selects the nearest x index: an indicator line and the MarkerView are drawn
// there. A pinch zooms along x, a drag then pans. Sizes given in dp.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;

public class LineChart extends BarLineChartBase {

	private static final int Y_LABEL_COUNT = 5;

	private LineData data;
	private final XLabels xLabels = new XLabels();
	private String unit = "";
	private boolean drawUnitsInChart;
	private boolean startAtZero = true;
	private boolean drawXLabels = true;
	private boolean drawYLabels = true;
	private boolean drawHorizontalGrid = true;
	private boolean drawVerticalGrid = true;
	private boolean drawBorder = true;
	private BorderPosition[] borderPositions = { BorderPosition.BOTTOM };
	private String noDataTextDescription;
	private boolean highlightEnabled = true;
	private boolean highlightIndicatorEnabled = true;
	private boolean touchEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	private float offsetLeft = 12f;
	private float offsetTop = 12f;
	private float offsetRight = 12f;
	private float offsetBottom = 12f;
	private MarkerView markerView;
	private Highlight highlight;

	/** x方向的缩放倍数和平移像素 */
	private float scaleX = 1f;
	private float transX;
	private float left, top, right, bottom;
	private float downX, lastX;
	private boolean moved;
	private final ScaleGestureDetector scaleDetector;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newScale = Math.max(1f, Math.min(scaleX * factor, Math.max(1, xCount())));
				factor = newScale / scaleX;
				scaleX = newScale;
				float focus = detector.getFocusX() - left;
				setTransX(focus - (focus - transX) * factor);
				return true;
			}
		});
	}

	public void setData(LineData data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setDrawUnitsInChart(boolean drawUnitsInChart) {
		this.drawUnitsInChart = drawUnitsInChart;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setDrawXLabels(boolean drawXLabels) {
		this.drawXLabels = drawXLabels;
	}

	public void setDrawYLabels(boolean drawYLabels) {
		this.drawYLabels = drawYLabels;
	}

	public void setDrawHorizontalGrid(boolean drawHorizontalGrid) {
		this.drawHorizontalGrid = drawHorizontalGrid;
	}

	public void setDrawVerticalGrid(boolean drawVerticalGrid) {
		this.drawVerticalGrid = drawVerticalGrid;
	}

	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	public void setBorderPositions(BorderPosition[] borderPositions) {
		this.borderPositions = borderPositions;
	}

	/**
	 * 没有数据时居中显示的文字。
	 */
	public void setNoDataTextDescription(String noDataTextDescription) {
		this.noDataTextDescription = noDataTextDescription;
	}

	public void setHighlightEnabled(boolean highlightEnabled) {
		this.highlightEnabled = highlightEnabled;
	}

	/**
	 * 是否在选中处画竖线。
	 */
	public void setHighlightIndicatorEnabled(boolean highlightIndicatorEnabled) {
		this.highlightIndicatorEnabled = highlightIndicatorEnabled;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public void setScaleEnabled(boolean scaleEnabled) {
		this.scaleEnabled = scaleEnabled;
	}

	/**
	 * 只按x方向缩放，此设置只保存。
	 */
	public void setPinchZoom(boolean pinchZoom) {
		this.pinchZoom = pinchZoom;
	}

	/**
	 * 绘图区离四边的距离（dp）。
	 */
	public void setOffsets(float left, float top, float right, float bottom) {
		offsetLeft = left;
		offsetTop = top;
		offsetRight = right;
		offsetBottom = bottom;
		invalidate();
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	private int xCount() {
		return data == null ? 0 : data.getXVals().size();
	}

	private float slot() {
		return (right - left) / Math.max(1, xCount()) * scaleX;
	}

	private float xPosition(int xIndex) {
		return left + transX + (xIndex + 0.5f) * slot();
	}

	private void setTransX(float value) {
		transX = Math.max(-(scaleX - 1f) * (right - left), Math.min(value, 0f));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null) {
			return false;
		}
		// Pinch gestures here change only the x scale, through onScale in the constructor;
		// MPAndroidChart's LineChart can also zoom along y.
		if (scaleEnabled) {
			scaleDetector.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			moved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
			}
			if (dragEnabled && moved && event.getPointerCount() == 1) {
				setTransX(transX + event.getX() - lastX);
			}
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				selectAt(event.getX());
				performClick();
			}
			break;
		}
		return true;
	}

	/**
	 * 选中离x最近的x下标（再点同一处取消）。
	 */
	private void selectAt(float x) {
		if (!highlightEnabled || xCount() == 0) {
			return;
		}
		int xIndex = Math.max(0, Math.min((int) ((x - left - transX) / slot()), xCount() - 1));
		// The selection always uses data set 0, so only the first line's entry gets the marker;
		// MPAndroidChart picks the data set whose value lies nearest the touch.
		highlight = highlight != null && highlight.getXIndex() == xIndex ? null : new Highlight(xIndex, 0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setPathEffect(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		if (data == null || data.getDataSets().isEmpty()) {
			// Without data, only this description is drawn, and nothing at all when it is null;
			// MPAndroidChart always writes its no-data text and adds the description below it.
			if (noDataTextDescription != null) {
				paint.setColor(Color.GRAY);
				paint.setTextSize(dp(12f));
				canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}
		// 数值范围
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (min > max) {
			min = max = 0f;
		}
		if (startAtZero) {
			min = Math.min(min, 0f);
			max = Math.max(max, 0f);
		}
		if (max == min) {
			max = min + 1f;
		}
		paint.setTypeface(valueTypeface);
		paint.setTextSize(dp(9f));
		float yLabelWidth = 0f;
		for (int i = 0; drawYLabels && i < Y_LABEL_COUNT; i++) {
			yLabelWidth = Math.max(yLabelWidth, paint.measureText(formatValue(min + (max - min) * i / (Y_LABEL_COUNT - 1))) + dp(6f));
		}
		left = dp(offsetLeft) + yLabelWidth;
		right = getWidth() - dp(offsetRight);
		top = dp(offsetTop) + dp(drawYValues ? 14f : 6f);
		bottom = getHeight() - dp(offsetBottom) - (drawXLabels ? dp(xLabels.getTextSize()) * 1.6f : 0f) - dp(6f);
		setTransX(transX);

		// 网格与y标签
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1f);
		for (int i = 0; i < Y_LABEL_COUNT; i++) {
			float y = bottom - (bottom - top) * i / (Y_LABEL_COUNT - 1);
			if (drawHorizontalGrid) {
				canvas.drawLine(left, y, right, y, paint);
			}
			if (drawYLabels) {
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(formatValue(min + (max - min) * i / (Y_LABEL_COUNT - 1)), left - dp(3f), y + dp(3f), paint);
				paint.setColor(Color.LTGRAY);
			}
		}
		canvas.save();
		canvas.clipRect(left, 0, right, getHeight());
		for (int i = 0; i < xCount(); i++) {
			float x = xPosition(i);
			if (drawVerticalGrid) {
				canvas.drawLine(x, top, x, bottom, paint);
			}
			// Every x label is written however crowded; MPAndroidChart skips labels so that
			// neighbouring labels keep a gap between them.
			if (drawXLabels) {
				paint.setColor(xLabels.getTextColor());
				paint.setTextSize(dp(xLabels.getTextSize()));
				paint.setTypeface(xLabels.getTypeface());
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(data.getXVals().get(i), x, bottom + dp(6f) + dp(xLabels.getTextSize()), paint);
				paint.setColor(Color.LTGRAY);
			}
		}
		canvas.restore();
		if (drawBorder && borderPositions != null) {
			paint.setColor(Color.GRAY);
			// Only BOTTOM is drawn and other positions in the array are passed over;
			// MPAndroidChart also draws a border on the LEFT, RIGHT and TOP sides when they are
			// listed.
			for (BorderPosition position : borderPositions) {
				if (position == BorderPosition.BOTTOM) {
					canvas.drawLine(left, bottom, right, bottom, paint);
				}
			}
		}

		// 折线、点和数值
		canvas.save();
		canvas.clipRect(left - dp(8f), 0, right + dp(8f), getHeight());
		Path path = new Path();
		for (LineDataSet set : data.getDataSets()) {
			int shown = (int) Math.ceil(set.getYVals().size() * phaseX);
			path.reset();
			for (int i = 0; i < shown; i++) {
				Entry e = set.getYVals().get(i);
				float x = xPosition(e.getXIndex());
				float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor());
			paint.setStrokeWidth(dp(set.getLineWidth()));
			paint.setPathEffect(set.getDashPathEffect(getResources().getDisplayMetrics().density));
			canvas.drawPath(path, paint);
			paint.setPathEffect(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(valueTypeface);
			paint.setTextSize(dp(9f));
			for (int i = 0; i < shown; i++) {
				Entry e = set.getYVals().get(i);
				float x = xPosition(e.getXIndex());
				float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, dp(set.getCircleSize()), paint);
				if (drawYValues) {
					canvas.drawText(formatValue(e.getVal()) + (drawUnitsInChart ? unit : ""), x, y - dp(set.getCircleSize()) - dp(4f), paint);
				}
			}
		}
		canvas.restore();

		// 选中项
		if (highlight != null && highlight.getDataSetIndex() < data.getDataSets().size()) {
			for (Entry e : data.getDataSets().get(highlight.getDataSetIndex()).getYVals()) {
				if (e.getXIndex() != highlight.getXIndex()) {
					continue;
				}
				float x = xPosition(e.getXIndex());
				float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
				if (highlightIndicatorEnabled) {
					paint.setColor(Color.rgb(255, 187, 115));
					paint.setStrokeWidth(dp(1f));
					canvas.drawLine(x, top, x, bottom, paint);
				}
				if (markerView != null) {
					markerView.refreshContent(e, highlight.getDataSetIndex());
					markerView.draw(canvas, x, y);
				}
				break;
			}
		}
		drawDescription(canvas);
	}

	private String formatValue(float value) {
		return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
	}
}
