/*
 * Shows the user's subscription list in a paging list with pull-to-refresh and load-more. loadData
 * requests the page held in the page field: mode 0 is a first load, 1 loads more, 2 refreshes. A
 * response with items goes to handleListResult; a blank or failed response goes to
 * handleLoadResult. Both update the shared tutorialList and the list's load-more flags. The blank
 * view's button acts on state, which the last response sets to retry, open the ranking, or open
 * login. Login, logout, user-info and subscription events posted on EventBus reload from page 1,
 * and cached images are cleared when the page is hidden or destroyed.
 */
package com.jalsaria.cosmetcs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.jalsaria.image.cache.ImageCacheCleaner;
import com.jalsaria.cosmetics.LoginActivity;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.VstarRankActivity;
import com.jalsaria.cosmetics.adapter.TutorialAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements View.OnClickListener,
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

	private View rootView;
	private LoadMoreListView listView;
	private TutorialAdapter adapter;
	private RequestQueue requestQueue;
	private List<TutorialListInfo> tutorialList;
	/**
	 * A 1-based page number. onLoadMore advances it before the request, and a failed load-more
	 * moves it back.
	 */
	private int page = 1;
	private int pageSize = 10;
	private LinearLayout loadingLayout;
	private View blankLayout;
	private TextView blankText;
	private TextView blankIntentText;
	/**
	 * Set by the last response: 0 means the blank button retries, 1 opens the ranking, 2 opens
	 * login.
	 */
	private int state = 0;
	private MainActivity mainActivity;


	public static OrderFragment newInstance() {
		return new OrderFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getRequestQueue();
		tutorialList = new ArrayList<TutorialListInfo>();
		// Inflated once here and returned unchanged by onCreateView, so the views exist before the
		// first load below runs.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_order, null);
		TypefaceUtil.applyTypeface((ViewGroup)rootView.findViewById(R.id.main), getActivity());
		mainActivity = (MainActivity) getActivity();
		initViews();
		loadData(0);
		
		// Paired with the unregister in onDestroy. Matching events arrive in onEventMainThread on
		// the main thread.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		blankLayout = rootView.findViewById(R.id.blank_layout);
		blankIntentText = (TextView) rootView.findViewById(R.id.blank_intent);
		blankIntentText.setVisibility(View.VISIBLE);
		blankIntentText.setText("去看看>>");
		blankIntentText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(state == 0){
					// A retry restarts at page 1 as a first load, showing the loading view until
					// the response arrives.
					page = 1;
					loadingLayout.setVisibility(View.VISIBLE);
					loadData(0);
				}else if(state == 1){
					Intent intent = new Intent(getActivity(), VstarRankActivity.class);
					getActivity().startActivity(intent);
				}else if(state == 2){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		blankText = (TextView) rootView.findViewById(R.id.blank_text);
		blankText.setText("你还没有订阅的微明星");
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) rootView.findViewById(R.id.recommend_list);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter = new TutorialAdapter(getActivity(), tutorialList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Any of these four events resets to page 1 and reloads as mode 0, so the list is replaced
	 * rather than appended to.
	 */
	public void onEventMainThread(MainCosmeticsEvent event){
		if(event.getType() == MainCosmeticsEvent.ORDER_SUCESS
				|| event.getType() == MainCosmeticsEvent.LOGINSUCESS
				|| event.getType() == MainCosmeticsEvent.GET_USERINFO
				|| event.getType() == MainCosmeticsEvent.LOGINOUT){
			page = 1;
			loadData(0);
		}
	}

	/**
	 * 加载订阅列表
	 * 
	 * @param mode 0 首次加载，1 加载更多，2 刷新
	 */
	private void loadData(final int mode) {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.service.example/api/course/mysubscribelist/");
		// For example, page 3 with pageSize 10 asks for the third block of ten subscriptions.
		builder.addParam("page", String.valueOf(page));
		builder.addParam("count", String.valueOf(pageSize));

		StringRequest request = new StringRequest(Request.Method.GET,
				builder.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						blankIntentText.setText("去看看>>");
						blankText.setText("你还没有订阅的微明星");
						// Any response, even an empty one, sets the blank prompt to browsing the
						// ranking.
						state = 1;
						if (!UrlBuilder.isBlank(response)) {
							List<TutorialListInfo> list = JsonParser
									.parseTutorials(response);
							handleListResult(mode, list);
						} else {
							// A blank body counts as a success with no data. In mode 1 this marks
							// the end of the list.
							handleLoadResult(mode, true);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are split by login: a logged-in user is offered a retry (state
						// 0), and everyone else is offered login (state 2).
						if(mainActivity.isLoggedIn()){
							blankText.setText("您的网络不给力");
							blankIntentText.setText("点此刷新");
							state = 0;
						}else{
							blankText.setText("您尚未登录");
							blankIntentText.setText("点此登录");
							state = 2;
						}
						handleLoadResult(mode, false);
					}
				});
		RequestManager.addRequest(request);
		requestQueue.add(request);
	}

	/**
	 * 处理加载结果
	 * 
	 * @param mode
	 * @param success
	 */
	private void handleLoadResult(int mode, boolean success) {
		// Handles responses that carry no list. Mode 0 shows the blank view and mode 2 only stops
		// the refresh spinner, keeping the old items.
		switch (mode) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			blankLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (success) {
				listView.onLoadMoreComplete();
				listView.onNoMoreData();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
			} else {
				// Undoes the increment from onLoadMore, so the next scroll retries the same page.
				// For example, a failed load of page 3 leaves page at 2.
				page--;
				listView.onLoadMoreComplete();
				Toaster.showToast("加载失败");
			}
			break;
		case 2:
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理列表加载
	 * 
	 * @param mode
	 * @param list
	 */
	private void handleListResult(int mode, List<TutorialListInfo> list) {
		// A non-empty result replaces the items in modes 0 and 2 and is appended in mode 1. An
		// empty refresh keeps the old items; an empty first load shows the blank view.
		switch (mode) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			if (list != null && !list.isEmpty()) {
				listView.setVisibility(View.VISIBLE);
				blankLayout.setVisibility(View.GONE);
				tutorialList.clear();
				tutorialList.addAll(list);
				adapter.notifyDataSetChanged();
			} else if(list == null || list.size() == 0){
				blankLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		case 1:
			listView.onLoadMoreComplete();
			if (list != null && !list.isEmpty()) {
				tutorialList.addAll(list);
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.onRefreshComplete();
			if (list != null && !list.isEmpty()) {
				tutorialList.clear();
				tutorialList.addAll(list);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		// Only a full page can be followed by more. For example, 10 items keep load-more enabled,
		// while 7 items disable it and show the no-more-data footer.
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
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; handleLoadResult moves it back if the request fails.
		page++;
		loadData(1);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and, through mode 2, replaces the list instead of
		// appending.
		page = 1;
		loadData(2);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the pager hides this page, images cached under the adapter's display options are
		// cleared. The adapter null check covers calls that come before onCreate.
		super.setUserVisibleHint(isVisibleToUser);
		Logger.debug("OrderFragment", "--- setUserVisibleHint --- " + isVisibleToUser);
		if(!isVisibleToUser){
			Logger.debug("OrderFragment", "--- start clean ---");
			clearImageCache();
		}
	}
	
	private void clearImageCache() {
		if(adapter != null){
			ImageCacheCleaner cleaner = new ImageCacheCleaner(adapter.getDisplayOptions());
			if(cleaner != null){
				cleaner.clearCache();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register in onCreate, so no events reach a destroyed fragment.
		EventBus.getDefault().unregister(this);
		clearImageCache();
		System.gc();
	}
}
