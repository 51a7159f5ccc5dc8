// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.PieChart (the library is not served):
// draws its PieData as slices in the data set's colours, each slice's angle its share of the total (built up
// by phaseX, the radius by phaseY), a gap of the slice space between slices, highlighted slices moved out,
// optional slice labels (x value, value or percent), the hole in its colour and the centre text. A drag turns
// the chart when rotation is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends Chart {

	private PieData data;
	private Highlight[] highlights;
	private Typeface centerTextTypeface;
	private String centerText;
	private float centerTextSize = 12f;
	private boolean drawCenterText = true;
	private boolean drawHoleEnabled = true;
	private int holeColor = 0xFFFFFFFF;
	/** 洞的半径占饼半径的百分比 */
	private float holeRadius = 50f;
	/** 第一块开始的角度（度，顺时针，0为3点钟方向） */
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;
	private boolean drawXValues = true;
	private boolean usePercentValues;
	private float lastTouchAngle;
	private final RectF oval = new RectF();

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	/**
	 * 选中的块（null为全不选）。
	 */
	public void highlightValues(Highlight[] highlights) {
		this.highlights = highlights;
		invalidate();
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
		invalidate();
	}

	public void setCenterTextTypeface(Typeface centerTextTypeface) {
		this.centerTextTypeface = centerTextTypeface;
	}

	/**
	 * @param centerTextSize dp
	 */
	public void setCenterTextSize(float centerTextSize) {
		this.centerTextSize = centerTextSize;
	}

	public void setDrawCenterText(boolean drawCenterText) {
		this.drawCenterText = drawCenterText;
	}

	public void setDrawHoleEnabled(boolean drawHoleEnabled) {
		this.drawHoleEnabled = drawHoleEnabled;
	}

	public void setHoleColor(int holeColor) {
		this.holeColor = holeColor;
	}

	public void setHoleRadius(float holeRadius) {
		this.holeRadius = holeRadius;
	}

	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public void setRotationEnabled(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}

	public void setDrawXValues(boolean drawXValues) {
		this.drawXValues = drawXValues;
	}

	/**
	 * 块上的数值显示为占总数的百分比。
	 */
	public void setUsePercentValues(boolean usePercentValues) {
		this.usePercentValues = usePercentValues;
	}

	private float touchAngle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
	}

	/**
	 * A tap selects no slice in this stub, and only a drag turns the chart; MPAndroidChart also
	 * highlights the slice that is tapped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!rotationEnabled) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			rotationAngle += touchAngle(event) - lastTouchAngle;
			invalidate();
		}
		lastTouchAngle = touchAngle(event);
		return true;
	}

	private boolean isHighlighted(int xIndex) {
		if (highlights != null) {
			for (Highlight highlight : highlights) {
				if (highlight.getXIndex() == xIndex) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = (Math.min(cx, cy) - dp(8f)) * phaseY;
		if (data != null && radius > 0) {
			PieDataSet set = data.getDataSet();
			List<Entry> entries = set.getYVals();
			float total = 0f;
			for (Entry e : entries) {
				total += e.getVal();
			}
			float holeR = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
			float angle = rotationAngle;
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < entries.size() && total > 0; i++) {
				Entry e = entries.get(i);
				float sweep = e.getVal() / total * 360f * phaseX;
				double mid = Math.toRadians(angle + sweep / 2f);
				float shift = isHighlighted(e.getXIndex()) ? dp(8f) : 0f;
				float dx = (float) Math.cos(mid) * shift;
				float dy = (float) Math.sin(mid) * shift;
				oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
				paint.setColor(set.getColor(i));
				canvas.drawArc(oval, angle + set.getSliceSpace() / 2f, Math.max(sweep - set.getSliceSpace(), 0f), true, paint);
				if (drawXValues || drawYValues) {
					String text = drawXValues && e.getXIndex() < data.getXVals().size() ? data.getXVals().get(e.getXIndex()) : "";
					if (drawYValues) {
						text += " " + (usePercentValues ? String.format("%.1f %%", e.getVal() / total * 100f) : String.valueOf(e.getVal()));
					}
					float labelR = (radius + holeR) / 2f;
					paint.setColor(0xFFFFFFFF);
					paint.setTypeface(valueTypeface);
					paint.setTextSize(dp(10f));
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(text.trim(), cx + dx + (float) Math.cos(mid) * labelR, cy + dy + (float) Math.sin(mid) * labelR, paint);
				}
				angle += sweep;
			}
			if (drawHoleEnabled) {
				paint.setColor(holeColor);
				canvas.drawCircle(cx, cy, holeR, paint);
			}
		}
		if (drawCenterText && centerText != null) {
			paint.setColor(0xFF000000);
			paint.setTypeface(centerTextTypeface);
			paint.setTextSize(dp(centerTextSize));
			paint.setTextAlign(Paint.Align.CENTER);
			String[] lines = centerText.split("\n");
			float lineHeight = paint.getFontSpacing();
			float y = cy - lineHeight * (lines.length - 1) / 2f - (paint.ascent() + paint.descent()) / 2f;
			for (String line : lines) {
				canvas.drawText(line, cx, y, paint);
				y += lineHeight;
			}
		}
		drawDescription(canvas);
	}
}
