/*
 * Base for list screens that page through server data and fall back to a blank view inflated on
 * first error. Subclasses call onInitView or initWithLoadMore to find the ViewStub, implement
 * loadData with a state code (0 refresh, 1 load more, 3 in-place refresh), and pass responses to
 * handleLoadResult and failures to showBlankError, which end the list's loading indicators for
 * that state. pageNumber is the paging counter shared with subclasses, and a failed load-more
 * steps it back.
 */
package com.jalsaria.cosmetics;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.jalsaria.cosmetics.view.PullToRefreshView;

public abstract class BaseListRequestFragmentActivity extends BaseFragmentActivity implements
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

	protected int pageNumber = 1;
	protected String pageSize = "10";
	LoadMoreListView listView;
	PullToRefreshView refreshView;
	ViewStub blankStub;
	RelativeLayout blankView;
	View blankInflatedView;
	TextView blankText;
	LinearLayout contentLayout;
	/**
	 * Picks the blank view's tap action when it is inflated: refresh with the list header shown
	 * when true, plain reload otherwise.
	 */
	boolean canLoadMore;
	
	protected void onInitView() {
		initBlankStub();
	}
	
	protected void initWithLoadMore(boolean canLoadMore) {
		initBlankStub();
		this.canLoadMore = canLoadMore;
	}
	
	private void initBlankStub() {
		blankStub = (ViewStub) ViewFinder.findView(BaseListRequestFragmentActivity.this, R.id.bank_viewstub_id);
	}
	
	/**
	 * The blankView check inflates the stub at most once; a ViewStub cannot be inflated a second
	 * time because it has left its parent.
	 */
	private void inflateBlankView() {
		if(blankView == null) {
			blankInflatedView = blankStub.inflate();
			blankView = (RelativeLayout)ViewFinder.findView(blankInflatedView, R.id.blank_view_main);
			blankText = (TextView) ViewFinder.findView(blankInflatedView, R.id.blank_text);
			// canLoadMore is read only here, so initWithLoadMore must run before the first error
			// inflates the view.
			if (canLoadMore) {
				blankView.setOnClickListener(refreshListener);
			} else {
				blankView.setOnClickListener(reloadListener);
			}
		}
	}
	
	View.OnClickListener reloadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			blankView.setVisibility(View.GONE);
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
			if(listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			if(refreshView != null) {
				refreshView.setVisibility(View.VISIBLE);
			}
			// Both retry listeners reload with state 0, the full refresh path.
			loadData(0);
		}
	};
	
	View.OnClickListener refreshListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(listView != null) {
				listView.setVisibility(View.VISIBLE);
				listView.showRefreshing();
			}
			if(refreshView != null) {
				refreshView.setVisibility(View.VISIBLE);
			}
			blankView.setVisibility(View.GONE);
			loadData(0);
		}
	};
	
	// state: 0 刷新，1 加载更多，3 原地刷新
	public void handleLoadResult(String msg, int state, boolean success) {
		switch (state) {
		case 0:
			// Both refresh states reset the subclass's list state before the indicators end; only
			// state 0 also makes the list views visible again, undoing a blank error.
			resetListState();
			if(listView != null) {
				listView.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
			}
			if(refreshView != null) {
				refreshView.setVisibility(View.VISIBLE);
				refreshView.onHeaderRefreshComplete();
			}
			break;

		case 1:
			if(listView != null) {
				listView.onLoadMoreComplete();
			}
			break;
		case 3:
			resetListState();
			if(listView != null) {
				listView.onRefreshComplete();
			}
			if(refreshView != null) {
				refreshView.onHeaderRefreshComplete();
			}
			break;
		}
		// A true flag sends msg to showMessage, a false one hands it to onDataLoaded as the
		// response; the indicator handling above runs for either, and any other state such as 2
		// only dispatches msg.
		if (success) {
			showMessage(msg);
		} else {
			onDataLoaded(msg, state);
		}
	}
	
	/**
	 * 根据加载状态显示错误界面，或者结束列表的加载状态。
	 */
	public void showBlankError(String errorMsg, int state) {
		switch (state) {
		case 0:
			inflateBlankView();
			if(blankView != null) {
				blankView.setVisibility(View.VISIBLE);
			}
			if(blankText != null) {
				blankText.setText(errorMsg);
			}
			if(listView != null) {
				listView.setVisibility(View.GONE);
			}
			if(refreshView != null) {
				refreshView.setVisibility(View.GONE);
			}
			break;
		case 1:
			if(listView != null) {
				listView.onLoadMoreComplete();
				// The failed page is stepped back so the next load-more asks for it again; a
				// subclass that advanced pageNumber from 2 to 3 before loading is back at 2.
				pageNumber--;
			}
			break;
		case 3:
			if(listView != null) {
				listView.onRefreshComplete();
			}
			if(refreshView != null) {
				refreshView.onHeaderRefreshComplete();
			}
			break;
		}
	}

	public abstract void loadData(int state);

	protected abstract void showMessage(String msg);

	protected abstract void onDataLoaded(String response, int state);

	protected abstract void resetListState();
	
	/**
	 * True shows the no-more-data footer and turns off both manual and automatic loading more;
	 * false turns both back on. listView must already be set.
	 */
	protected void setLoadMoreEnabled(boolean isFinished) {
		if(isFinished) {
			listView.onNoMoreData();
		}
		listView.setCanLoadMore(!isFinished);
		listView.setAutoLoadMore(!isFinished);
	}
	
}
