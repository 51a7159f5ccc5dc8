/*
 * Shows two category sections, each with a title and a list sized to show all of its sub-category
 * items, filled from one category request. onCreate inflates the view once, builds both lists and
 * calls loadCategories(0). The success callback passes the parsed list to showCategories, which
 * puts the first category into the base section and the second into the day section, then sizes
 * each list with adjustListHeight. The categories list is shared with onRippleComplete, which
 * reads the first or second entry's id and name to open the tutorial screen. refresh lets the
 * parent fragment repeat the request with its own load type.
 */
package com.jalsaria.cosmetcs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TutorialCategoryActivity;
import com.jalsaria.cosmetics.adapter.CosmeticSquareAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.AllCategoryInfo;
import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo;
import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo.CusmeticsSquareItemInfo;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.WaterFallListView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场-美妆入门Fragment
 */
public class SquareCosmetcsFragment extends Fragment implements RippleView.OnRippleCompleteListener {
	
	private View rootView;
	private RequestQueue requestQueue;
	
	private RelativeLayout baseLayout;
	private RelativeLayout dayLayout;
	
	private TextView baseTitle;
	private TextView dayTitle;
	private WaterFallListView baseListView;
	private WaterFallListView dayListView;
	
	private CosmeticSquareAdapter baseAdapter;
	private CosmeticSquareAdapter dayAdapter;
	
	/**
	 * Besides holding the parsed categories, this same list object is wrapped by allCategory and
	 * handed to both adapters in showCategories, so they all see one instance.
	 */
	private List<CusmeticsSquareInfo> categories;//所有分类信息
	private List<CusmeticsSquareItemInfo> baseItems;//基础入门分类下的子分类item
	private List<CusmeticsSquareItemInfo> dayItems;//每日一妆分类下的子分类item
	
	private AllCategoryInfo allCategory;
	
	public static SquareCosmetcsFragment newInstance() {
		return new SquareCosmetcsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated here rather than in onCreateView so that initViews and the first
		// request can run during onCreate; onCreateView then returns this same instance.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_square_cosmetcs, null);
		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
		requestQueue = RequestManager.getRequestQueue();
		
		// These lists must exist before initViews, because the adapters are built over these list
		// objects. showCategories clears and refills them in place instead of replacing them, so
		// the adapters keep seeing current data.
		baseItems = new ArrayList<CusmeticsSquareItemInfo>();
		dayItems = new ArrayList<CusmeticsSquareItemInfo>();
		allCategory = new AllCategoryInfo();
		categories = new ArrayList<CusmeticsSquareInfo>();
		initViews();
		loadCategories(0);
	}
	
	private void initViews(){
		baseLayout = (RelativeLayout) rootView.findViewById(R.id.base_layout);
		dayLayout = (RelativeLayout) rootView.findViewById(R.id.day_layout);
		
		initBaseList();
		initDayList();
	}
	
	/**
	 * With type 0, a failed request hides both sections; any other type leaves them as they are.
	 * SquareFragment passes 0 for a blank-layout retry and 3 for a pull refresh.
	 */
	public void refresh(int type) {
		loadCategories(type);
	}
	
	//====基础入门
	private void initBaseList() {
		baseTitle = (TextView) rootView.findViewById(R.id.base_title);
		baseListView = (WaterFallListView) rootView.findViewById(R.id.base_list);
		// Pull refresh and the footer are turned off because this list lives inside the parent's
		// pull-to-refresh view and shows every item at once.
		baseListView.setCanRefresh(false);
		baseListView.hideFooterView();
		baseAdapter = new CosmeticSquareAdapter(this.getActivity(), baseItems);
		baseListView.setAdapter(baseAdapter);
		
		RippleView ripple = (RippleView) rootView.findViewById(R.id.base_more_layout);
		// One listener serves both "more" ripples, and onRippleComplete tells them apart by view
		// id.
		ripple.setOnRippleCompleteListener(this);
	}
	
	//====每日一妆
	private void initDayList(){
		dayTitle = (TextView) rootView.findViewById(R.id.day_title);
		dayListView = (WaterFallListView) rootView.findViewById(R.id.day_list);
		dayListView.setCanRefresh(false);
		dayListView.hideFooterView();
		dayAdapter = new CosmeticSquareAdapter(this.getActivity(), dayItems);
		dayListView.setAdapter(dayAdapter);
		
		RippleView ripple = (RippleView) rootView.findViewById(R.id.day_more_layout);
		ripple.setOnRippleCompleteListener(this);
	}
	
	/**
	 * 获取分类列表信息
	 */
	private void loadCategories(final int loadType){
		UrlBuilder builder = UrlBuilder.getInstance();
		
		String url = "https://api.server.example/api/course/category/";
		builder.setBaseUrl(url);
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {
			@Override
            public void onResponse(String response) {
				// Both sections become visible on any successful reply, even when the parsed list
				// is null or empty.
				baseLayout.setVisibility(View.VISIBLE);
				dayLayout.setVisibility(View.VISIBLE);
				showCategories(JsonParser.parseCusmeticsSquares(response));
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Only the first load (type 0) hides the sections on error, so a failed refresh
            	// keeps what was already shown.
            	if (loadType == 0) {
            		baseLayout.setVisibility(View.GONE);
            		dayLayout.setVisibility(View.GONE);
            	}
            }
        });
		RequestManager.addRequest(request);
		requestQueue.add(request);
	}
	
	private void showCategories(List<CusmeticsSquareInfo> list){
		// Clearing happens before the null check, so a null or empty result empties all three
		// lists. allCategory and both adapters are pointed at categories on every call.
		categories.clear();
		baseItems.clear();
		dayItems.clear();
		
		allCategory.setAllCategory(categories);
		dayAdapter.setCategory(allCategory);
		baseAdapter.setCategory(allCategory);
		
		if(list != null && list.size() > 0){
			categories.addAll(list);
			// Index 0 feeds the base section and index 1 the day section. With three categories,
			// index 2 is kept in categories but is shown in neither section.
			baseTitle.setText(list.get(0).getName());
			baseItems.addAll(list.get(0).getSub_category());
			baseAdapter.notifyDataSetChanged();
			// This runs after notifyDataSetChanged so that adapter.getCount and getView reflect
			// the new items.
			adjustListHeight(baseListView);
		}
		
		if(list != null && list.size() > 1){
			dayTitle.setText(list.get(1).getName());
			dayItems.addAll(list.get(1).getSub_category());
			dayAdapter.notifyDataSetChanged();
			adjustListHeight(dayListView);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	/**
	 * Sets the list height so the whole list shows without scrolling. Example: 5 items, each 100
	 * high, divider 10. Items 0 to 4 add 500, dividers add 40, and the odd count adds the last
	 * item's 100, so the height is 640 / 2 = 320.
	 */
	public void adjustListHeight(WaterFallListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int allCount = adapter.getCount();
		int totalHeight = 0;
		int lastItemHeight = 0;
		for (int i = 0; i < allCount; i++) {
 			// Each item view is built fresh, with a null convertView, and measured with measure(0,
 			// 0), an unspecified spec. Each height is therefore the item's natural content height,
 			// and the last measured one is kept for the odd-count case.
 			View listItem = adapter.getView(i, null, listView);
 			if (listItem != null) {
				listItem.measure(0, 0); 
				totalHeight += listItem.getMeasuredHeight(); 
				lastItemHeight = listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if(adapter.getCount() % 2 == 1){
			if (allCount > 0) {
				totalHeight += listView.getDividerHeight() * (adapter.getCount() -1);
				totalHeight += lastItemHeight;
				params.height = totalHeight / 2;
			}
		}else{
			// With an even count, only the dividers are added before halving. For example, 4 items
			// of 100 with a divider of 10 give 400 + 30 = 430, so the height is 215. Integer
			// division drops any odd remainder.
			totalHeight += listView.getDividerHeight() * (adapter.getCount() -1);
			params.height = totalHeight / 2;
		}
		listView.setLayoutParams(params);
	}

	@Override
	public void onRippleComplete(RippleView rippleView) {
		// If the tapped section's category has not been loaded yet, both extras keep these initial
		// values.
		String categoryId = "";
		String categoryName = "";
		switch (rippleView.getId()) {
		case R.id.base_more_layout://基础入门
			if(categories != null && categories.size() > 0){
				categoryId = categories.get(0).getCategory_id();
				categoryName = categories.get(0).getName();
			}
			break;
		case R.id.day_more_layout://每日一妆
			if(categories != null && categories.size() > 1){
				categoryId = categories.get(1).getCategory_id();
				categoryName = categories.get(1).getName();
			}
			break;
		default:
			break;
		}
		
        Intent intent = new Intent(getActivity(), TutorialCategoryActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        getActivity().startActivity(intent);
 	}
}
