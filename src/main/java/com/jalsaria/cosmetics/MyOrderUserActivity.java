/*
 * Lists the user's appointments as a paged, pull-to-refresh list, using the same loadData → Volley
 * → base-class handler → onDataLoaded flow as the other BaseLoadMoreListViewActivity screens. It
 * also listens on EventBus for MainCosmeticsEvent, so a successful booking elsewhere reloads the
 * first page. The registration made in onCreate is undone in onDestroy.
 */
package com.jalsaria.cosmetics;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.adapter.OrderListAdapter;
import com.jalsaria.cosmetics.entity.SearchTeacherInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 *    我的预约
 */
public class MyOrderUserActivity extends BaseLoadMoreListViewActivity {
	
	/**
	 * Backing list shared with OrderListAdapter; created with the instance, so it exists before
	 * setupList builds the adapter.
	 */
	private List<SearchTeacherInfo> orders = new ArrayList<SearchTeacherInfo>();
	
	private OrderListAdapter adapter;
	private RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_user);
		TypefaceUtil.applyTypeface((ViewGroup)findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		setupHeader();
		EventBus.getDefault().register(this);
		loadData(0);
		onViewsInitialized();
	}
	
	private void setupHeader() {
		initBlankViews();
		Resources res = getResources();
		setTitle(res.getString(R.string.order_title));
		// The blank view's button opens VstarRankActivity.
		setIntentButton(res.getString(R.string.order_black_intent), VstarRankActivity.class);
		setBlankText(res.getString(R.string.order_black_tips));
		setupList();
	}
	
	private void setupList() {
		listView = (LoadMoreListView) findViewById(R.id.myorder_list);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.showRefreshing();
		listView.setRefreshWhenFocus(true);
		
		// The adapter receives blankView as well as the list.
		adapter = new OrderListAdapter(MyOrderUserActivity.this, orders, blankView);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Only ORDER_SUCESS is acted on: paging resets to 1 and reloads with mode 0, the mode of the
	 * first load in onCreate, not refresh mode 3.
	 */
	public void onEventMainThread(MainCosmeticsEvent event) {
		if (event.getType() == MainCosmeticsEvent.ORDER_SUCESS) {
			pageNumber = 1;
			loadData(0);
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered after super.onDestroy; from here no MainCosmeticsEvent triggers a reload.
		EventBus.getDefault().unregister(this);
		System.gc();
	}

	@Override
	protected void loadData(final int state) {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.beautyapp.example/api/user/subscribelist/");
		builder.addParam("page", String.valueOf(pageNumber));
		builder.addParam("count", pageSize);
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Logs the current page and the raw reply for each response.
				Logger.info("test","aaaaaaaaaaa" + pageNumber + "bb = " + response);
				// A blank body goes to handleLoadStateWithMore with the empty-appointments tip and
				// true, while network errors below pass false.
				if (!UrlBuilder.isBlank(response)) {
					handleLoadState(response, state);
				} else {
					handleLoadStateWithMore(getResources().getString(R.string.order_black_tips), state, true);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.info("test","加载失败..........");
				String msg = getResources().getString(R.string.black_content);
				if (error != null && !TextUtils.isEmpty(error.getMessage()))
					msg = error.getMessage();
				handleLoadStateWithMore(msg, state, false);
			}
		});
		request.setTag("MyOrderUserActivity_doGetData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	@Override
	protected void resetListState() {
		orders.clear();
	}

	@Override
	protected void onDataLoaded(String result, int state) {
		// An empty result leaves the list and load-more state unchanged.
		if (!TextUtils.isEmpty(result)) {
			List<SearchTeacherInfo> data = JsonParser.parseSearchTeachers(result);
			if (data != null && !data.isEmpty()) {
				orders.addAll(data);
				adapter.notifyDataSetChanged();
			}
			// With pageSize "10", a page of 10 gives false, and a page of 3, an empty page or a
			// failed parse gives true.
			boolean noMoreData = (data == null || data.isEmpty() || data.size() < Integer.valueOf(pageSize));
			setLoadMoreEnabled(noMoreData);
		}
		
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1 with mode 3 for the base handlers.
		pageNumber = 1;
		loadData(3);
	}

	@Override
	public void onLoadMore() {
		Logger.info("test","加载更多。。。。。");
		// Advanced before loading, so the request is for the next unfetched page.
		pageNumber++;
		loadData(1);
	}
	
}
