/*
 * Shows the user's record of sent red packets: a header with avatar, nickname and the totals from
 * the SendRedSumInfo passed in the intent, above a paged list fetched by GET with count and page.
 * Request types are 0 for the first load, 1 for load-more (onLoadMore increments page) and 2 for
 * refresh (onRefresh resets page to 1). A non-blank body goes to updateList. A blank body goes to
 * updateLoadState as a success, and a network error goes there as a failure, which rolls page back
 * after a failed load-more. recordList is shared by reference with the adapter and changed in
 * place.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.adapter.SendRedRecordAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.entity.ManagerRedInfo;
import com.jalsaria.cosmetics.entity.SendRedSumInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class SendRedRecordActivity extends BaseFragmentActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener,
		LoadMoreListView.OnRefreshListener
{
	private RequestQueue requestQueue;
	/**
	 * Sent as "count" and used as the full-page threshold that keeps load-more enabled.
	 */
	private int pageSize = 10;
	/**
	 * One-based page; incremented before a load-more, decremented again if that load fails, reset
	 * by refresh.
	 */
	private int page = 1;
	private SendRedRecordAdapter adapter;
	private List<ManagerRedInfo> recordList = new ArrayList<ManagerRedInfo>();
	private LoadMoreListView listView;
	private LinearLayout loadingLayout;
	private TextView userNameText;
	private TextView redMoneyText;
	private TextView redRankText;
	private TextView sendNumberText;
	private SendRedSumInfo sumInfo;
	private View blankLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_tryrants);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		// May be null; createHeaderView then leaves the totals fields at their layout defaults.
		sumInfo = (SendRedSumInfo) getIntent().getSerializableExtra("suminfo");
		initViews();
		loadData(0);
	}

	private void initViews()
	{
		((TextView)findViewById(R.id.head_title)).setText("赠送记录");
		blankLayout = findViewById(R.id.blank_layout);
		((TextView)findViewById(R.id.blank_intent)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.blank_text)).setText("暂无赠送记录");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) findViewById(R.id.vstar_list);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		// The header is added before setAdapter, an order ListView required before API 19.
		listView.addHeaderView(createHeaderView());
		adapter = new SendRedRecordAdapter(this, recordList);
		listView.setAdapter(adapter);
	}

	private View createHeaderView()
	{
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		View view = LayoutInflater.from(this).inflate(R.layout.send_red_record_headview, null);
		TypefaceUtil.applyTypeface((ViewGroup)view.findViewById(R.id.headview), this);
		userNameText = (TextView) view.findViewById(R.id.user_name);
		redMoneyText = (TextView) view.findViewById(R.id.red_money);
		redRankText = (TextView) view.findViewById(R.id.red_rank);
		sendNumberText = (TextView) view.findViewById(R.id.send_number);
		ImageView headImageView = (ImageView) view.findViewById(R.id.user_head);
		if(userInfo != null)
		{
			if(userInfo.getAvatar() != null)
			{
				UIApplication.imageLoader.displayImage(userInfo.getAvatar(), headImageView,UIApplication.circleOptions,null);
			}
			userNameText.setText(userInfo.getNickname());
		}
		if (sumInfo != null)
		{
			redMoneyText.setText(sumInfo.getTotal_money());
			redRankText.setText(sumInfo.getRank_num());
			// Builds text such as "赠送给3人/5次" for 3 recipients and 5 sends.
			sendNumberText.setText("赠送给"+sumInfo.getSend_user_num() + "人/"+sumInfo.getSend_num() + "次");
		}
		return view;
	}

	private void loadData(final int type)
	{
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.example/api/wallet/sendloglist/");
		// Paging values go into the query string, so they are fixed when the URL is built, not
		// when the request runs.
		urlBuilder.addParam("count", pageSize + "");
		urlBuilder.addParam("page", page + "");
		StringRequest stringRequest = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{

				// A blank body is treated as "no data", which is distinct from a network error.
				if (!UrlBuilder.isBlank(response))
				{
					List<ManagerRedInfo> list = JsonParser.parseManagerReds(response);
					updateList(type, list);
				}
				else
				{
					updateLoadState(type, true);
				}

			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				updateLoadState(type, false);
			}
		});
		stringRequest.setTag("SendRedRecordActivity_doGetOrderListData");
		volleyRequests.add(stringRequest);
		RequestManager.addRequest(stringRequest);
		requestQueue.add(stringRequest);
	}

	/**
	 * Handles outcomes with no parsed list; isSuccess separates an empty body from a failed
	 * request.
	 */
	private void updateLoadState(int type, boolean isSuccess)
	{
		switch (type)
		{
			// first load
			case 0:
				loadingLayout.setVisibility(View.GONE);
				// An empty or failed first load shows the blank layout; the list itself stays as
				// laid out.
				blankLayout.setVisibility(View.VISIBLE);
				break;
			// load more
			case 1:
				if (isSuccess)
				{
					listView.onLoadMoreComplete();
					listView.onNoMoreData();
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
				}
				else
				{
					// Rolling page back makes the next scroll retry the same page: if page 3
					// fails, page returns to 2 and the next onLoadMore asks for 3 again.
					page--;
					listView.onLoadMoreComplete();
					Toaster.showToast("加载失败");
				}
				break;
			// refresh
			case 2:
				// Refresh only stops its indicator here, so the rows already shown remain.
				listView.onRefreshComplete();
				break;
			default:
				break;
		}

	}

	private void updateList(int type, List<ManagerRedInfo> list)
	{
		switch (type)
		{
			// first load
			case 0:
				loadingLayout.setVisibility(View.GONE);

				listView.setVisibility(View.VISIBLE);
				// An empty first page swaps the list for the blank layout.
				if (list == null || list.isEmpty())
				{
					if (list == null || list.size() == 0)
					{
						blankLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

				}
				else
				{
					blankLayout.setVisibility(View.GONE);
					recordList.clear();
					recordList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			// load more
			case 1:
				listView.onLoadMoreComplete();
				if (list != null && !list.isEmpty())
				{
					recordList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			// refresh
			case 2:
				// An empty refresh keeps the previous rows rather than clearing them.
				listView.onRefreshComplete();
				if (list != null && !list.isEmpty())
				{
					recordList.clear();
					recordList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
		// A full page re-enables paging, including after a refresh that follows an earlier end of
		// data: 10 rows keep it on, while 7 rows turn it off and show the end of data.
		if (list != null && !list.isEmpty() && list.size() >= pageSize)
		{
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}
		else
		{

			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();

		}
	}

	@Override
	public void onLoadMore()
	{
		page++;
		loadData(1);
	}

	@Override
	public void onRefresh()
	{
		// Resetting page first makes the refresh request page 1, whose rows then replace the list.
		page = 1;
		loadData(2);
	}

	@Override
	public void onClick(View v)
	{
	}

}
