package com.jalsaria.cosmetics.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时从触点扩散出水波纹，波纹结束后回调监听器
 *
 */
public class RippleView extends RelativeLayout {

	/** 波纹结束回调 */
	public interface OnRippleCompleteListener {
		void onRippleComplete(RippleView rippleView);
	}

	/** 波纹时长（毫秒） */
	private static final int DURATION = 250;

	private Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY, radius;
	/** 本次点击是否来自触摸（带触点） */
	private boolean touched;
	private ValueAnimator animator;
	private OnRippleCompleteListener listener;
	private GestureDetector gestureDetector;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		ripplePaint.setColor(0x33000000);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				touchX = e.getX();
				touchY = e.getY();
				touched = true;
				performClick();
				return true;
			}
		});
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.listener = listener;
	}

	/** 子视图（如按钮）收到的点击也在这里识别，不拦截事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** 没有触点时（代码触发的点击）从中心扩散；波纹进行中的点击被忽略 */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (animator == null) {
			if (!touched) {
				touchX = getWidth() / 2f;
				touchY = getHeight() / 2f;
			}
			startRipple();
		}
		touched = false;
		return handled;
	}

	private void startRipple() {
		animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				radius = 0;
				invalidate();
				if (listener != null) {
					listener.onRippleComplete(RippleView.this);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (radius > 0) {
			canvas.drawCircle(touchX, touchY, radius, ripplePaint);
		}
	}
}
