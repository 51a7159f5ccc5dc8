/*
 * Base for paged list screens whose blank view sits directly in the layout. initBlankViews must
 * run after the layout is set; a tap on the blank view then either reloads with state 0 or, while
 * its intent button is showing, opens the activity given to setIntentButton. handleLoadState ends
 * the indicators for a state and passes the response to onDataLoaded, while
 * handleLoadStateWithMore handles failures and the end of paging.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.view.LoadMoreListView;

public abstract class BaseLoadMoreListViewActivity extends BaseFragmentActivity implements LoadMoreListView.OnLoadMoreListener,
		LoadMoreListView.OnRefreshListener {

	protected int pageNumber = 1;
	protected String pageSize = "10";
	public LoadMoreListView listView;
	public RelativeLayout blankView;
	public TextView blankText;
	public TextView blankIntent;
	private Class<?> targetClass;
	
	protected void initBlankViews() {
		blankView = (RelativeLayout) ViewFinder.findView(BaseLoadMoreListViewActivity.this, R.id.blank_view_main);
		blankText = (TextView) ViewFinder.findView(BaseLoadMoreListViewActivity.this, R.id.blank_text);
		blankIntent = (TextView) ViewFinder.findView(BaseLoadMoreListViewActivity.this, R.id.blank_intent);
		blankView.setOnClickListener(blankClickListener);
	}
	
	public void setBlankText(String blankStr) {
		blankText.setText(blankStr);
	}

	public void setIntentButton(String intentStr, Class<?> clazz) {
		blankIntent.setText(intentStr);
		blankIntent.setVisibility(View.VISIBLE);
		targetClass = clazz;
	}

	View.OnClickListener blankClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The intent button's visibility picks the action, so after setIntentButton every tap
			// opens targetClass until handleLoadStateWithMore hides the button again.
			if(blankIntent.getVisibility() == View.GONE) {
				blankView.setVisibility(View.GONE);
				if(listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				loadData(0);
			} else {
				// 跳转
				Intent mIntent = new Intent(BaseLoadMoreListViewActivity.this, targetClass);
				startActivity(mIntent);
			}
			
		}
	};
	
	// state: 0 刷新，1 加载更多，3 原地刷新
	public void handleLoadState(String response, int state) {
		switch (state) {
		case 0:
			resetListState();
			if(listView != null) {
				listView.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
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
			break;
		}
		// onDataLoaded is called for every state, including ones the switch ignores.
		onDataLoaded(response, state);
	}
	
	public void handleLoadStateWithMore(String errorText, int state, boolean hasMore) {
		switch (state) {
		case 0:
			if(blankText != null) {
				blankText.setText(errorText);
			}
			if(blankView != null) {
				blankView.setVisibility(View.VISIBLE);
			}
			if(listView != null) {
				listView.setVisibility(View.GONE);
			}
			// In state 0, hasMore decides whether the intent button shows under the error text.
			if(hasMore) {
				blankIntent.setVisibility(View.VISIBLE);
			} else {
				blankIntent.setVisibility(View.GONE);
			}
			break;
		case 1:
			Logger.info("debug_tag", "===============");
			if(listView != null) {
				// Here a true hasMore marks the end of data and switches loading more off; false
				// means the page failed, so pageNumber steps back, for example from 4 to 3, and a
				// failure toast is shown.
				if(hasMore) {
					listView.onLoadMoreComplete();
					listView.onNoMoreData();
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
				} else {
					pageNumber--;
					listView.onLoadMoreComplete();
					Toaster.showToast("加载失败");
				}
			}
			break;
		case 3:
			if(listView != null) {
				listView.onRefreshComplete();
			}
			break;
		}
	}
	
	/**
	 * True ends paging and shows the no-more-data footer; false turns manual and automatic loading
	 * back on.
	 */
	protected void setLoadMoreEnabled(boolean isFinished) {
		if(isFinished) {
			listView.onNoMoreData();
		}
		listView.setCanLoadMore(!isFinished);
		listView.setAutoLoadMore(!isFinished);
	}
	
	protected abstract void loadData(int state);

	protected abstract void onDataLoaded(String response, int state);

	protected abstract void resetListState();
	

}
