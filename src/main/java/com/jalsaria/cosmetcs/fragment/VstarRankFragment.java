/*
 * Shows one ranked list, ordered by the type string given to newInstance, with paging, pull
 * refresh and automatic load-more. Each request goes through loadRanks with a load type: 0 for the
 * first load or a blank-layout retry, 1 for the next page, and 2 for a refresh. The response is
 * then routed to showRanks, or to updateLoadState for a blank body or an error. The page field is
 * shared across these paths: onLoadMore raises it before the request, a failed load-more lowers it
 * again, and onRefresh resets it to 1. After each parsed reply, load-more stays on only when a
 * full page of pageSize items came back.
 */
package com.jalsaria.cosmetcs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.VstarRankActivity;
import com.jalsaria.cosmetics.adapter.VstarRankAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.entity.VstarRankInfo;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class VstarRankFragment extends BaseFragment implements LoadMoreListView.OnLoadMoreListener,LoadMoreListView.OnRefreshListener {
	
	private View rootView;
	private RequestQueue requestQueue;
	
	private LoadMoreListView listView;
	private VstarRankAdapter rankAdapter;
	private List<VstarRankInfo> rankItems;
	
	private LinearLayout loadingLayout;
	private View blankLayout;
	
	/**
	 * This is read from the "type" argument, sent as the order param and also handed to the
	 * adapter.
	 */
	private String rankType;
	
	private VstarRankActivity activity;
	
	private int page = 1;
	private int pageSize = 10;

	/**
	 * Storing the type in the arguments bundle lets onCreate read it back through getArguments.
	 */
	public static VstarRankFragment newInstance(String type) {
		VstarRankFragment vstarRankFragment = new VstarRankFragment();
		Bundle bundle = new Bundle();
	    bundle.putString("type",type);
		vstarRankFragment.setArguments(bundle);
		return vstarRankFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vstar_rank, null);
		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
		requestQueue = RequestManager.getRequestQueue();
		
		rankItems = new ArrayList<VstarRankInfo>();
		// getArguments is only set when the fragment is created through newInstance.
		rankType = getArguments().getString("type");
		// The host must be a VstarRankActivity, because each request is added to its
		// volleyRequests list.
		activity = (VstarRankActivity) getActivity();
		
		initViews();
		loadRanks(0);
	}
	
	private void initViews() {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		
		listView = (LoadMoreListView) rootView.findViewById(R.id.vstar_list);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
 		rankAdapter = new VstarRankAdapter(getActivity(), rankItems, rankType);
		listView.setAdapter(rankAdapter);
		//无数据
		initBlankLayout();
	}
	
	/**
	 * 无数据
	 */
	private void initBlankLayout() {
		blankLayout = rootView.findViewById(R.id.blank_layout);
		TextView txt = (TextView) rootView.findViewById(R.id.blank_text);
		txt.setText(getActivity().getResources().getString(R.string.black_content));
		txt = (TextView) rootView.findViewById(R.id.blank_intent);
		txt.setVisibility(View.VISIBLE);
		txt.setText(getActivity().getResources().getString(R.string.black_refresh));
		blankLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				// A retry uses type 0 but does not reset page, so it asks for whatever page is
				// current.
				loadRanks(0);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadRanks(final int loadType){
		UrlBuilder builder = UrlBuilder.getInstance();
		String url = "https://api.server.example/api/teacher/getlist/";
		builder.setBaseUrl(url);
		builder.addParam("page",String.valueOf(page));
		builder.addParam("count",String.valueOf(pageSize));
		builder.addParam("order", rankType);
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {
			@Override
            public void onResponse(String response) {
				// A blank body skips parsing and is handled as "no data" by updateLoadState;
				// errors reach the same method with blankReply false.
				if (!UrlBuilder.isBlank(response)) {
					showRanks(loadType, JsonParser.parseVstarRanks(response));
				}else{
					updateLoadState(loadType, true);
				}
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	updateLoadState(loadType,false);
            }
        });
		request.setTag("VstarRankActivity_doGetRankListData");
		activity.volleyRequests.add(request);
		requestQueue.add(request);
	}
	
	/**
	 * blankReply is true for a blank body and false for a network error.
	 */
	private void updateLoadState(int type,boolean blankReply){
		switch (type) {
		// For the first load, a blank body and an error look the same: the blank layout with its
		// retry tap.
		case 0:
			loadingLayout.setVisibility(View.GONE);
			blankLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			if(blankReply){
				listView.onLoadMoreComplete();
				listView.onNoMoreData();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
			}else{
				// This undoes the increment from onLoadMore, so the next attempt asks for the same
				// page again. For example, if page 3 fails, page drops back to 2 and the next
				// onLoadMore requests 3 again.
				page--;
				listView.onLoadMoreComplete();
				Toaster.showToast("加载失败");	
			}
			break;
		case 2:
			// A failed or blank refresh only stops the refresh indicator; the current items stay.
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示数据
	 */
	private void showRanks(int loadType,List<VstarRankInfo> results){
		switch (loadType) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			blankLayout.setVisibility(View.GONE);
			
			// An empty first load shows the blank layout in place of an empty list.
			if(results == null || results.isEmpty()){
				if(results == null || (results != null && results.size() == 0)){
					blankLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}else{
				rankItems.clear();
				rankItems.addAll(results);
				rankAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			listView.onLoadMoreComplete();
			// Load-more appends to the list, while a refresh (type 2) replaces it. An empty
			// refresh result leaves the old items.
			if(results != null && !results.isEmpty()){
				rankItems.addAll(results);
				rankAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.onRefreshComplete();
			if(results != null && !results.isEmpty()){
				rankItems.clear();
				rankItems.addAll(results);
				rankAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
		// With pageSize 10, a reply of 10 items keeps load-more on, while 7 items turn it off and
		// mark the end of data. Only a later full page, for example after a refresh, turns it back
		// on.
		if(results != null && !results.isEmpty() && results.size() >= pageSize){
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}else{
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request; updateLoadState lowers it again if the request fails.
		page ++;
		loadRanks(1);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page, and showRanks replaces the list with its
		// result.
		page = 1;
		loadRanks(2);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		System.runFinalization();
	}
}
