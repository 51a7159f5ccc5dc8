package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.adapter.CosmeticPhotoAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.entity.event.CosmeticInfoEvent;
import com.jalsaria.cosmetics.entity.event.MakeUpEvent;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageCacheCleaner;

import java.util.ArrayList;
import java.util.List;

public class CosmeticAllPhotoActivity extends BaseListRequestFragmentActivity {

	private CosmeticPhotoAdapter adapter;
	private List<CosmeticPhoto> photos = new ArrayList<CosmeticPhoto>();
	private String courseId;
	private boolean noComments = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_photo);
		TypefaceUtil.applyTypeface((ViewGroup) this.findViewById(R.id.main), this);
		courseId = getIntent().getStringExtra("intent_cosmetic_id");
		noComments = getIntent().getBooleanExtra("is_nocomments", false);
		initBlankStub();
		onInitView();
		loadData(0);
		EventBus.getDefault().register(this);
	}

	private void initBlankStub() {
		setTextViews(noComments ? "未点评作品" : "全部作品", false, null, R.id.head_title, 0);
		listView = (LoadMoreListView) findViewById(R.id.photo_listview);
		contentLayout = (LinearLayout) findViewById(R.id.loading_layout);
		adapter = new CosmeticPhotoAdapter(this, photos);
		adapter.setClickEnabled(noComments);
		listView.setAdapter(adapter);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	private String buildUrl() {
		UrlBuilder builder = UrlBuilder.getInstance();
		if (noComments) {
			builder.setBaseUrl("https://app.beauty.example/api/makeup/notgradelist/");
		} else {
			builder.setBaseUrl("https://app.beauty.example/api/makeup/courselistbyaddtime/");
			builder.addParam("course_id", courseId);
		}
		builder.addParam("page", String.valueOf(pageNumber));
		builder.addParam("count", pageSize);
		return builder.build();
	}

	@Override
	public void loadData(final int flag) {
		StringRequest request = new StringRequest(buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.debug("CosmeticAllPhotoActivity", "--- 请求成功 ---");
				contentLayout.setVisibility(View.GONE);
				if (!UrlBuilder.isBlank(response))
					handleLoadResult(response, flag, false);
				else if (flag == 0)
					showBlankError("暂无数据", flag);
				else{
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
					listView.onLoadMoreComplete();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.debug("CosmeticAllPhotoActivity", "--- 请求失败 ---");
				contentLayout.setVisibility(View.GONE);
				showBlankError(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力", flag);
			}
		});
		request.setTag("CosmeticAllPhotoActivity_doGetData");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	protected void onDataLoaded(String response, int flag) {
		List<CosmeticPhoto> infos = JsonParser.parseCosmeticPhotos(response);
		if (infos != null && !infos.isEmpty()) {
			photos.addAll(infos);
			adapter.notifyDataSetChanged();
			if (infos.size() >= 10) {
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
			} else {
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.onLoadMoreComplete();
			}
		}
	}

	@Override
	protected void resetListState() {
		photos.clear();
	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		loadData(1);
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		loadData(3);
	}

	@Override
	protected void showMessage(String message) {
		onDataLoaded(message, 1);
	}

	public void onEventMainThread(Object event) {
		if (event != null) {
			if (event instanceof MakeUpEvent) {
				int position = ((MakeUpEvent) event).getPosition();
				int actionType = ((MakeUpEvent) event).getActionType();
				if (actionType == 1) {
					Logger.debug("CosmeticAllPhotoActivity", "=== 用户删除妆容 ===");
					photos.remove(position);
					adapter.notifyDataSetChanged();
				} else if (actionType == 2) {
					Logger.debug("CosmeticAllPhotoActivity", "=== 用户点赞 ===");
					photos.get(position).setIs_praise(1);
					photos.get(position).setPraise_count(String.valueOf(Integer.parseInt(photos.get(position).getPraise_count()) + 1));
					adapter.notifyDataSetChanged();
				}
			} else if (event instanceof CosmeticInfoEvent) {
				int position = ((CosmeticInfoEvent) event).getPosition();
				if (position != -1) {
					photos.get(position).setGrade(((CosmeticInfoEvent) event).getNum());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			ImageCacheCleaner cache = new ImageCacheCleaner(adapter.getDisplayOptions());
			if (cache != null)
				cache.clearCache();
		}
		EventBus.getDefault().unregister(this);
		System.gc();
	}

}
