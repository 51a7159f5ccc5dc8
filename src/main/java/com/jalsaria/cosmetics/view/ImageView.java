/*
 * An ImageView that clips drawing to the largest circle centred in the view when its option type
 * is 3, then does the normal image drawing. Any other value draws unclipped.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 按显示方式绘制的图片：3 裁成圆形（头像），其它（1 方图、横幅）原样显示
 *
 */
public class ImageView extends android.widget.ImageView {

	private int optionType;
	private Path clipPath = new Path();

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (optionType == 3) {
			clipPath.reset();
			// The radius is half the shorter side. For example, a 100x60 view gets a circle of
			// radius 30 centred at (50, 30).
			clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
