// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.Chart (the library is not served):
// what LineChart and PieChart share: the typeface of drawn values, whether values are drawn, the description
// (bottom right), the legend settings (no legend is drawn) and the build-up animation (phaseX, phaseY 0..1).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.utils.Legend;

public abstract class Chart extends View {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Typeface valueTypeface;
	protected boolean drawYValues = true;
	/**
	 * This flag is only stored: the stub draws no legend either way, whereas the library draws one
	 * while it is true.
	 */
	private boolean drawLegend = true;
	private String description;
	private final Legend legend = new Legend();
	protected float phaseX = 1f;
	protected float phaseY = 1f;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValueTypeface(Typeface valueTypeface) {
		this.valueTypeface = valueTypeface;
	}

	public void setDrawYValues(boolean drawYValues) {
		this.drawYValues = drawYValues;
	}

	public void setDrawLegend(boolean drawLegend) {
		this.drawLegend = drawLegend;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 数据沿x方向在durationMillis内逐渐画出。
	 */
	public void animateX(int durationMillis) {
		animatePhase(true, durationMillis);
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		animatePhase(true, durationMillisX);
		animatePhase(false, durationMillisY);
	}

	private void animatePhase(final boolean x, int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (x) {
					phaseX = (Float) animation.getAnimatedValue();
				} else {
					phaseY = (Float) animation.getAnimatedValue();
				}
				invalidate();
			}
		});
		animator.start();
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	protected void drawDescription(Canvas canvas) {
		if (!TextUtils.isEmpty(description)) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTypeface(valueTypeface);
			paint.setTextSize(dp(9f));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - dp(4f), getHeight() - dp(4f), paint);
		}
	}
}
