/*
 * Base activity for screens that close on the title-bar back key or on a rightward fling from the
 * left edge. Subclasses must call onViewsInitialized after setting their content view, since both
 * behaviours are wired there. release later drops the gesture detector.
 */
package com.jalsaria.cosmetcs.swipeback;

import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.DensityUtils;

/**
 * 所有界面的基类。界面的view建好后调用 onViewsInitialized()：标题栏返回键关闭界面，
 * 从屏幕左边缘向右滑动也关闭界面。
 */
public class SwipeBackActivity extends FragmentActivity {

	private GestureDetector swipeDetector;

	protected void onViewsInitialized() {
		View back = findViewById(R.id.head_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// 按下点在左边缘 20dp 以内、向右且横向多于纵向的快速滑动
		final int edge = DensityUtils.dipToPx(this, 20);
		// Until this runs, swipeDetector is null and dispatchTouchEvent passes every touch
		// straight through.
		swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				// For example, with edge 20dp, a fling from x=10 to x=300 with 50px of vertical
				// drift closes the screen. The same fling starting at x=100, or going left, does
				// not.
				if (down != null && down.getX() <= edge
						&& up.getX() - down.getX() > Math.abs(up.getY() - down.getY())) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A consumed fling returns true before super, so child views never see that event.
		if (swipeDetector != null && swipeDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 界面销毁时放掉右滑手势
	 */
	protected void release() {
		// After this, touches reach the views normally and the swipe no longer closes the screen.
		swipeDetector = null;
	}
}
