/*
 * Shows a carousel of banners in an auto-scrolling pager with a circle indicator, loaded from a
 * server config endpoint through the shared Volley queue. onCreate inflates the root view and
 * starts the first load; onCreateView hands back that same view, detaching it from any earlier
 * parent. The pager scrolls every 3000 ms and is started in onCreate and onResume and stopped in
 * onPause. Each response refills the shared bannerInfos list, builds a new adapter over it, and
 * shows the carousel only when at least one banner has an image URL. reload() reruns the load, and
 * onDestroy empties the list and clears the adapter's image cache.
 */
package com.jalsaria.cosmetcs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.adapter.BannerViewPage;
import com.jalsaria.cosmetics.entity.MainBannerInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.view.AutoScrollViewPager;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageCacheCleaner;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends BaseFragment {
	private static final String TAG = BannerFragment.class.getSimpleName();
	private View rootView;
	private BannerViewPage bannerAdapter;
	private List<MainBannerInfo> bannerInfos = new ArrayList<MainBannerInfo>();
	private AutoScrollViewPager viewPager;
	private LinearLayout bannerLayout;
	private CirclePageIndicator indicator;
	private RequestQueue requestQueue;
	int scrollPosition = 0;

	/**
	 * The type goes into the fragment arguments under the key "type", which Android keeps when it
	 * recreates the fragment.
	 */
	public static BannerFragment newInstance(String type) {
		BannerFragment fragment = new BannerFragment();

		// Supply type input as an argument.
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);

		return fragment;
	}

	public void reload() {
		loadBanners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestQueue = RequestManager.getRequestQueue();
		// The view is built once here, before any container exists, so it is inflated with no
		// parent, and views are looked up in it straight away. onCreateView reuses it.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_banner, null);
		viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.top);
		bannerLayout = (LinearLayout) rootView.findViewById(R.id.banner_layout);
		indicator = (CirclePageIndicator) rootView.findViewById(R.id.line_indicator);

		loadBanners();
		// Resizing is done only on a 1080x1800 screen; every other size keeps the layout's height.
		if (UIApplication.screenHeight == 1800 && UIApplication.screenWidth == 1080) {
			resizeBanner();
		}
		viewPager.setOffscreenPageLimit(1);
		viewPager.setInterval(3000);
		viewPager.startAutoScroll();
		viewPager.setStopScrollWhenTouch(true);
		viewPager.setSlideBorderMode(2);
	}

	@Override
	public void onResume() {
		super.onResume();
		viewPager.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		viewPager.stopAutoScroll();
	}

	/**
	 * The cast requires the pager's parent in fragment_banner to be a FrameLayout, or this throws
	 * ClassCastException. The height is set in raw pixels.
	 */
	private void resizeBanner() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager
				.getLayoutParams();
		params.height = 390;
		viewPager.setLayoutParams(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives the fragment's views, so on a second onCreateView it may still sit in
		// the old container. Returning it while attached would fail with "child already has a
		// parent", so that container's children are removed first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	private void loadBanners() {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.beautyapp.example/api/config/readfirstpagepic/");
		String url = builder.build();
		StringRequest listVolleyRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						// A blank body hides both views, the same as a network error.
						if (!UrlBuilder.isBlank(jsonString)) {
							// Both views are hidden first and shown again only by the loop below,
							// so a list with no usable image URL leaves the carousel hidden.
							viewPager.setVisibility(View.GONE);
							bannerLayout.setVisibility(View.GONE);
							Type listType = new TypeToken<List<MainBannerInfo>>() {
							}.getType();
							Gson gson = new Gson();
							// onDestroy sets the list to null, so a response that arrives later
							// rebuilds it here instead of throwing NullPointerException.
							if (bannerInfos == null) {
								bannerInfos = new ArrayList<MainBannerInfo>();
							}
							bannerInfos.clear();
							try {
								bannerInfos.addAll(gson
										.fromJson(jsonString, listType));
							} catch (Exception e) {
								// 回复不是轮播图列表 (如错误页): 列表为空, 轮播图不显示
							}
							Logger.info("bannerdebug", "size == " + bannerInfos.size());
							// A single entry with a non-empty image URL is enough. For example,
							// with three entries where only the second has a URL, the loop stops
							// at i = 1 and the carousel shows.
							for (int i = 0; i < bannerInfos.size(); i++) {
								if (bannerInfos.get(i).getImage_url() != null
										&& !bannerInfos.get(i).getImage_url()
												.equals("")) {
									bannerLayout.setVisibility(View.VISIBLE);
									viewPager.setVisibility(View.VISIBLE);
									break;
								}
							}
							// One page or none needs no position dots, so the indicator shows only
							// for two or more entries.
							if (bannerInfos.size() < 2) {
								indicator.setVisibility(View.GONE);
							} else {
								indicator.setVisibility(View.VISIBLE);
							}
							// A new adapter is built over the same list on each load, and the
							// indicator is rebound and reset to page 0.
							bannerAdapter = new BannerViewPage(getActivity(),
									bannerInfos);
							viewPager.setAdapter(bannerAdapter);
							indicator.setViewPager(viewPager);
							indicator.setCurrentItem(0);

						} else {
							viewPager.setVisibility(View.GONE);
							bannerLayout.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						viewPager.setVisibility(View.GONE);
						bannerLayout.setVisibility(View.GONE);
					}
				});
		requestQueue.add(listVolleyRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list is set to null here, which is why onResponse checks for null.
		if (bannerInfos != null) {
			bannerInfos.clear();
			bannerInfos = null;
		}

		// The cache cleaner uses the display options from the last adapter. With no successful
		// load there is no adapter, and nothing is cleared.
		if (bannerAdapter != null) {
			ImageCacheCleaner cleaner = new ImageCacheCleaner(
					bannerAdapter.getDisplayOptions());
			if (cleaner != null) {
				cleaner.clearCache();
			}
		}

		System.gc();
	}
}
