/*
 * Draws the scan overlay in every onDraw: a dim mask around a centred square, a white border
 * around the square, and a red line moving down inside it. Each draw schedules the next redraw of
 * the square only, so the line keeps moving for as long as the view is attached.
 */
package com.jalsaria.cosmetics.scanbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框：相机预览上盖一层半透明遮罩，中间留出取景框，框内一条上下移动的扫描线。
 */
public class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 30L;
	private static final int LASER_SPEED = 5;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect frame = new Rect();
	private int laserTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// 取景框：宽的3/4见方，居中
		int side = width * 3 / 4;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four rectangles cover the areas above, left of, right of and below the frame, so the
		// frame itself stays undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawRect(frame, paint);

		// Restarts at the top once the next 5-pixel bar would reach the bottom. With the frame
		// above, the line steps from 495 to 1295, which is 161 draws, about 4.8 seconds at 30 ms
		// per draw.
		if (laserTop < frame.top || laserTop >= frame.bottom - LASER_SPEED) {
			laserTop = frame.top;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#ff4666"));
		canvas.drawRect(frame.left, laserTop, frame.right, laserTop + LASER_SPEED, paint);
		laserTop += LASER_SPEED;

		// Invalidates only the frame rectangle, because the mask and border do not change between
		// draws.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
