/*
 * A ListView with a pull-to-refresh header and a load-more footer, each a status TextView. A
 * negative top padding equal to the header's height hides it. A downward drag at the top moves
 * through the PULL and RELEASE states, and releasing in RELEASE switches to REFRESHING and calls
 * the refresh listener. Load-more starts from a footer tap or, in auto mode, from the scroll
 * stopping at the end. Callers end a refresh with onRefreshComplete and a load with
 * onLoadMoreComplete or onNoMoreData; until then, further requests of that kind are blocked.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的列表，数据加载完后底部显示“没有更多了”
 *
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/** 加载更多回调 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 头部状态：空闲、下拉中、松开可刷新、刷新中 */
	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private LinearLayout headerLayout;
	private TextView headerText;
	private int headerHeight;
	private int state = IDLE;
	private float startY = -1;

	private TextView footerText;

	private boolean canRefresh, canLoadMore, autoLoadMore, loadingMore, noMoreData;
	private boolean refreshWhenFocus, focusLost;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, padding, 0, padding);
		headerText.setText("下拉刷新");
		headerLayout = new LinearLayout(context);
		headerLayout.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Measuring with unspecified specs gives the header's natural height before it is
		// attached. That height is also the pull distance needed to reach RELEASE.
		headerLayout.measure(0, 0);
		headerHeight = headerLayout.getMeasuredHeight();
		updateHeader(IDLE, 0);
		// updateHeader(IDLE) has already hidden the header; it is added as a non-selectable list
		// header.
		addHeaderView(headerLayout, null, false);

		// 底部文字放在容器里，隐藏文字时容器高度为0
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footerLayout = new LinearLayout(context);
		footerLayout.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footerLayout, null, false);
		updateFooter();
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** 打开加载更多时清除“没有更多了”的状态 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (canLoadMore) {
			noMoreData = false;
		}
		updateFooter();
	}

	/** true 滑到底部自动加载，false 点击底部加载 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		updateFooter();
	}

	/** true 时窗口重新获得焦点（从别的界面、弹窗回来）就刷新一次 */
	public void setRefreshWhenFocus(boolean refreshWhenFocus) {
		this.refreshWhenFocus = refreshWhenFocus;
	}

	/** 显示刷新中的头部，不回调监听器（调用方自己加载） */
	public void showRefreshing() {
		updateHeader(REFRESHING, 0);
	}

	public void onRefreshComplete() {
		updateHeader(IDLE, 0);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFooter();
	}

	/** 底部显示“没有更多了” */
	public void onNoMoreData() {
		noMoreData = true;
		loadingMore = false;
		updateFooter();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (!hasWindowFocus) {
			focusLost = true;
		} else if (focusLost) {
			focusLost = false;
			// The refresh fires only when focus returns after a recorded loss, so the first focus
			// when the window opens does not trigger it.
			if (refreshWhenFocus && canRefresh && state != REFRESHING && refreshListener != null) {
				updateHeader(REFRESHING, 0);
				refreshListener.onRefresh();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// startY is recorded only when the header row is visible; -1 means a pull cannot
				// start yet.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches the top during the same gesture, the pull starts from that
				// point.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				// Half the finger travel becomes the offset. For example, a 200 px drag gives
				// offset 100; with headerHeight 80 that is RELEASE, with header padding 100 - 80 =
				// 20.
				int offset = startY < 0 ? 0 : (int) ((ev.getY() - startY) / 2);
				if (offset > 0) {
					updateHeader(offset >= headerHeight ? RELEASE : PULL, offset);
					// Consuming the move keeps the list from scrolling while the header is pulled.
					return true;
				} else if (state != IDLE) {
					// Moving back above the start point hides the header again.
					updateHeader(IDLE, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Only RELEASE triggers a refresh and PULL snaps back. In IDLE the event passes
				// through unchanged.
				if (state == RELEASE) {
					updateHeader(REFRESHING, 0);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL) {
					updateHeader(IDLE, 0);
				} else {
					break;
				}
				// 下拉已处理，列表自己只收到取消
				ev.setAction(MotionEvent.ACTION_CANCEL);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且最后一项（底部）可见时自动加载
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// loadingMore stays true until onLoadMoreComplete or onNoMoreData, so taps and scroll
		// stops in the meantime start nothing.
		if (canLoadMore && !loadingMore && !noMoreData && state != REFRESHING && loadMoreListener != null) {
			loadingMore = true;
			updateFooter();
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * @param offset
	 *            下拉的距离，只在下拉中和松开可刷新时有用
	 */
	private void updateHeader(int newState, int offset) {
		state = newState;
		switch (newState) {
		case PULL:
			headerText.setText("下拉刷新");
			// Top padding of offset - headerHeight reveals exactly offset pixels of the header; 0
			// shows all of it, and -headerHeight hides it.
			headerLayout.setPadding(0, offset - headerHeight, 0, 0);
			break;
		case RELEASE:
			headerText.setText("松开刷新");
			headerLayout.setPadding(0, offset - headerHeight, 0, 0);
			break;
		case REFRESHING:
			headerText.setText("正在刷新...");
			headerLayout.setPadding(0, 0, 0, 0);
			break;
		default:
			headerText.setText("下拉刷新");
			headerLayout.setPadding(0, -headerHeight, 0, 0);
			break;
		}
	}

	private void updateFooter() {
		// noMoreData takes priority, so the end message shows even when loading more is disabled.
		if (noMoreData) {
			footerText.setText("没有更多了");
			footerText.setVisibility(View.VISIBLE);
		} else if (!canLoadMore) {
			footerText.setVisibility(View.GONE);
		} else {
			footerText.setText(loadingMore ? "正在加载..." : (autoLoadMore ? "上拉加载更多" : "点击加载更多"));
			footerText.setVisibility(View.VISIBLE);
		}
	}
}
