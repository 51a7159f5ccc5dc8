/*
 * An AdapterView that lays every adapter item side by side in one row and scrolls the row
 * horizontally by its own scroll offset. dispatchTouchEvent feeds a GestureDetector. Drags become
 * scrollToX calls, and flings drive a Scroller that computeScroll polls each frame. Confirmed
 * single taps become performItemClick on the child under the finger. A DataSetObserver calls reset
 * when the data changes, which empties the children so the next onLayout builds them all again.
 * Views are never recycled.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：子项从左到右排开，可拖动、快速滑动，点击回调 OnItemClickListener
 *
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** 所有子项的总宽度 */
	private int contentWidth;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running fling on touch-down lets the finger catch the row mid-scroll.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left gives a
				// positive value and moves the content left.
				scrollToX(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling, which has negative velocityX, must
				// increase the offset. The fling is bounded to 0..maxScrollX.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
				invalidate();
				return true;
			}

			// 确认是单击才算点了这一项, 子项里自己的点击 (如点评) 先到
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Adding the scroll offset turns the tap into content coordinates, where children
				// are laid out from x = 0. The child index equals the adapter position because
				// onLayout adds one child per item in order.
				float x = e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	private void reset() {
		// The in-layout removal avoids a layout request per child; the single requestLayout then
		// rebuilds everything.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 数据变化后第一次布局时取出全部子项；子项高度撑满、宽度按自己的大小，从左到右排开 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Children are created only when none exist; later passes just re-measure and reposition
		// them.
		if (getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is measured unconstrained so each item takes its natural width, while height
			// is forced to the row's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
		// Re-clamping keeps the offset valid if the content shrank. For example, contentWidth 800
		// and width 500 allow at most 300; content narrower than the view allows 0.
		scrollToX(getScrollX());
	}

	private int maxScrollX() {
		return Math.max(contentWidth - getWidth(), 0);
	}

	private void scrollToX(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollToX(scroller.getCurrX());
			postInvalidate();
		}
	}

	/** 子项自己也能收到事件（如子项里的按钮），手势同时交给列表 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children get the event first, and the detector always sees it too, so a drag that
		// starts on a child's button still scrolls the row.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
