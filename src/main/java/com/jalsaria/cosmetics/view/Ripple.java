/*
 * Grows a translucent circle over a view group from the tap point, or from its center for clicks
 * made in code, then runs a callback. The host passes its touches to gestureDetector. A tap calls
 * the host's performClick, whose override calls onClick. The host's dispatchDraw calls draw, so
 * the circle covers the children.
 */
package com.jalsaria.cosmetics.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * RippleView 和 RippleViewLinearLayout 共用的水波纹：点击时从触点扩散，波纹结束后执行 onComplete
 */
class Ripple {

	/** 波纹时长（毫秒） */
	private static final int DURATION = 250;

	private final ViewGroup view;
	private final Runnable onComplete;
	private Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY, radius;
	/** 本次点击是否来自触摸（带触点） */
	private boolean touched;
	private ValueAnimator animator;
	final GestureDetector gestureDetector;

	Ripple(final ViewGroup view, Runnable onComplete) {
		this.view = view;
		this.onComplete = onComplete;
		view.setWillNotDraw(false);
		view.setClickable(true);
		ripplePaint.setColor(0x33000000);
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				touchX = e.getX();
				touchY = e.getY();
				touched = true;
				view.performClick();
				return true;
			}
		});
	}

	/** 视图的 performClick 之后调用：没有触点时（代码触发的点击）从中心扩散；波纹进行中的点击被忽略 */
	void onClick() {
		if (animator == null) {
			if (!touched) {
				touchX = view.getWidth() / 2f;
				touchY = view.getHeight() / 2f;
			}
			startRipple();
		}
		// Cleared even when the click was ignored, so a tap during a ripple cannot leave its point
		// behind for a later click made in code.
		touched = false;
	}

	private void startRipple() {
		// The end radius is the diagonal, the farthest any corner can be from a point inside the
		// view; a 300 by 400 view gives 500.
		animator = ValueAnimator.ofFloat(0, (float) Math.hypot(view.getWidth(), view.getHeight()));
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				view.invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared before onComplete, so a click made inside the callback starts a new
				// ripple instead of being ignored.
				animator = null;
				radius = 0;
				view.invalidate();
				onComplete.run();
			}
		});
		animator.start();
	}

	/** 视图的 dispatchDraw 之后调用 */
	void draw(Canvas canvas) {
		if (radius > 0) {
			canvas.drawCircle(touchX, touchY, radius, ripplePaint);
		}
	}
}
