/*
 * Shows a paged list of review notices for the category id passed in the intent. Each load builds
 * a URL with page, count and category_id and queues it. On a non-blank response, the inherited
 * handleLoadResult leads to onDataLoaded. There a JSON array is parsed into ReceiveOpnion items
 * and appended to dataList for the adapter. onRefresh restarts at page 1 and onLoadMore advances
 * pageNumber before loading. The size of each page decides the value passed to setLoadMoreEnabled.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.adapter.ReceiveOpinionAdapter;
import com.jalsaria.cosmetics.entity.ReceiveOpnion;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReceiveOpnionActivity extends BaseListRequestFragmentActivity{
	private ReceiveOpinionAdapter adapter;
	private List<ReceiveOpnion> dataList = new ArrayList<ReceiveOpnion>();
	/**
	 * Null when the intent lacks the extra; sent as category_id on every request.
	 */
	private String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_opnion);
		TypefaceUtil.applyTypeface((LinearLayout) findViewById(R.id.receive_main), this);
		categoryId = getIntent().getStringExtra("intent_category_id");
		// The category id is read first because initViews ends with the first request,
		// loadData(0).
		initViews();
		initWithLoadMore(true);
	}

	private void initViews() {
		setTextViews("点评", false, null, R.id.head_title, 0);
		listView = (LoadMoreListView) findViewById(R.id.receive_listview);
		listView.setCanRefresh(true);
		// Refresh and automatic load-more are both enabled, with this activity as listener for
		// each.
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter = new ReceiveOpinionAdapter(this, dataList);
		listView.setAdapter(adapter);
		setLoadMoreEnabled(true);
		listView.setRefreshWhenFocus(true);
		// 请求数据
		loadData(0);
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		loadData(3);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request, so after a refresh the next load-more asks for page 2 with
		// type 1.
		pageNumber++;
		loadData(1);
	}

	@Override
	public void loadData(final int loadType) {
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.beauty.example/api/notice/categorylist/");
		urlBuilder.addParam("page", String.valueOf(pageNumber));
		// count comes from the inherited pageSize; the page-size check in onDataLoaded uses a
		// fixed 10 instead.
		urlBuilder.addParam("count", pageSize);
		urlBuilder.addParam("category_id", categoryId);
		StringRequest request = new StringRequest(urlBuilder.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A blank body skips parsing. It calls setLoadMoreEnabled(true) and shows
						// the blank-error state for this load type.
						if (!UrlBuilder.isBlank(response)) {
							handleLoadResult(response, loadType, false);
						} else {
							setLoadMoreEnabled(true);
							showBlankError("暂时无数据", loadType);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Falls back to a fixed network-failure text when the Volley error has no
						// message.
						showBlankError(error != null
								&& !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
								: "网络不给力", loadType);
					}
				});
		request.setTag("ReceiveOpnionActivity_doGetData");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	protected void onDataLoaded(String response, int loadType) {
		Type type = new TypeToken<List<ReceiveOpnion>>() {
		}.getType();
		// The TypeToken keeps the List element type for Gson. A body of JSON null yields null,
		// which the next check covers.
		List<ReceiveOpnion> receiveEntities = new Gson().fromJson(response,
				type);
		if (receiveEntities != null && !receiveEntities.isEmpty()) {
			dataList.addAll(receiveEntities);
			// The threshold is a literal 10: 4 items gives setLoadMoreEnabled(true) and 10 gives
			// false. A null or empty parse also gives true.
			if (receiveEntities.size() < 10) {
				setLoadMoreEnabled(true);
			} else {
				setLoadMoreEnabled(false);
			}
			adapter.notifyDataSetChanged();
		} else {
			setLoadMoreEnabled(true);
		}
	}

	@Override
	protected void showMessage(String errorMessage) {

	}

	@Override
	protected void resetListState() {
		// 清空原有数据
		dataList.clear();
	}
}
