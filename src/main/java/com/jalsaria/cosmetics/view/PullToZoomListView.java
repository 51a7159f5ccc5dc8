/*
 * A ListView whose first header is a FrameLayout holding an ImageView at a set normal height.
 * While the header is fully visible, dragging down stretches it up to twice that height and
 * dragging up shrinks it back. On release, a 200 ms animation returns it to normal. When scrolling
 * stops with the last row visible, the footer text shows and the listener is asked for more until
 * onLoadComplete. Call init before setAdapter, and set a positive height with setmHeaderHeight; a
 * headerHeight of 0 disables stretching.
 */
package com.jalsaria.cosmetics.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 头部是一张图的列表：在顶部下拉时头部变高、图片放大，松手弹回；滑到底部加载更多
 *
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {

	/** 加载更多回调 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 滚动时回调：头部可见时传头部底边的位置（>=0），头部滚出屏幕后传 -1 */
	public interface OnVisibleListener {
		void onVisible(int scrolledToTop);
	}

	private FrameLayout headerContainer;
	private ImageView headerImage;
	private int headerHeight;
	private TextView footerText;
	private float lastY = -1;
	private boolean canLoadMore, loading;
	private OnLoadMoreListener loadMoreListener;
	private OnVisibleListener visibleListener;

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerContainer = new FrameLayout(context);
		// This is android.widget.ImageView from the imports, not the circle-clipping class in this
		// package.
		headerImage = new ImageView(context);
		headerContainer.addView(headerImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setText("正在加载...");
		// The footer text stays hidden until a load starts, and only init attaches it to the list.
		footerText.setVisibility(View.GONE);
	}

	/** 头部容器，图片在最底层，调用方可再加自己的视图 */
	public FrameLayout getHeaderContainer() {
		return headerContainer;
	}

	public ImageView getHeaderView() {
		return headerImage;
	}

	/** 把头部和底部加进列表，须在 setAdapter 之前调用 */
	public void init() {
		// Headers and footers go in before the adapter is set, which ListView requires on older
		// platform versions.
		addHeaderView(headerContainer);
		LinearLayout footerLayout = new LinearLayout(getContext());
		footerLayout.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footerLayout, null, false);
		setOnScrollListener(this);
	}

	/** 头部的正常高度（像素） */
	public void setmHeaderHeight(int height) {
		headerHeight = height;
		setHeaderHeight(height);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	public void onLoadComplete() {
		loading = false;
		footerText.setVisibility(View.GONE);
	}

	public void setVisibleListener(OnVisibleListener listener) {
		this.visibleListener = listener;
	}

	private void setHeaderHeight(int height) {
		// AbsListView.LayoutParams is used because the container's parent is the ListView.
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The first move of a gesture only sets the reference point, so its dy is 0.
			if (lastY < 0) {
				lastY = ev.getY();
			}
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			int height = headerContainer.getHeight();
			// 头部完整可见时下拉把头部拉高（最多两倍），上推先缩回正常高度
			if (headerHeight > 0 && getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0
					&& (dy > 0 || height > headerHeight)) {
				// Half the finger travel is added, then clamped to headerHeight..2*headerHeight.
				// For example, normal 300, current 300 and dy 80 give 340, while a sum of 700 is
				// capped at 600.
				setHeaderHeight(Math.min(Math.max(height + (int) (dy / 2), headerHeight), headerHeight * 2));
				// Consuming the move keeps the list from scrolling while the header stretches or
				// shrinks back.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (headerHeight > 0 && headerContainer.getHeight() > headerHeight) {
				// Only a stretched header animates back, and only then does the list receive a
				// cancel in place of the up event.
				ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getHeight(), headerHeight);
				animator.setDuration(200);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setHeaderHeight((Integer) animation.getAnimatedValue());
					}
				});
				animator.start();
				// 拉伸已处理，列表自己只收到取消
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且底部可见时加载更多
		if (scrollState == SCROLL_STATE_IDLE && canLoadMore && !loading && loadMoreListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			footerText.setVisibility(View.VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (visibleListener != null) {
			// Item 0 is the header, so its bottom edge shows how much of it is still on screen.
			visibleListener.onVisible(firstVisibleItem == 0 ? headerContainer.getBottom() : -1);
		}
	}
}
