/*
 * Shows the paged withdrawal history. Each load requests page and count and hides the loading
 * layout as soon as any response or error arrives. Non-blank bodies go to handleLoadResult, which
 * leads to onDataLoaded appending RedDetailEntity items to dataList for the adapter. Refresh
 * restarts at page 1 with type 3, and load-more advances pageNumber with type 1. No category id is
 * sent.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.adapter.RedDetailAdapter;
import com.jalsaria.cosmetics.entity.RedDetailEntity;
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

/**
 * 红包明细
 */
public class RedDetailActivity extends BaseListRequestFragmentActivity {
	private RedDetailAdapter adapter;
	private List<RedDetailEntity> dataList = new ArrayList<RedDetailEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_detail);
		TypefaceUtil.applyTypeface((LinearLayout) findViewById(R.id.detail_main), this);
		// onInitView runs before initViews, and the first load starts only after initViews has
		// looked up contentLayout. Both response handlers hide that layout, so it must be set
		// first.
		onInitView();
		initViews();
		loadData(0);
	}

	private void initViews() {
		setTextViews("提现明细", false, null, R.id.head_title, 0);
		listView = (LoadMoreListView) findViewById(R.id.detail_listview);
		// The loading layout shown until the first response or error arrives.
		contentLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter = new RedDetailAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		loadData(3);
	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		loadData(1);
	}

	@Override
	public void loadData(final int loadType) {
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.beauty.example/api/wallet/cashloglist/");
		urlBuilder.addParam("page", String.valueOf(pageNumber));
		// No category parameter; only page and count, where count is the inherited pageSize.
		urlBuilder.addParam("count", pageSize);
		StringRequest request = new StringRequest(urlBuilder.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Hidden on every response, blank or not, before the body is checked.
						contentLayout.setVisibility(View.GONE);
						if (!UrlBuilder.isBlank(response)) {
							// The third argument is true only for load-more (type 1); the first
							// load and refresh pass false.
							handleLoadResult(response, loadType,
									loadType == 1);
						} else {
							// A blank body on the first load shows an empty-history message. On
							// refresh or load-more it only calls setLoadMoreEnabled(true).
							if (loadType == 0) {
								showBlankError("暂无提现记录", loadType);
							} else {
								setLoadMoreEnabled(true);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						contentLayout.setVisibility(View.GONE);
						// Uses the Volley error's message, or a fixed network-failure text when it
						// has none.
						showBlankError(error != null
								&& !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
								: "网络不给力", loadType);
					}
				});
		request.setTag("RedDetailActivity_DoGetData");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	protected void onDataLoaded(String response, int loadType) {
		Type type = new TypeToken<List<RedDetailEntity>>() {
		}.getType();
		// The TypeToken gives Gson the List element type. A body of JSON null yields null, which
		// the check below covers.
		List<RedDetailEntity> redEntities = new Gson().fromJson(response, type);
		if (redEntities != null && !redEntities.isEmpty()) {
			dataList.addAll(redEntities);
			adapter.notifyDataSetChanged();
			// A short page first calls onLoadMoreComplete on the list, then
			// setLoadMoreEnabled(true). For example, 3 records gives both calls, while 10 gives
			// setLoadMoreEnabled(false) only.
			if (redEntities.size() < 10) {
				listView.onLoadMoreComplete();
				setLoadMoreEnabled(true);
			} else {
				setLoadMoreEnabled(false);
			}
		} else {
			// An empty or null result passes false here, where the other receive screens pass
			// true.
			setLoadMoreEnabled(false);
		}
	}

	@Override
	protected void showMessage(String errorMessage) {
		// Hands the message to onDataLoaded as a load-more result, so it goes through the same
		// Gson parse as a response body.
		onDataLoaded(errorMessage, 1);
	}

	@Override
	protected void resetListState() {
		// 清空原有数据
		dataList.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Here the garbage collection is requested after the base class's onDestroy has run.
		System.gc();
	}
}
