package com.jalsaria.cosmetcs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.ReceiveMainActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.adapter.TabViewPagerAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.ReceiveMainEntity;
import com.jalsaria.cosmetics.entity.event.ActionEvent;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.PushMessageEvent;
import com.jalsaria.cosmetics.view.PbaImageView;
import com.jalsaria.cosmetics.view.ViewPagerIndicator;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private MainActivity activity;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private int unreadCount;

	private TabViewPagerAdapter pagerAdapter;

	private ViewPager viewPager;
	private PbaImageView avatarView;
	private ViewPagerIndicator tabIndicator;

	private TextView msgBadgeView;
	private TextView redIndicator;

	private Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadNoticeCategories();
			loadUnreadCount();
		}
	};

	public static MainFragment newInstance(String type) {
		MainFragment fragment = new MainFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(MainFragment.class.getSimpleName(), "+++ onCreate +++");
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_main,
				null);
		TypefaceUtil.applyTypeface(
				(LinearLayout) rootView.findViewById(R.id.main_fragment), getActivity());
		initViews();
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		tabIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.main_tab);
		avatarView = (PbaImageView) rootView.findViewById(R.id.iv_icon);
		viewPager = (ViewPager) rootView.findViewById(R.id.down);
		msgBadgeView = (TextView) rootView.findViewById(R.id.msg_badgeView);
		redIndicator = (TextView) rootView.findViewById(R.id.indicator_red);

		rootView.findViewById(R.id.tab_image).setOnClickListener(this);
		rootView.findViewById(R.id.tab_message_).setOnClickListener(this);

		fragments.add(RecommendFragment.newInstance());
		fragments.add(SquareFragment.newInstance());
		fragments.add(OrderFragment.newInstance());
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = new TabViewPagerAdapter(activity);
		viewPager.requestDisallowInterceptTouchEvent(false);
		pagerAdapter.setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);

		tabIndicator.setIndicatorTextSize(18);
		tabIndicator.setTitles(new String[] { "推荐", "广场", "订阅" });
		tabIndicator.setupWithViewPager(viewPager, 0);
		updateMessageBadge(unreadCount);

		handler.postDelayed(refreshRunnable, 500);
		tabIndicator.setPageChangeListener(new ViewPagerIndicator.PageSelectListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 2) {
					redIndicator.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.info(MainFragment.class.getSimpleName(), "+++ onCreateView +++");
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_image:
			activity.openDrawer();
			break;
		case R.id.tab_message_:
			if (checkLogin()) {
				startActivity(new Intent(activity,
						ReceiveMainActivity.class));
			}
			break;
		default:
			break;
		}
	}

	public void showAvatar(String imagePath) {
		Logger.debug(MainFragment.class.getSimpleName(), "avater === " + imagePath);
		if (TextUtils.isEmpty(imagePath)) {
			if (TextUtils.isEmpty(UIApplication.helper.getString("sso"))) {
				UIApplication.imageLoader.displayImage("drawable://2130837564",
						avatarView);
			} else {
				UIApplication.imageLoader.displayImage("drawable://2130837817",
						avatarView, UIApplication.circleOptions);
			}
		} else {
			loadAvatar(imagePath);
		}
	}

	private void loadAvatar(String imagePath) {
		String base = "http://img.image-host.example/";
		if (imagePath.startsWith(base)) {
			imagePath += "!appsharesmall";
		}
		UIApplication.imageLoader.displayImage(imagePath, avatarView,
				UIApplication.circleOptions);
	}

	// 加载通知分类
	private void loadNoticeCategories() {
		StringRequest request = new StringRequest(
				"https://app.makeup-app.example/api/NoticeCategory/noticecategorylist/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!UrlBuilder.isBlank(response)) {
							parseNoticeCounts(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						updateMessageBadge(unreadCount);
					}
				});
		request.setTag("MainFragment_doGetData");
		RequestManager.addRequest(request);
		RequestManager.getRequestQueue().add(request);
	}

	// 加载订单未读数据
	private void loadUnreadCount() {
		StringRequest request = new StringRequest(
				"https://app.makeup-app.example/api/course/unreadcount/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!UrlBuilder.isBlank(response)) {
							int count = Integer.parseInt(response);
							if (count > 0) {
								redIndicator.setVisibility(View.VISIBLE);
							} else {
								redIndicator.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						redIndicator.setVisibility(View.GONE);
					}
				});
		request.setTag("MainFragment_doGetOrderNums");
		RequestManager.addRequest(request);
		RequestManager.getRequestQueue().add(request);
	}

	// 解析消息总数
	private void parseNoticeCounts(String response) {
		Type type = new TypeToken<List<ReceiveMainEntity>>() {
		}.getType();
		List<ReceiveMainEntity> entities = new Gson().fromJson(response, type);
		if (entities != null && !entities.isEmpty()) {
			unreadCount = 0;
			int len = entities.size();
			for (int i = 0; i < len; i++) {
				String unread = entities.get(i).getNo_read();
				if (!TextUtils.isEmpty(unread)) {
					unreadCount += Integer.parseInt(unread);
				}
			}
			updateMessageBadge(unreadCount);
		}
	}

	// 显示／隐藏消息小红点
	private void updateMessageBadge(int count) {
		Logger.v("MainFragment", "消息数 ==  " + count);
		if (count > 0) {
			msgBadgeView.setVisibility(View.VISIBLE);
		} else {
			msgBadgeView.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(BaseEvent event) {
		if (event != null) {
			if (event instanceof ActionEvent) {
				ActionEvent actionEvent = (ActionEvent) event;
				if (actionEvent.getActionName().equals("action_change")) {
					String num = actionEvent.getNum();
					Logger.debug("MainFragment", "--- 消息总数减少 ----" + num);
					if (!TextUtils.isEmpty(num)) {
						unreadCount -= Integer.parseInt(num);
						updateMessageBadge(unreadCount);
					} else {
						updateMessageBadge(0);
					}
				}
			} else if (event instanceof PushMessageEvent) {
				Logger.debug("MainFragment", "--- 获取到消息推送读取未读取数字 ---");
				loadNoticeCategories();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(refreshRunnable);
		EventBus.getDefault().unregister(this);
		System.gc();
	}
}
