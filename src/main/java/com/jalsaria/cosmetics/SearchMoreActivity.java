/*
 * Shows paged search results for the keyword passed in the launching intent: it POSTs keyword,
 * page and count to a search endpoint and feeds the parsed results into a load-more list. onCreate
 * builds the views, then requests page 1 with type 0 (first load). Reaching the list end bumps
 * page and requests with type 1. An order-success event on the EventBus resets page to 1, cancels
 * tagged in-flight requests and reloads. updateList merges each result into the shared teacherList
 * shown by the adapter, and turns load-more off once a page comes back shorter than pageSize.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.adapter.SearchTeacherAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.SearchTeacherInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMoreActivity extends BaseFragmentActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener
{
	private RequestQueue requestQueue;

	/**
	 * Sent as "count" and also used as the last-page threshold: a response with fewer than 10 rows
	 * ends paging.
	 */
	private int pageSize = 10;

	/**
	 * One-based page number, incremented by onLoadMore and reset to 1 by the order-success event;
	 * getParams reads it when the request body is built.
	 */
	private int page = 1;

	private String keyword;

	private SearchTeacherAdapter adapter;

	/**
	 * Backing list shared by reference with the adapter, so it is mutated in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<SearchTeacherInfo> teacherList = new ArrayList<SearchTeacherInfo>();

	private LinearLayout loadingLayout;

	private LoadMoreListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		keyword = getIntent().getStringExtra("keyword");
		// Registration is what routes MainCosmeticsEvent to onEventMainThread; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		initViews();
		loadData(0);
		onViewsInitialized();

	}

	private void initViews()
	{
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		findViewById(R.id.close_btn).setOnClickListener(this);
		listView = (LoadMoreListView) findViewById(R.id.search_more_list);
		listView.setCanLoadMore(true);
		// Pull-to-refresh is disabled, so nothing here issues type 2; updateList still handles
		// that case.
		listView.setCanRefresh(false);
		listView.setOnLoadListener(this);
		adapter = new SearchTeacherAdapter(this, teacherList);
		listView.setAdapter(adapter);

	}

	public void onEventMainThread(MainCosmeticsEvent event)
	{
		if (event.getType() == MainCosmeticsEvent.ORDER_SUCESS)
		{
			page = 1;
			// Cancelling by the shared tag drops a load-more still in flight, so a stale later
			// page cannot be appended after the list restarts at page 1.
			requestQueue.cancelAll("SearchMoreActivity_doGetMoreListData");
			listView.onLoadMoreComplete();
			loadData(0);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void loadData(final int type)
	{
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/search/teacher/", new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				List<SearchTeacherInfo> list = JsonParser.parseSearchTeachers(response);
				updateList(type, list);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// On any failure, whatever the type, the spinner and list indicators stop and the
				// list is marked as having no more data, so scrolling will not request again.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				listView.onNoMoreData();
			}
		})
		{
			// Builds the form body from the current keyword, page and pageSize fields at send
			// time.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyword", keyword);
				params.put("page", String.valueOf(page));
				params.put("count", String.valueOf(pageSize));
				return params;
			}

		};
		// This tag must match the one passed to cancelAll in onEventMainThread.
		stringRequest.setTag("SearchMoreActivity_doGetMoreListData");
		volleyRequests.add(stringRequest);
		RequestManager.addRequest(stringRequest);
		requestQueue.add(stringRequest);
	}

	/**
	 * Type decides how rows merge: 0 replaces, 1 appends, 2 replaces. For example, page 1
	 * returning 10 rows keeps load-more on; page 2 returning 4 rows appends them, and then 4 < 10
	 * turns paging off.
	 */
	private void updateList(int type, List<SearchTeacherInfo> list)
	{
		switch (type)
		{
			// first load
			case 0:
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// An empty or null first page hides the list entirely; the old rows are left
				// untouched.
				if (list == null || list.isEmpty())
				{
					if (list == null || list.size() == 0)
					{
						listView.setVisibility(View.GONE);

					}
				}
				else
				{
					teacherList.clear();
					teacherList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			// load more
			case 1:
				listView.onLoadMoreComplete();
				if (list != null && !list.isEmpty())
				{
					teacherList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			// refresh
			case 2:
				listView.onRefreshComplete();
				if (list != null && !list.isEmpty())
				{
					teacherList.clear();
					teacherList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
		// Runs after every type, so even a full first page leaves paging on only while pages keep
		// returning at least pageSize rows.
		if (list == null || list.isEmpty() || list.size() < pageSize)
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
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.close_btn:
				finish();
				break;
			default:
				break;
		}

	}

}
