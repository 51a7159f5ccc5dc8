/*
 * Builds the recommended-tutorials screen: a paged, pull-to-refresh list whose header holds a
 * banner, a study-progress card, shortcut tiles and a daily sign-in prompt. onCreate inflates the
 * view tree once, registers with EventBus, requests page 1 and queries the sign status, while
 * onCreateView only hands back that cached root. Each tutorial request carries a mode (0 first
 * load or retry, 1 load more, 2 pull refresh) that the Volley callbacks pass on to updateTutorials
 * or updateLoadState to decide how the list, blank view and loading footer change. The page
 * counter is set before each request, and user events refresh the sign prompt and study card.
 */
package com.jalsaria.cosmetcs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.jalsaria.image.cache.ImageCacheCleaner;
import com.jalsaria.cosmetics.CosmeticsLibraryActivity;
import com.jalsaria.cosmetics.DailyDaySignActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.VstarRankActivity;
import com.jalsaria.cosmetics.adapter.TutorialAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.CosmeticInfoEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.jalsaria.cosmetics.view.RippleViewLinearLayout;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends BaseFragment implements View.OnClickListener,LoadMoreListView.OnLoadMoreListener,LoadMoreListView.OnRefreshListener{
	private View rootView;
	private LoadMoreListView listView;
	private LinearLayout loadingLayout;
	private RequestQueue requestQueue;
	
	private BannerFragment bannerFragment;
	
	private RecommendStudyProcessFragment studyProcessFragment;
	private View blankLayout;
	
	private List<TutorialListInfo> tutorials;
	private TutorialAdapter tutorialAdapter;
	private LinearLayout signLayout;
	private TextView signTitle;
	
	/**
	 * One-based page sent to the server. onLoadMore increments it before requesting, a failed
	 * load-more decrements it so the next try asks for the same page, and refresh or retry reset
	 * it to 1.
	 */
	private int page = 1;
	/**
	 * Items requested per page; a reply with fewer items than this turns load-more off.
	 */
	private int pageSize = 10;

	public static RecommendFragment newInstance() {
		return new RecommendFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getRequestQueue();
		// The list must exist before initListView, because the adapter is built on this same
		// instance and later updates fill it in place.
		tutorials = new ArrayList<TutorialListInfo>();
		
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend, null);

		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
		
		initListView();
		// Registration lets the onEventMainThread methods receive events on the main thread;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		// Mode 0 means the result replaces the loading layout, and an empty result shows the blank
		// view.
		loadTutorials(0);
		checkSignStatus();
	}

	private void initListView() {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) rootView.findViewById(R.id.recommend_list);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		
		listView.addHeaderView(createHeadView());
		tutorialAdapter = new TutorialAdapter(getActivity(), tutorials);
		listView.setAdapter(tutorialAdapter);
		
		initBlankView();
	}
	
	private void initBlankView(){
		blankLayout = rootView.findViewById(R.id.blank_layout);
		TextView blankText = (TextView)rootView.findViewById(R.id.blank_text);
		blankText.setText(getActivity().getResources().getString(R.string.black_content));
		
		TextView blankIntent = (TextView)rootView.findViewById(R.id.blank_intent);
		blankIntent.setText(getActivity().getResources().getString(R.string.black_refresh));
		ImageView cosmeticsImage = (ImageView)rootView.findViewById(R.id.cosmetics_image);
		ImageView starImage = (ImageView)rootView.findViewById(R.id.star_image);
		cosmeticsImage.setOnClickListener(RecommendFragment.this);
		starImage.setOnClickListener(RecommendFragment.this);
		
		adjustImageSize(cosmeticsImage);
		adjustImageSize(starImage);
		
		// Retry from the blank view loads the first page again (mode 0 from page 1), and also
		// reloads the banner.
		blankIntent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				page = 1;
				loadTutorials(0);
				bannerFragment.reload();
			}
		});
	}
	
	private View createHeadView() {
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_headview, null);

		TypefaceUtil.applyTypeface((ViewGroup) headView.findViewById(R.id.record_head), getActivity());
		
		addBannerFragment(R.id.layout_banner);
		// 学习进度卡片也放在头部
		studyProcessFragment = new RecommendStudyProcessFragment();
		// Both child fragments go into containers inside the header and belong to this fragment's
		// child manager. commitAllowingStateLoss lets the commit go through even after state has
		// been saved.
		getChildFragmentManager().beginTransaction().add(R.id.layout_study_process, studyProcessFragment)
				.commitAllowingStateLoss();
		
		ImageView cosmeticsImage = (ImageView)headView.findViewById(R.id.cosmetics_image);
		ImageView starImage = (ImageView)headView.findViewById(R.id.star_image);
		
		RippleViewLinearLayout cosmeticsLayout = (RippleViewLinearLayout)headView.findViewById(R.id.cosmetics_layout);
		RippleViewLinearLayout starLayout = (RippleViewLinearLayout)headView.findViewById(R.id.star_layout);
		RippleViewLinearLayout signLayoutButton = (RippleViewLinearLayout)headView.findViewById(R.id.sign_ripple_btn);
		
		// Each tile opens its screen only once its ripple animation has completed.
		cosmeticsLayout.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {
			@Override
			public void onRippleComplete(RippleViewLinearLayout rippleLayout) {
				Intent intent = new Intent(getActivity(), CosmeticsLibraryActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		starLayout.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {
			@Override
			public void onRippleComplete(RippleViewLinearLayout rippleLayout) {
				Intent intent = new Intent(getActivity(), VstarRankActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		signLayoutButton.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {
			@Override
			public void onRippleComplete(RippleViewLinearLayout rippleLayout) {
				Intent intent = new Intent(getActivity(), DailyDaySignActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		adjustImageSize(cosmeticsImage);
		adjustImageSize(starImage);
		
		// Kept in fields so checkSignStatus and the event handler can later show, hide or retitle
		// the sign prompt.
		signLayout = (LinearLayout)headView.findViewById(R.id.sign_layout);
		signTitle = (TextView)headView.findViewById(R.id.sign_title);
		
		return headView;
	}
	
	
	/**
	 * The layout params must be LinearLayout.LayoutParams or the cast throws. Two tiles share the
	 * screen width less 18dp, at a 512:255 ratio. Example: width 1080 with 18dp as 54px gives 1026
	 * / 2 = 513 wide and 1026 * 255 / 2 / 512 = 255 high in integer division.
	 */
	private void adjustImageSize(ImageView imageView){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		params.width = (UIApplication.screenWidth - DensityUtils.dipToPx(getActivity(), 18.0F)) / 2;
		params.height = (UIApplication.screenWidth - DensityUtils.dipToPx(getActivity(), 18.0F)) * 255 / 2 / 512;
		imageView.setLayoutParams(params);
	}
	
	private void addBannerFragment(int layoutId) {
		// The banner is created with "0" as both its argument and its fragment tag.
		bannerFragment = BannerFragment.newInstance(String.valueOf(0));
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(layoutId, bannerFragment, String.valueOf(0));
		ft.commitAllowingStateLoss();
	}
	
	public void onEventMainThread(BaseEvent event){
		if(event != null && event instanceof MainCosmeticsEvent){
			// A login or loaded user info queries the sign status again; a logout or a sign-in hides
			// the prompt. Other types are ignored. The study card follows the user.
			if(((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.LOGINSUCESS || ((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.GET_USERINFO){
				checkSignStatus();
			}else if(((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.LOGINOUT || ((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.SIGN_SUCESS){
				signLayout.setVisibility(View.GONE);
			}
			if(((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.LOGINSUCESS || ((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.LOGINOUT
					|| ((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.GET_USERINFO){
				studyProcessFragment.refresh();
			}
		}
	}
	
	/**
	 * Any CosmeticInfoEvent refreshes the study card, once that card has been created.
	 */
	public void onEventMainThread(CosmeticInfoEvent event){
		if(event != null && studyProcessFragment != null){
			studyProcessFragment.refresh();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.debug("RecommendFragment", "--- setUserVisibleHint --- " + isVisibleToUser);
		if(!isVisibleToUser){
			Logger.debug("RecommendFragment", "--- start clean ---");
			releaseResources();
		}
	}
	
	/**
	 * Builds a cleaner from the adapter's display options and clears that cache; does nothing
	 * while the adapter is null.
	 */
	private void releaseResources(){
		if(tutorialAdapter != null){
			ImageCacheCleaner cleaner = new ImageCacheCleaner(tutorialAdapter.getDisplayOptions());
			if(cleaner != null){
				cleaner.clearCache();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering events to this
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
		releaseResources();
		System.gc();
	}
	
	/**
	 * page and pageSize are read when the URL is built, so callers set page first. The success and
	 * error callbacks both pass the same mode back to the UI methods.
	 */
	private void loadTutorials(final int mode){
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.makeup.example/api/course/commendList/");
		builder.addParam("page", String.valueOf(page));
		builder.addParam("count", String.valueOf(pageSize));

		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any reply hides the blank view first; a blank body then counts as a
						// successful load that brought no data.
						blankLayout.setVisibility(View.GONE);
						if(!UrlBuilder.isBlank(response)){
							updateTutorials(mode, JsonParser.parseTutorials(response));
						}else{
							updateLoadState(mode, true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						updateLoadState(mode, false);
					}
		});

		RequestManager.addRequest(request);
		requestQueue.add(request);
	}

	/**
	 * Handles an empty reply (isSuccess true) or a network error (false) by mode. In mode 0 both
	 * show the blank view. In mode 1 an empty reply marks the end of the list, while an error
	 * rolls page back and shows a toast. In mode 2 only the refresh indicator is closed.
	 */
	private void updateLoadState(int mode, boolean isSuccess){
		switch (mode) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			blankLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			if(isSuccess == true){
				listView.onLoadMoreComplete();
				listView.onNoMoreData();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
			}else{
				page --;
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
	 * Applies parsed items by mode: modes 0 and 2 replace the list and mode 1 appends. A null or
	 * empty result keeps the current items, and in mode 0 it also shows the blank view in place of
	 * the list.
	 */
	private void updateTutorials(int mode, List<TutorialListInfo> tutorialList){
		switch (mode) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if(tutorialList != null && !tutorialList.isEmpty()){
				tutorials.clear();
				tutorials.addAll(tutorialList);
				tutorialAdapter.notifyDataSetChanged();
			}
			
			if(tutorialList == null || tutorialList.size() == 0){
				blankLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			
			break;
		case 1:
			listView.onLoadMoreComplete();
			if(tutorialList != null && !tutorialList.isEmpty()){
				tutorials.addAll(tutorialList);
				tutorialAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.onRefreshComplete();
			if(tutorialList != null && !tutorialList.isEmpty()){
				tutorials.clear();
				tutorials.addAll(tutorialList);
				tutorialAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
		// Load-more stays on only when a full page arrived. With pageSize 10, a page of 10 items
		// keeps it on, while a page of 7 turns it off and marks no more data.
		if(tutorialList != null && !tutorialList.isEmpty() && tutorialList.size() >= pageSize){
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}else{
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the cached root is still attached to an earlier container, every child of that
		// container is removed so the root can be returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
	
	private void checkSignStatus(){
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.makeup.example/api/usersignin/getstatus/");
		
		StringRequest request = new StringRequest(builder.build(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.info("debuglog", "response -------" + response);
				if(!UrlBuilder.isBlank(response)){
					try {
						JSONObject object = new JSONObject(response);
						String status = object.optString("sign_status");
						String signTips = object.optString("sign_tips");
						// Only a sign_status of exactly "0" shows the prompt, titled with
						// sign_tips. A missing, empty or other value hides it. A malformed reply
						// only prints the exception and leaves the prompt as it was.
						if(TextUtils.isEmpty(status) || !status.equals("0")){
							signLayout.setVisibility(View.GONE);
						}else{
							signLayout.setVisibility(View.VISIBLE);
							signTitle.setText(signTips);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged, using the error's message or a fixed fallback text when
				// it has none. The prompt stays unchanged.
				String errorString = (error != null && !TextUtils.isEmpty(error.getMessage())) ? error.getMessage() : "网络不给力";
				Logger.error("RecommendFragment", errorString);
			}
		});
		// 设置Tag标签
		request.setTag("ResideMenu_checkSignInfo");
		RequestManager.addRequest(request);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onClick(View view) {
		// Handles taps on the images that initBlankView gave this listener.
		switch (view.getId()) {
			case R.id.cosmetics_image:
				Intent intent1 = new Intent(getActivity(), CosmeticsLibraryActivity.class);
				getActivity().startActivity(intent1);
				break;
				
			case R.id.star_image:
				Intent intent2 = new Intent(getActivity(), VstarRankActivity.class);
				getActivity().startActivity(intent2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoadMore() {
		// Advance first so loadTutorials requests the next page; if that load fails,
		// updateLoadState sets page back.
		page++;
		loadTutorials(1);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1 in mode 2, so the result replaces the list, and it also
		// reloads the banner.
		page = 1;
		loadTutorials(2);
		bannerFragment.reload();
	}
}
