/*
 * A ViewPager that moves forward one page every interval milliseconds and wraps from the last page
 * to the first. The paging is done by a Runnable that re-posts itself on a Handler;
 * startAutoScroll and stopAutoScroll add and remove that Runnable. dispatchTouchEvent can pause
 * scrolling while a finger is down. It can also let the parent take drags that push past the first
 * or last page.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 按固定间隔自动翻页的 ViewPager，最后一页之后回到第一页
 *
 */
public class AutoScrollViewPager extends ViewPager {

	/** 首尾页继续滑动时把事件交给父视图 */
	private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long interval = 1500;
	private boolean autoScroll;
	private boolean stopScrollWhenTouch;
	private boolean stoppedByTouch;
	private int slideBorderMode;
	private float downX;
	private Handler handler = new Handler();
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// With 5 pages and current item 4, next is 5, so the pager goes to 5 % 5 = 0
				// without animation because 5 < 5 is false. Every other step animates.
				int next = getCurrentItem() + 1;
				setCurrentItem(next % adapter.getCount(), next < adapter.getCount());
			}
			// The task re-posts itself even with fewer than two pages, so the loop keeps running
			// until stopAutoScroll removes it.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页间隔（毫秒） */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing the task first keeps repeated starts from queuing two tasks, which would page
		// twice as fast.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	/** 手指按下时暂停自动翻页，抬起后继续 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/** 2：在首尾页向外滑动时交给父视图处理 */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && autoScroll) {
				// stoppedByTouch records that the touch paused scrolling, so the up or cancel
				// event restarts only in that case. A pager stopped by stopAutoScroll stays
				// stopped.
				stoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null) {
			if (action == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			}
			int current = getCurrentItem();
			int last = getAdapter().getCount() - 1;
			// outward is true when the finger is right of its down point on page 0, or left of it
			// on the last page. The parent may then intercept; otherwise it is told not to.
			boolean outward = (current == 0 && ev.getX() > downX) || (current == last && ev.getX() < downX);
			getParent().requestDisallowInterceptTouchEvent(!outward);
		}
		return super.dispatchTouchEvent(ev);
	}
}
