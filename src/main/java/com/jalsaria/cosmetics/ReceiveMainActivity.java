/*
 * Shows the inbox entry list. A single request fetches all notice categories, and Gson turns the
 * JSON array into ReceiveMainEntity items. The items are appended to dataList, which the adapter
 * displays. Pull-to-refresh sets page 1 and reloads. No load listener is registered and the
 * request has no page parameter, so every load fetches the same list.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.adapter.ReceiveMainAdapter;
import com.jalsaria.cosmetics.entity.ReceiveMainEntity;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 收件入口
 */
public class ReceiveMainActivity extends BaseListRequestFragmentActivity {
	private ReceiveMainAdapter adapter;
	private List<ReceiveMainEntity> dataList = new ArrayList<ReceiveMainEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_main);
		TypefaceUtil.applyTypeface((LinearLayout) findViewById(R.id.receive_main), this);
		initViews();
		initWithLoadMore(true);
	}

	private void initViews() {
		setTextViews("收件箱", false, null, R.id.head_title, 0);
		listView = (LoadMoreListView) findViewById(R.id.receive_listview);
		// Only refresh is wired on this list. onLoadMore is overridden, but no load listener is
		// registered here.
		listView.setRefreshWhenFocus(true);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		adapter = new ReceiveMainAdapter(this, dataList);
		listView.setAdapter(adapter);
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
		pageNumber++;
		loadData(1);
	}

	@Override
	public void loadData(final int loadType) {
		// The URL has no query parameters, so the pageNumber changes made by onRefresh and
		// onLoadMore do not alter what is fetched.
		StringRequest request = new StringRequest("https://app.beauty.example/api/NoticeCategory/noticecategorylist/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!UrlBuilder.isBlank(response)) {
							handleLoadResult(response, loadType, false);
						} else {
							// An empty first load (type 0) only shows a toast. For refresh or
							// load-more, the blank-error state is shown instead.
							if (loadType == 0) {
								Toaster.showToast("暂无数据");
							} else {
								showBlankError("暂无数据", loadType);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Uses the Volley error's own message when present, otherwise a fixed
						// network-failure text.
						showBlankError(error != null
								&& !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
								: "网络不给力", loadType);
					}
				});
		request.setTag("ReceiveMainActivity_doGetData");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	protected void onDataLoaded(String response, int loadType) {
		Type type = new TypeToken<List<ReceiveMainEntity>>() {
		}.getType();
		// The TypeToken keeps the List element type at runtime, so Gson builds ReceiveMainEntity
		// objects. A body of JSON null yields null, hence the check below.
		List<ReceiveMainEntity> receiveEntities = new Gson().fromJson(response,
				type);
		if (receiveEntities != null && !receiveEntities.isEmpty()) {
			// Items are appended to what is already shown; only resetListState empties the list.
			dataList.addAll(receiveEntities);
			adapter.notifyDataSetChanged();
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

	@Override
	protected void onDestroy() {
		// Requests a garbage collection before the base class's onDestroy runs.
		System.gc();
		super.onDestroy();
	}
}
