/*
 * Scroller that multiplies every startScroll duration by a settable factor, 1.0 by default, so 2.0
 * turns a 250 ms scroll into 500 ms. Other Scroller methods, such as fling, keep their normal
 * timing.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 带有缩放因子的滚动器
 *
 */
public class ScaleScroller extends Scroller {

	/** 缩放因子 */
	private double scaleFactor = 1.0D;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param interpolator
	 *            插值器
	 */
	public ScaleScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * 设置缩放因子
	 * 
	 * @param scale
	 *            值
	 */
	public void setScaleFactor(double scale) {
		this.scaleFactor = scale;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The product is truncated to int: 250 ms at factor 0.3 gives 75 ms, and a small enough
		// factor gives 0.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
	}
}
