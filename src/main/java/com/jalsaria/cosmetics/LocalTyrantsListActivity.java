/*
 * Shows a paged ranking list fetched from the server, with a summary header for logged-in users.
 * onCreate loads the first page in mode 0, and LoadMoreListView callbacks start mode 1 (next page)
 * and mode 2 (pull-to-refresh from page 1). A parsed response goes to updateList; a failure or a
 * blank body goes to updateLoadState. Both methods use the mode to choose which list or layout
 * state to change. The page counter and the tyrants list are shared across requests, and the
 * adapter reads tyrants directly.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.adapter.LocalTyrantsAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.LocalTyrantsInfo;
import com.jalsaria.cosmetics.entity.SendRedSumInfo;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class LocalTyrantsListActivity extends BaseFragmentActivity implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

	// 请求队列
	private RequestQueue requestQueue;
	// 显示载入时候的图层
	private LinearLayout loadingLayout;
	private LoadMoreListView listView;
	// 加载失败的提示图层
	private View blankLayout;

	/**
	 * page is the page to request: onLoadMore raises it before requesting, a failed load-more
	 * lowers it back, and onRefresh resets it to 1.
	 */
	private int pageSize = 10,page = 1;


	/**
	 * Backing list given to the adapter; it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<LocalTyrantsInfo> tyrants = new ArrayList<LocalTyrantsInfo>();

	private LocalTyrantsAdapter adapter;
	private TextView orderPersonNum, addPersonNum,cancelPersonNum;
	private SendRedSumInfo sumInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_tryrants);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		initViews();
		loadRankList(0);
	}

	private void initViews() {
		((TextView) findViewById(R.id.head_title)).setText("土豪榜单");

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		listView = (LoadMoreListView) findViewById(R.id.vstar_list);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		// The header, and with it the first summary request, exist only for logged-in users;
		// without the header its TextViews stay null.
		if (isLoggedIn()) {
			listView.addHeaderView(createHeaderView());
		}
		adapter = new LocalTyrantsAdapter(
				this, tyrants);
		listView.setAdapter(adapter);

		initBlankView();
	}

	private void initBlankView() {
		blankLayout = findViewById(R.id.blank_layout);
		((TextView) findViewById(R.id.blank_text)).setText(getResources()
				.getString(R.string.black_content));
		TextView intentView = (TextView) findViewById(R.id.blank_intent);
		intentView.setText(getResources().getString(R.string.black_refresh));
		intentView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry shows the loading layer and reissues both requests in mode 0. Without a
				// header the summary response is ignored by the null check in its listener.
				loadingLayout.setVisibility(View.VISIBLE);
				loadSummaryInfo();
				loadRankList(0);
			}
		});
	}
	
	/**
	 * 创建headerView
	 */
	private View createHeaderView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.local_tryrants_headview, null);
		TypefaceUtil.applyTypeface((ViewGroup) headView
				.findViewById(R.id.headview), this);
		orderPersonNum = (TextView) headView.findViewById(R.id.order_person_num);
		addPersonNum = (TextView) headView.findViewById(R.id.add_person_num);
		cancelPersonNum = (TextView) headView.findViewById(R.id.cancle_person_num);
		// Opens SendRedRecordActivity with the last loaded summary, which is null until the
		// summary response arrives.
		cancelPersonNum.setOnClickListener(this);
		loadSummaryInfo();
		
		return headView;
	}
	
	/**
	 * 加载头部信息
	 */
	private void loadSummaryInfo() {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.cosmetics.example/api/wallet/getsummaryinfo/");
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
							sumInfo = new Gson().fromJson(response,
									SendRedSumInfo.class);
							// the header views exist only when the header was added
							if (sumInfo != null && orderPersonNum != null) {
								orderPersonNum.setText(sumInfo.getTotal_money()+"元");
								addPersonNum.setText(sumInfo.getRank_num());
							}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
					}
				});
		request.setTag("LocalTyrantsListActivity_doLocalInfo");
		// The tag and the extra entries in volleyRequests and RequestManager go with the request,
		// besides adding it to the queue.
		volleyRequests.add(request);
		RequestManager.addRequest(request);
		requestQueue.add(request);
	}
	
	/**
	 * 加载榜单信息
	 */
	private void loadRankList(final int mode) {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.cosmetics.example/api/wallet/userranklist/");
		// Example: with page 3 and pageSize 10 the query carries count=10 and page=3.
		builder.addParam("count", String.valueOf(pageSize));
		builder.addParam("page", String.valueOf(page));

		StringRequest request = new StringRequest(Request.Method.GET, builder.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.info("devuser", "responst = " + response);
						// A blank body goes to updateLoadState as a success, which in mode 1 means
						// there is no more data.
						if (!UrlBuilder.isBlank(response)) {
							List<LocalTyrantsInfo> list = JsonParser
									.parseLocalTyrants(response);
							updateList(mode, list);
						} else {
							updateLoadState(mode, true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						updateLoadState(mode, false);
					}
				});
		request.setTag("LocalTyrantsListActivity_doGetOrderListData");
		volleyRequests.add(request);
		RequestManager.addRequest(request);
		requestQueue.add(request);
	}

	/**
	 * Mode 0 shows the blank layer whatever the outcome. In mode 1, success marks the end of the
	 * data, while failure lowers page so the next load-more asks for the same page again. Mode 2
	 * only ends the refresh.
	 */
	private void updateLoadState(int mode, boolean isSuccess) {
		switch (mode) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			blankLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (isSuccess) {
				listView.onLoadMoreComplete();
				// 刷新footview，隐藏加载进度，显示已经全部加载
				listView.onNoMoreData();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
			} else {
				page--;
				listView.onLoadMoreComplete();
				Toaster.showToast("加载失败");
			}
			break;
		case 2:
			listView.onRefreshComplete();
			break;
		}
	}

	/**
	 * 更新列表数据
	 * 
	 * @param mode
	 *            0首次加载，1加载更多，2下拉刷新
	 */
	private void updateList(int mode, List<LocalTyrantsInfo> list) {
		// Mode 0 replaces the list or shows the blank layer when nothing came back; mode 1
		// appends; mode 2 replaces the list only when the response is non-empty.
		switch (mode) {
		case 0:
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (list != null && !list.isEmpty()) {
				blankLayout.setVisibility(View.GONE);
				tyrants.clear();
				tyrants.addAll(list);
				adapter.notifyDataSetChanged();
			} else if (list == null || list.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		case 1:
			listView.onLoadMoreComplete();
			if (list != null && !list.isEmpty()) {
				tyrants.addAll(list);
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.onRefreshComplete();
			if (list != null && !list.isEmpty()) {
				tyrants.clear();
				tyrants.addAll(list);
				adapter.notifyDataSetChanged();
			}
			break;
		}

		// Runs after the mode branch and overrides its load-more settings. A full page keeps
		// load-more on; a shorter or empty page turns it off and shows no-more-data. Example: 10
		// items keep paging, 7 items end it.
		if (list != null && !list.isEmpty() && list.size() >= pageSize) {
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();
		}
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request, so the response is for the new page.
		page++;
		loadRankList(1);
	}

	@Override
	public void onRefresh() {
		// Refresh starts again at page 1, and a non-empty result replaces the whole list.
		page = 1;
		loadRankList(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_person_num:
			Intent intent = new Intent(this, SendRedRecordActivity.class);
			intent.putExtra("suminfo", sumInfo);
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}
}
