/*
 * A vertical LinearLayout that places one scrollable content view between a tip header and footer.
 * Pulling down at the top refreshes, and pulling up at the bottom loads more. Both effects change
 * only the header's top margin: -headerHeight is the rest position, 0 shows the header, and
 * -headerHeight - footerHeight shifts everything up to show the footer. onInterceptTouchEvent
 * claims qualifying drags, and onTouchEvent moves the margin and decides on release. Callers end a
 * refresh with the matching complete method.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 包住一个可滚动的子视图（ScrollView 或列表）：在顶部下拉刷新，在底部上拉加载
 *
 */
public class PullToRefreshView extends LinearLayout {

	/** 下拉刷新回调 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载回调 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/** 每个触摸事件先交给它，再照常分发 */
	public interface OnRefreshTouchListener {
		void onRefreshTouch(MotionEvent event);
	}

	/** 拖动方向：无、下拉、上拉 */
	private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private TextView headerView, footerView;
	private int headerHeight, footerHeight;
	private int pullMode = NONE;
	private boolean refreshing;
	private float lastY;
	private int touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private OnRefreshTouchListener touchListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = createTipView(context, "下拉刷新");
		// createTipView has already measured the view, so these heights are known before layout
		// and fix both sizes.
		headerHeight = headerView.getMeasuredHeight();
		footerView = createTipView(context, "上拉加载更多");
		footerHeight = footerView.getMeasuredHeight();
	}

	private TextView createTipView(Context context, String text) {
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, padding, 0, padding);
		view.setText(text);
		view.measure(0, 0);
		return view;
	}

	/** 头部在内容之上、底部在内容之下，都先藏在视图外 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// Index 0 puts the header above the inflated content, so the content becomes child 1, as
		// contentAtTop and contentAtBottom expect. The footer goes last.
		params.topMargin = -headerHeight;
		addView(headerView, 0, params);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	public void setOnRefreshTouchListener(OnRefreshTouchListener listener) {
		this.touchListener = listener;
	}

	public void onHeaderRefreshComplete() {
		headerView.setText("下拉刷新");
		finishRefresh();
	}

	public void onFooterRefreshComplete() {
		footerView.setText("上拉加载更多");
		finishRefresh();
	}

	private void finishRefresh() {
		refreshing = false;
		// Returning to the rest margin also moves the footer back out of view.
		setHeaderMargin(-headerHeight);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			// The touch listener sees every event, including those later intercepted here or
			// handled by the content.
			touchListener.onRefreshTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, no new pull can start and the content keeps all events.
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			// dy is measured from the down point. A downward move beyond the slop at the top
			// becomes PULL_DOWN, and an upward one at the bottom becomes PULL_UP. Otherwise the
			// content keeps the gesture.
			if (dy > touchSlop && headerListener != null && contentAtTop()) {
				pullMode = PULL_DOWN;
			} else if (dy < -touchSlop && footerListener != null && contentAtBottom()) {
				pullMode = PULL_UP;
			} else {
				break;
			}
			// Resetting lastY where interception happened makes the pull distance start at zero
			// instead of jumping by the slop.
			lastY = ev.getY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || pullMode == NONE) {
			return super.onTouchEvent(ev);
		}
		float distance = ev.getY() - lastY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 拖动距离的一半作为位移；上拉时头部继续上移，把底部带进视图
			if (pullMode == PULL_DOWN) {
				// With headerHeight 60, a 150 px downward drag gives margin 75 - 60 = 15, which is
				// >= 0, so release will refresh. Upward travel is clamped to 0 so the header stays
				// at or below its rest position.
				int margin = (int) Math.max(distance / 2, 0) - headerHeight;
				headerView.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
				setHeaderMargin(margin);
			} else {
				// With header 60 and footer 50, a 120 px upward drag gives -60 - 60 = -120, which
				// is <= -110, so release will load.
				int margin = (int) Math.min(distance / 2, 0) - headerHeight;
				footerView.setText(margin <= -headerHeight - footerHeight ? "松开加载" : "上拉加载更多");
				setHeaderMargin(margin);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The decision uses the margin left by the last move, not the up event's position.
			int margin = ((LayoutParams) headerView.getLayoutParams()).topMargin;
			if (pullMode == PULL_DOWN && margin >= 0) {
				refreshing = true;
				headerView.setText("正在刷新...");
				setHeaderMargin(0);
				// The intercept set this mode only when this listener was present.
				headerListener.onHeaderRefresh(this);
			} else if (pullMode == PULL_UP && margin <= -headerHeight - footerHeight) {
				refreshing = true;
				footerView.setText("正在加载...");
				setHeaderMargin(-headerHeight - footerHeight);
				footerListener.onFooterRefresh(this);
			} else {
				setHeaderMargin(-headerHeight);
			}
			// Clearing the mode sends later events to the default handling until a new drag is
			// intercepted.
			pullMode = NONE;
			break;
		}
		return true;
	}

	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = margin;
		headerView.setLayoutParams(params);
	}

	/** 内容（头部之后的第一个子视图）是否已滚到顶 */
	private boolean contentAtTop() {
		// Only child 1 is checked; a missing content view counts as at the top.
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top. Otherwise the first item must be showing and its
			// top must not be above the list's top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content == null || content.getScrollY() == 0;
	}

	/** 内容是否已滚到底 */
	private boolean contentAtBottom() {
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight());
		}
		if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
			// A ScrollView is at the bottom once the visible bottom edge reaches its first child's
			// height. Any other non-list view counts as always at the bottom.
			return content.getScrollY() + content.getHeight() >= ((ScrollView) content).getChildAt(0).getHeight();
		}
		return true;
	}
}
