/*
 * Shows the user's favourite tutorials as a paged, pull-to-refresh list on
 * BaseLoadMoreListViewActivity. loadData fetches page pageNumber with pageSize items, and the
 * Volley callbacks pass the reply to the base handleLoadState or handleLoadStateWithMore. The
 * overridden resetListState and onDataLoaded are how favorites is emptied and filled. onRefresh
 * restarts at page 1 with mode 3, and onLoadMore advances the page with mode 1.
 */
package com.jalsaria.cosmetics;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalsaria.cosmetics.adapter.TutorialAdapter;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageCacheCleaner;

import java.util.ArrayList;
import java.util.List;

/**
 *    我的收藏
 */
public class MyFavoriteActivity extends BaseLoadMoreListViewActivity{

	private RequestQueue requestQueue;
	
	private TutorialAdapter adapter;
	
	/**
	 * Backing list shared with TutorialAdapter; pages are appended in order.
	 */
	private List<TutorialListInfo> favorites;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		TypefaceUtil.applyTypeface((ViewGroup)findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		// Created before setupHeader so the adapter built in setupList receives this list, not
		// null.
		favorites = new ArrayList<TutorialListInfo>();
		setupHeader();
		// Volley delivers its reply on the main thread after onCreate returns, so the views set up
		// here are ready by then.
		loadData(0);
		onViewsInitialized();
	}

	private void setupHeader() {
		initBlankViews();
		Resources res = getResources();
		setTitle(res.getString(R.string.favorite_title));
		setBlankText(res.getString(R.string.favorite_black_tips));
		// The blank view's button opens TutorialCategoryActivity.
		setIntentButton(getResources().getString(R.string.favorite_black_intent), TutorialCategoryActivity.class);
		
		setupList();
	}
	
	private void setupList() {
		listView = (LoadMoreListView) findViewById(R.id.recommend_list);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.showRefreshing();
		listView.setRefreshWhenFocus(true);
		adapter = new TutorialAdapter(MyFavoriteActivity.this, favorites);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter!=null){
			// Runs after super.onDestroy and clears the image cache entries tied to the adapter's
			// display options.
			ImageCacheCleaner  cleaner = new ImageCacheCleaner(adapter.getDisplayOptions());
			if(cleaner!=null){
				cleaner.clearCache();
			}
		}
		System.gc();
	}
	
	@Override
	public void loadData(final int state) {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.beautyapp.example/api/course/myfavoritelist/");
		builder.addParam("page", String.valueOf(pageNumber));
		// pageSize is sent as a string here and parsed with Integer.valueOf in onDataLoaded.
		builder.addParam("count", pageSize);
		
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A blank body goes to handleLoadStateWithMore with the empty-favourites tip and
				// true, while network errors pass false.
				if (!UrlBuilder.isBlank(response)) {
					handleLoadState(response, state);
				} else {
					handleLoadStateWithMore(getResources().getString(R.string.favorite_black_tips), state, true);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String msg = getResources().getString(R.string.black_content);
				if (error != null && !TextUtils.isEmpty(error.getMessage()))
					msg = error.getMessage();
				handleLoadStateWithMore(msg, state, false);
			}
		});
		request.setTag("MyFavoriteActivity_doGetTutorialListData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	@Override
	protected void resetListState() {
		favorites.clear();
	}

	@Override
	protected void onDataLoaded(String result, int state) {
		// An empty result leaves the list and load-more state unchanged.
		if (!TextUtils.isEmpty(result)) {
			List<TutorialListInfo> data = JsonParser.parseTutorials(result);
			if (data != null && !data.isEmpty()) {
				favorites.addAll(data);
				adapter.notifyDataSetChanged();
			}
			// With pageSize "10", a page of 10 gives false and a page of 7, an empty page or a
			// failed parse gives true.
			boolean noMoreData = (data == null || data.isEmpty() || data.size() < Integer.valueOf(pageSize));
			setLoadMoreEnabled(noMoreData);
		}
		
	}

	@Override
	public void onRefresh() {
		// Favourites page from 1, and mode 3 is what the base handlers receive for a refresh.
		pageNumber = 1;
		loadData(3);
	}

	@Override
	public void onLoadMore() {
		// Advanced before loading, so the request is for the next unfetched page.
		pageNumber++;
		loadData(1);
	}
}
