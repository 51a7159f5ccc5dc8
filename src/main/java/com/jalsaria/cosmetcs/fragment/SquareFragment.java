/*
 * Builds the square screen: a search button, a grid of recommended entries from a paged request,
 * and a child SquareCosmetcsFragment placed in R.id.layout_cosmetics, all inside a pull-to-refresh
 * view. onCreate inflates the view, wires the views and calls loadVstars(0). Pulling down calls
 * loadVstars(3) and refreshes the child with the same type, and tapping the blank layout after a
 * failed first load repeats both with type 0. The load type decides how a failure is shown: 0
 * brings up the blank layout, and any other value just ends the header refresh.
 */
package com.jalsaria.cosmetcs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.SearchActivity;
import com.jalsaria.cosmetics.VstarRankActivity;
import com.jalsaria.cosmetics.adapter.SquareVstarAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.SquareVstarInfo;
import com.jalsaria.cosmetics.view.PullToRefreshView;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.UnScrollGridView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场Fragment
 */
public class SquareFragment extends BaseFragment implements OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private View rootView;
	private RequestQueue requestQueue;
	
	private PullToRefreshView pullToRefreshView;
	
	private LinearLayout loadingLayout;
	private View blankLayout;
	
	private SquareCosmetcsFragment cosmeticsFragment;
	
	private List<SquareVstarInfo> vstarItems;//v星广场
	private SquareVstarAdapter vstarAdapter;
	private View vstarView;
	
	private MainActivity mainActivity;
	
	/**
	 * page and pageSize are sent as the page and count params. Nothing in this class changes them,
	 * so every request asks for page 1 with 4 entries.
	 */
	private int page = 1;
	private int pageSize = 4;
	
	public static SquareFragment newInstance() {
		return new SquareFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in the child fragment, the view is inflated once here and returned unchanged from
		// onCreateView.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_square, null);
		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
		requestQueue = RequestManager.getRequestQueue();
		
		vstarItems = new ArrayList<SquareVstarInfo>();
		// The host activity must be a MainActivity, because loadVstars adds each request to its
		// volleyRequests list.
		mainActivity = (MainActivity) getActivity();
		
		// initViews must run before loadVstars, because the response callbacks use blankLayout,
		// loadingLayout, vstarView and pullToRefreshView.
		initViews();
		loadVstars(0);
	}
	
	private void initViews() {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		rootView.findViewById(R.id.search_layout_btn).setOnClickListener(this);
		
		pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.square_pull);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		//添加V星广场item
		initVstarSection();
		//添加美妆入门item
		loadCosmetics(R.id.layout_cosmetics);
		//无数据
		initBlankLayout();
	}
	
	/**
	 * 无数据
	 */
	private void initBlankLayout() {
		blankLayout = rootView.findViewById(R.id.blank_layout);
		
		TextView blankText = (TextView) rootView.findViewById(R.id.blank_text);
		blankText.setText(getActivity().getResources().getString(R.string.black_content));
		
		TextView blankIntent = (TextView) rootView.findViewById(R.id.blank_intent);
		blankIntent.setText(getActivity().getResources().getString(R.string.black_refresh));
		
		blankLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadVstars(0);
				// cosmeticsFragment is assigned in loadCosmetics during initViews, so it already
				// exists whenever the blank layout can be tapped.
				cosmeticsFragment.refresh(0);
			}
		});
	}

	//====V星广场
	private void initVstarSection() {
		vstarView = rootView.findViewById(R.id.vstar_view);
		// The section stays hidden until the first successful reply makes it visible.
		vstarView.setVisibility(View.GONE);
		
		RippleView ripple = (RippleView) rootView.findViewById(R.id.vstar_more_layout);
		final UnScrollGridView gridView = (UnScrollGridView)rootView.findViewById(R.id.vstart_gridview);
 		// The adapter keeps a reference to vstarItems, and loadVstars refills that list in place.
 		vstarAdapter = new SquareVstarAdapter(getActivity(), vstarItems);
		gridView.setAdapter(vstarAdapter);
		ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onRippleComplete(RippleView rippleView) {
				Intent intent = new Intent(getActivity(), VstarRankActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取广场明星列表
	 */
	private void loadVstars(final int loadType){
		UrlBuilder builder = UrlBuilder.getInstance();
		String url = "https://api.server.example/api/teacher/recommendlist/";
		builder.setBaseUrl(url);
		builder.addParam("page",String.valueOf(page));
		builder.addParam("count",String.valueOf(pageSize));
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {
			@Override
            public void onResponse(String response) {
				// On any success, the loading and blank views are hidden and the section is shown.
				// A null parse result leaves the previous items in place.
				blankLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				vstarView.setVisibility(View.VISIBLE);
				List<SquareVstarInfo> results = JsonParser.parseSquareVstars(response);
				// Only type 3 comes from the pull header, so only that type has a header refresh
				// to end.
				if (loadType == 3) {
					pullToRefreshView.onHeaderRefreshComplete();
				}
				if(results != null){
					vstarItems.clear();
					vstarItems.addAll(results);
					vstarAdapter.notifyDataSetChanged();
				}
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// On failure, type 0 swaps the loading view for the blank layout, while a refresh
            	// only ends the header animation and keeps the old items.
            	if (loadType == 0) {
            		blankLayout.setVisibility(View.VISIBLE);
            		loadingLayout.setVisibility(View.GONE);
            	} else {
            		pullToRefreshView.onHeaderRefreshComplete();
            	}
            }
        });
		request.setTag("MainActivity_doGetVstarData");
		mainActivity.volleyRequests.add(request);
    	RequestManager.addRequest(request);
		requestQueue.add(request);
	}
	
	//====美妆入门
	private void loadCosmetics(int containerId){
		cosmeticsFragment = SquareCosmetcsFragment.newInstance();
	    FragmentManager fragmentManager = getChildFragmentManager();
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    ft.add(containerId, cosmeticsFragment);
	    // commitAllowingStateLoss commits even if the activity's state has already been saved,
	    // rather than throwing. Such a transaction can be lost if the state is later restored.
	    ft.commitAllowingStateLoss();  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_layout_btn://搜索
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadVstars(3);
		// The child repeats its category request with type 3, so a failure there keeps its
		// sections visible.
		cosmeticsFragment.refresh(3);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pulling up only ends the footer animation; no further page is requested.
		pullToRefreshView.onFooterRefreshComplete();
	}
}
