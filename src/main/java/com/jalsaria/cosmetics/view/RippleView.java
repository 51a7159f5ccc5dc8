/*
 * A RelativeLayout that shows a Ripple on click and tells its listener only after the ripple has
 * ended, about 250 ms later, not at the tap.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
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

	private OnRippleCompleteListener listener;
	private final Ripple ripple;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ripple = new Ripple(this, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRippleComplete(RippleView.this);
				}
			}
		});
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.listener = listener;
	}

	/** 子视图（如按钮）收到的点击也在这里识别，不拦截事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Watching here too lets taps that land on clickable children start a ripple; returning
		// super's answer leaves those children their events.
		ripple.gestureDetector.onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ripple.gestureDetector.onTouchEvent(event);
		// Returning true keeps the move and up events coming after down, so the detector can see a
		// whole tap.
		return true;
	}

	@Override
	public boolean performClick() {
		// super runs first, so any OnClickListener fires before the ripple starts.
		boolean handled = super.performClick();
		ripple.onClick();
		return handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ripple.draw(canvas);
	}
}
