/*
 * Search screen that switches between a saved list of past keywords and a paged list of results. A
 * keyword submitted by the search button, the keyboard's search action or a tap on a history entry
 * triggers a first-page request for a fixed number of teachers and courses. Typed keywords are
 * also added to the in-memory history. The JSON reply is parsed into SearchInfo, flattened by
 * SearchResultBuilder into the shared results list, and shown through a new SearchResultAdapter.
 * If the first page has at least five courses, load-more is enabled, and each later page appends
 * courses to that same SearchInfo and rebuilds results from it. History is stored in application
 * storage as a JSON string list. A broadcast receiver updates a teacher's subscription value in
 * results by position.
 */
package com.jalsaria.cosmetics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.adapter.SearchRecordAdapter;
import com.jalsaria.cosmetics.adapter.SearchResultAdapter;
import com.jalsaria.cosmetics.entity.Search;
import com.jalsaria.cosmetics.entity.SearchInfo;
import com.jalsaria.cosmetics.entity.SearchTutorisInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.SearchResultBuilder;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageCacheCleaner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {

	private EditText searchInput;
	private Button searchButton;
	private SearchRecordAdapter historyAdapter;
	/**
	 * The same list instance is handed to historyAdapter, so changes made here only need
	 * notifyDataSetChanged to appear.
	 */
	private List<String> searchHistory;
	private ListView recordListView;
	private LinearLayout loadingLayout;
	private TextView clearRecordButton;
	private LinearLayout recordLayout;
	private RequestQueue requestQueue;
	private LoadMoreListView resultListView;
	private SearchResultAdapter resultAdapter;
	private View blankLayout;
	private TextView blankText;
	/**
	 * Holds the first-page reply. requestMoreCourses appends to its course list, so it must be set
	 * by requestSearch before any load-more runs.
	 */
	private SearchInfo searchInfo;
	private SearchReceiver searchReceiver;
	/**
	 * Sent as teacher_count and course_count on the first request. courseCount is also the
	 * per-page count for further courses, while the "fewer than five means last page" tests below
	 * use a literal 5.
	 */
	private int teacherCount = 6;
	private int courseCount = 5;
	/**
	 * Set to 1 by requestSearch, incremented by onLoadMore before each extra request, and
	 * decremented when that request fails so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Shared by reference with resultAdapter and the receiver. It is cleared and refilled in
	 * place, never replaced, so the adapter always sees the current contents.
	 */
	private List<Search> results = new ArrayList<Search>();
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main),this);
		// Requests are added to this shared queue directly and also recorded in the inherited
		// volleyRequests list.
		requestQueue = RequestManager.getRequestQueue();
		searchHistory = new ArrayList<String>();
		initViews();
		
		// Must follow initViews, which assigns searchInput.
		setupEditorAction();
		registerSearchReceiver();
		onViewsInitialized();
	}

	/**
	 * Listens for two actions that are handled the same way; onDestroy unregisters this receiver.
	 */
	private void registerSearchReceiver() {
		searchReceiver = new SearchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.search_direct.action");
		filter.addAction("com.search.action");
		registerReceiver(searchReceiver, filter);
	}

	public class SearchReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// For either action, "item" is a position in results and "order" becomes that entry's
			// teacher subscription value. A missing item extra gives -1 and is ignored. Any other
			// value must index a current result that has a teacher.
			if(intent.getAction().equals("com.search_direct.action")){
				int item = intent.getIntExtra("item", -1);
				String value = intent.getStringExtra("order");
				if(item != -1) {
					results.get(item).getTeacher().setIs_subscribe(value);
					resultAdapter.notifyDataSetChanged();
				}
				
			}else if(intent.getAction().equals("com.search.action")){
				int item = intent.getIntExtra("item", -1);
				String value = intent.getStringExtra("order");
				if(item != -1) {
					results.get(item).getTeacher().setIs_subscribe(value);
					resultAdapter.notifyDataSetChanged();
				}
				
			}
		}
		
	}
	
	private void initViews() {
		blankLayout = findViewById(R.id.blank_layout);
		// Hides the blank_intent view on the empty-state layout and sets its text for the
		// no-results case.
		findViewById(R.id.blank_intent).setVisibility(View.GONE);
		blankText = (TextView) findViewById(R.id.blank_text);
		blankText.setText("无搜索内容");
		searchInput = (EditText) findViewById(R.id.search_et);
		searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		searchInput.addTextChangedListener(searchTextWatcher);
		initRecordViews();
		initResultViews();
		// Waits 200 ms, then focusHandler toggles the soft keyboard and focuses the input.
		focusHandler.sendEmptyMessageDelayed(0, 200);
	}

	private void setupEditorAction() {
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// Only the IME search action is consumed. Returning false for other actions leaves
				// them to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					submitSearch();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Any message it receives toggles the soft keyboard and focuses the search input; the message
	 * contents are ignored.
	 */
	Handler focusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			searchInput.requestFocus();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("devlog", "onDestroy");
		hideKeyboard(searchInput);
		// History is written on exit. saveSearchHistory skips an empty list, so a cleared history
		// stays cleared only because onClick removes the stored key.
		saveSearchHistory();
		if (searchReceiver != null) {
			unregisterReceiver(searchReceiver);
		}
		if (resultAdapter != null) {
			// Clears cached images using the adapter's image options. Skipped when no search ever
			// produced results, because resultAdapter is then null.
			ImageCacheCleaner cleaner = new ImageCacheCleaner(resultAdapter.getImageOptions());
			if (cleaner != null) {
				cleaner.clearCache();
			}
		}
		
		System.gc();
	}

	private void initRecordViews() {
		recordLayout = (LinearLayout) findViewById(R.id.search_record_layout);
		recordListView = (ListView) findViewById(R.id.record_listview);
		recordListView.setOnItemClickListener(this);
		clearRecordButton = (TextView) findViewById(R.id.clean_record);
		clearRecordButton.setOnClickListener(this);
		// The adapter receives the list before loadSearchHistory fills it, which is why a single
		// notifyDataSetChanged is enough there.
		historyAdapter = new SearchRecordAdapter(this, searchHistory);
		recordListView.setAdapter(historyAdapter);
		
		loadSearchHistory();
	}

	private void initResultViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		resultListView = (LoadMoreListView) findViewById(R.id.search_list);
	}

	private void loadSearchHistory() {
		String json = UIApplication.helper.getString("search_record");
		// A null value means nothing is stored, so the clear button is hidden. Parse failures are
		// swallowed and leave the history empty.
		if (json != null) {
			try {
				Type type = new TypeToken<List<String>>() {
				}.getType();
				Gson gson = new Gson();
				searchHistory.addAll(gson.fromJson(json, type));
				historyAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}else{
			clearRecordButton.setVisibility(View.GONE);
		}
	}

	private void requestSearch() {
		// A new search always starts from the first page again.
		page = 1;
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.beautyapp.example/api/search/index/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						if (!UrlBuilder.isBlank(response)) {
							blankLayout.setVisibility(View.GONE);
							results.clear();
							searchInfo = new Gson().fromJson(response, SearchInfo.class);
							
							// With no courses and no teachers the empty state is shown and the
							// adapter is removed, since results was just cleared.
							if(searchInfo.getCourse().isEmpty() && searchInfo.getTeacher().isEmpty()){
								blankLayout.setVisibility(View.VISIBLE);
								resultListView.setAdapter(null);// results 已清空, 旧 adapter 不再用
							}else {
								// Example: 3 courses turns load-more off and marks the list
								// finished. With 5 or more, load-more is enabled and this activity
								// becomes the load listener. It is registered only here, so paging
								// needs a first page with at least five courses.
								if (searchInfo.getCourse().isEmpty()|| searchInfo.getCourse().size() < 5) {
									
									resultListView.setCanLoadMore(false);
									resultListView.setAutoLoadMore(false);
									resultListView.onNoMoreData();
								} else {
									resultListView.setCanLoadMore(true);
									resultListView.setAutoLoadMore(true);
									resultListView.setOnLoadListener(SearchActivity.this);
									
								}
								results.addAll(SearchResultBuilder.buildSearchResults(searchInfo));
								
								// Each new search builds a fresh adapter over results and gives it
								// the current input text as its keyword.
								resultAdapter = new SearchResultAdapter(SearchActivity.this, results);
								resultAdapter.setKeyword(searchInput.getText().toString());
								resultListView.setAdapter(resultAdapter);
							}

						} else {
							blankLayout.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						blankLayout.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyword", searchInput.getText().toString());
				params.put("teacher_count", String.valueOf(teacherCount));
				params.put("course_count", String.valueOf(courseCount));
				return params;
			}
		};

		// Tagged and recorded in volleyRequests as well as queued.
		request.setTag("SearchActivity_doGetResultListData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void requestMoreCourses() {
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.beautyapp.example/api/search/course/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.debug("devlog", "doGetMoreCourseListData ===========" + response);
						// The load-more footer is reset for every successful reply, before the
						// body is checked.
						resultListView.onLoadMoreComplete();
						if (!UrlBuilder.isBlank(response)) {
							Type type = new TypeToken<List<SearchTutorisInfo>>() {
							}.getType();
							Gson gson = new Gson();
							List<SearchTutorisInfo> courses = gson.fromJson(response, type);
							if (courses != null) {
								// Same threshold as the first page. For example, a page of 2
								// courses is still appended, but load-more is then turned off.
								if (courses.isEmpty() || courses.size() < 5) {
									resultListView.setCanLoadMore(false);
									resultListView.setAutoLoadMore(false);
									resultListView.onNoMoreData();
								} else {
									resultListView.setCanLoadMore(true);
									resultListView.setAutoLoadMore(true);
								}
								// New courses go into searchInfo, and results is rebuilt from the
								// whole of it, so the builder's layout of teachers and courses
								// stays intact. Refilling in place lets the existing adapter
								// simply refresh.
								searchInfo.getCourse().addAll(courses);
								results.clear();
								results.addAll(SearchResultBuilder.buildSearchResults(searchInfo));
								resultAdapter.notifyDataSetChanged();
							} else {
								resultListView.setCanLoadMore(false);
								resultListView.setAutoLoadMore(false);
								resultListView.onNoMoreData();
							}

						} else {
							Toaster.showToast("无更多数据");
							resultListView.setCanLoadMore(false);
							resultListView.setAutoLoadMore(false);
							resultListView.onNoMoreData();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						// Undoes the increment from onLoadMore, so the next attempt requests the
						// page that failed.
						page--;
						resultListView.onLoadMoreComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyword", searchInput.getText().toString());
				// page is read when Volley builds the body, after onLoadMore has already
				// incremented it.
				params.put("page", String.valueOf(page));
				params.put("count", String.valueOf(courseCount));
				return params;
			}
		};
		
		request.setTag("SearchActivity_doGetMoreCourseListData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void saveSearchHistory() {
		// An empty history is never written, so it cannot overwrite stored entries.
		if (searchHistory.size() > 0) {
			Gson gson = new Gson();
			String json = gson.toJson(searchHistory);
			UIApplication.helper.putString("search_record", json);
		}
	}

	private void hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clean_record:
			// Clears both the in-memory list and the stored key. The clear button stays hidden
			// until a later launch loads saved history again.
			searchHistory.clear();
			historyAdapter.notifyDataSetChanged();
			clearRecordButton.setVisibility(View.GONE);
			UIApplication.helper.remove("search_record");
			break;
		case R.id.search_btn:
			// The button's label decides its role: the label set while the input is empty makes it
			// close the screen instead of searching.
			if(searchButton.getText().equals("取消")){
				hideKeyboard(searchInput);
				SearchActivity.this.finish();
			}else {
				submitSearch();
			}
			break;
		default:
			break;
		}
	}

	private void submitSearch() {
		String keyword = searchInput.getText().toString();
		// Duplicate keywords are not added again, so history keeps each keyword at its first
		// position.
		if (keyword != null && !keyword.equals("")) {
			recordLayout.setVisibility(View.GONE);
			if (!searchHistory.contains(keyword)) {
				searchHistory.add(keyword);
			}
			loadingLayout.setVisibility(View.VISIBLE);

			requestSearch();
		} else {
			Toaster.showToast("请输入搜索关键词");
		}
		// The keyboard is hidden both after a search starts and after the empty-input toast.
		hideSoftInput(searchInput);
	}

	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Keeps the button label in step with the input, and onClick relies on that label.
			if (charSequence != null && charSequence.length() > 0) {
				searchButton.setText("搜索");
			} else {
				searchButton.setText("取消");
			}
			// show the history again once the input has been cleared
			if (before > 0 && charSequence != null && charSequence.length() <= 0) {
				recordLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		hideKeyboard(searchInput);
		// Fills the input with the chosen keyword and moves the caret to its end. It calls
		// requestSearch directly, so the history list is not changed and no empty-keyword check
		// runs.
		searchInput.setText(searchHistory.get(position));
		searchInput.setSelection(searchHistory.get(position).length());
		recordLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		
		requestSearch();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, because getParams sends the current value of page.
		page++;
		requestMoreCourses();
	}
}
