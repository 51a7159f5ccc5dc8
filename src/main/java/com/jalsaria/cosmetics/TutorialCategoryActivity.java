/*
 * Shows a paged list of tutorials for one category, with pull-to-refresh, loading on scroll, and a
 * dialog to switch category. Every fetch goes through loadPage with a mode (0 initial, 1 more, 2
 * refresh), and the response callbacks keep that mode. Parsed results go to updateList, while
 * blank responses and errors go to updateLoadState. The page counter and categoryId are shared
 * state: onLoadMore and onRefresh set page before the request is built, and choosing a category
 * resets both. Categories are fetched on the first tap of the header button and then kept in
 * categories.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.adapter.TutorialAdapter;
import com.jalsaria.cosmetics.dialog.CategoryDialog;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.jalsaria.cosmetics.view.SquareItemSelectListener;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageCacheCleaner;

import java.util.ArrayList;
import java.util.List;

public class TutorialCategoryActivity extends BaseFragmentActivity implements LoadMoreListView.OnLoadMoreListener,
		LoadMoreListView.OnRefreshListener {
	private LoadMoreListView listView;
	private TutorialAdapter adapter;
	private RequestQueue requestQueue;
	private List<TutorialListInfo> tutorials;
	private LinearLayout loadingLayout;
	private String categoryId;
	private String categoryName;
	private View blankLayout;
	private TextView titleText;
	private List<CusmeticsSquareInfo> categories;
	private LoadingDialog loadingDialog;
	private TextView blankText;
	private TextView blankIntent;
	private CategoryDialog categoryDialog;
	/**
	 * One-based page number sent as the page parameter. It moves forward before a load-more
	 * request and moves back if that request fails.
	 */
	private int page = 1;
	/**
	 * Items requested per page. A response with fewer items than this is taken to mean there are
	 * no further pages.
	 */
	private int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_category);
		TypefaceUtil.applyTypeface((ViewGroup)findViewById(R.id.main),this);
		requestQueue = RequestManager.getRequestQueue();
		tutorials = new ArrayList<TutorialListInfo>();
		// Both extras may be absent. A null or empty name falls back to a fixed title in
		// initViews, and the id is passed as category_id unchanged.
		categoryId=	getIntent().getStringExtra("category_id");
		categoryName=getIntent().getStringExtra("category_name");
		categories = new ArrayList<CusmeticsSquareInfo>();
		// Views must be found before the first request is queued, because its callbacks write to
		// the list and blank-state views.
		initViews();
		// 0: initial load, 1: load more, 2: pull to refresh
		loadPage(0);
		onViewsInitialized();
	}
	private void initViews() {
		loadingDialog=new LoadingDialog(this);
		titleText=(TextView) findViewById(R.id.head_title);
		if(null!=categoryName &&!categoryName.equals("")){
			titleText.setText(categoryName);
		}else{
			titleText.setText("全部分类");
		}
		TextView categoryText = (TextView) findViewById(R.id.head_right);
		categoryText.setVisibility(View.VISIBLE);
		categoryText.setText("分类");
		categoryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap fetches categories and opens the dialog from the response. Later
				// taps reuse the cached list without a new request.
				if (categories != null && categories.size() > 0) {
					showCategoryDialog();
				} else {
					loadCategories();
				}
			}
		});
		loadingLayout=(LinearLayout) findViewById(R.id.loading_layout);
		listView=(LoadMoreListView) findViewById(R.id.recommend_list);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter=new TutorialAdapter(this, tutorials);
		listView.setAdapter(adapter);
		initBlankView();
	}
	private void initBlankView() {
		blankLayout=findViewById(R.id.blank_layout);
		blankText=(TextView) findViewById(R.id.blank_text);
		blankText.setText("当前分类还没有化妆教程");
		blankIntent=(TextView) findViewById(R.id.blank_intent);
		blankIntent.setText(getResources().getString(R.string.black_refresh));
		// Retry from the blank state: shows the loading layout again and repeats an initial-mode
		// load with the current page and category.
		blankIntent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadPage(0);
			}
		});
	}
	private void showCategoryDialog() {
		// The dialog is built once with the category list and listener, then reused on later taps.
		if (null == categoryDialog) {
			categoryDialog = new CategoryDialog(this,categories);
			categoryDialog.setCategoryListener(new SquareItemSelectListener() {
				@Override
				public void onItemSelected(CusmeticsSquareInfo.CusmeticsSquareItemInfo item) {
                    // Switching category restarts at page 1, clears cached images of the old list,
                    // and reloads in initial mode, so the list is replaced rather than appended
                    // to.
                    titleText.setText(item.getName());
                    page=1;
                    categoryId=item.getCategory_id();
                    releaseAdapter();
                    loadPage(0);
                    categoryDialog.dismiss();
				}
			});
		}
		if (!this.isFinishing()) {
			categoryDialog.show();
		}
	}
	private void loadCategories() {
		loadingDialog.show();
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.cosmetics.example/api/course/category/");
		StringRequest request = new StringRequest(Request.Method.GET, builder
				.build(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				// A null or empty parse result is treated like a failure, so the dialog only opens
				// with at least one category.
				categories = JsonParser.parseCusmeticsSquares(response);
				if (null != categories && categories.size() > 0) {
					showCategoryDialog();
				} else {
					Toaster.showToast("加载失败，请检查网络");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toaster.showToast(error != null
						&& !TextUtils.isEmpty(error.getMessage()) ? error
						.getMessage() : "加载失败，请检查网络");
				loadingDialog.dismiss();
			}
		});
		request.setTag("TutorialCategoryActivity_doGetCategoryData");
		volleyRequests.add(request);
		RequestManager.addRequest(request);
		requestQueue.add(request);
	}
	/**
	 * The URL is built from page, pageSize and categoryId at call time, so callers must set page
	 * first. The mode only decides how the response is applied.
	 */
	private void loadPage(final int mode){
		UrlBuilder builder=UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.cosmetics.example/api/course/categoryList/");
		builder.addParam("page", String.valueOf(page));
		builder.addParam("count", String.valueOf(pageSize));
		builder.addParam("category_id", categoryId);
		StringRequest request= new StringRequest(Request.Method.GET, builder.build(),new  Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				blankIntent.setVisibility(View.GONE);
				blankText.setText("当前分类还没有化妆教程");
				// A blank body counts as a successful request with no data. A network error goes
				// through the error listener with success false. Both end in updateLoadState.
				if(!UrlBuilder.isBlank(response)){
					updateList(mode, JsonParser.parseTutorials(response));
				}else{
					updateLoadState(mode, true);
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				blankText.setText("您的网络不给力");
				updateLoadState(mode, false);
			}
			
		});
		request.setTag("TutorialCategoryActivity_doGetTutorialListData");
		volleyRequests.add(request);
		RequestManager.addRequest(request);
		requestQueue.add(request);
	}
	private void updateLoadState(int mode,boolean success){
		switch (mode) {
		// Initial load: swaps the loading layout for the blank layout with its retry link.
		case 0:
			loadingLayout.setVisibility(View.GONE);
			blankLayout.setVisibility(View.VISIBLE);
		    blankIntent.setVisibility(View.VISIBLE);
			break;

		case 1:
			// An empty next page means the end was reached, so loading more is switched off. A
			// failed request steps page back: a failed request for page 3 returns page to 2, so
			// the next scroll asks for page 3 again.
			if(success){
				listView.onLoadMoreComplete();
				listView.onNoMoreData();
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
			}
			else{
				page--;
				listView.onLoadMoreComplete();
				Toaster.showToast("加载失败");
			}
			break;
		// Refresh keeps the current items and only stops the refresh indicator.
		case 2:
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	/**
	 * Applies a parsed page. Mode 0 replaces the items, or shows the blank layout when the page is
	 * empty. Mode 1 appends. Mode 2 replaces only when data came back, so an empty refresh keeps
	 * the old items.
	 */
	private void updateList(int mode, List<TutorialListInfo> list) {
		switch (mode) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (null != list && !list.isEmpty()) {
				blankLayout.setVisibility(View.GONE);
				tutorials.clear();
				tutorials.addAll(list);
				adapter.notifyDataSetChanged();
				blankLayout.setVisibility(View.GONE);
			} else if (null == list || list.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;

		case 1:
			listView.onLoadMoreComplete();
			if (null != list && !list.isEmpty()) {
				tutorials.addAll(list);
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.onRefreshComplete();
			if (null != list && !list.isEmpty()) {
				tutorials.clear();
				tutorials.addAll(list);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		// Whether more pages may exist is judged from this page's size alone. With pageSize 10, a
		// page of 10 keeps auto-loading on; 7 items, an empty list or null switch it off and show
		// the no-more-data footer.
		if (null != list && !list.isEmpty() && list.size() >= pageSize) {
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
        // Increments before the request so the URL carries the next page number.
        page++;
        loadPage(1);
	}

	@Override
	public void onRefresh() {
		// Refresh always starts from the first page.
		page = 1;
		loadPage(2);
	}
	@Override
	protected void onDestroy() {
		/**退出界面清理缓存*/
		releaseAdapter();
		// Dismisses a dialog still on screen so it does not outlive the activity window.
		if (null != categoryDialog && categoryDialog.isShowing()) {
			categoryDialog.dismiss();
			categoryDialog = null;
		}
		super.onDestroy();
	}
	/**释放适配器资源*/
	private void releaseAdapter(){
		// Clears the image cache tied to the adapter's display options. Called on category switch
		// and on destroy.
		if (null != adapter) {
			ImageCacheCleaner cleaner = new ImageCacheCleaner(
					adapter.getDisplayOptions());
			if (null != cleaner) {
				cleaner.clearCache();
			}
		}
	}
}
