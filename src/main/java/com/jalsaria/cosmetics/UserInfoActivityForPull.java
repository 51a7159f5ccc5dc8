/*
 * Shows one user's profile screen: a zoomable header with avatar, background and stats, above a
 * paged list of that user's tutorials. onCreate reads the uid from the launching intent and sends
 * two independent Volley requests. One fetches the profile, which fills the header and the share
 * configuration; the other fetches the first tutorial page, and onLoadMore requests later pages.
 * As the list scrolls, the title bar switches between a transparent style and a white style. The
 * profile owner can pick a new background, which is shown at once, uploaded if it is a local file,
 * then posted to the server; other viewers can subscribe, unsubscribe or share.
 */
package com.jalsaria.cosmetics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.adapter.TutorialUserAdapter;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.Photo;
import com.jalsaria.cosmetics.entity.ShareConfig;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.entity.UpyunBean;
import com.jalsaria.cosmetics.entity.VuserInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.ImageUploadTask;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.UpyunEditResultListener;
import com.jalsaria.cosmetics.view.PullToZoomListView;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.ShareMenu;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageCacheCleaner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class UserInfoActivityForPull extends BaseFragmentActivity implements View.OnClickListener, PullToZoomListView.OnLoadMoreListener {
	private VuserInfo userInfo;
	/**
	 * pageIndex is the 1-based page last requested, and pageSize is sent as the count parameter.
	 * fromSearch holds the search extra; 0 means the screen was opened from search, which makes
	 * subscribe broadcast its result.
	 */
	private int pageIndex = 1, pageSize = 10, fromSearch = -1;
	private String userName, uid;
	private TextView headTitle, headBack, headRight, tagView, orderNumView, moneyNumView, skinView;
	private ImageView headerImage, avatarView, headBackImage;
	private LinearLayout loadingLayout, levelLayout;
	private RequestQueue requestQueue;
	private PullToZoomListView listView;
	private LoadingDialog subscribeDialog;
	private TutorialUserAdapter listAdapter;
	private List<TutorialListInfo> tutorialList;
	private ShareMenu shareDialog;
	private Button orderButton;
	private ShareConfig shareConfig;
	/**
	 * Row position in the search list, sent back in the subscribe broadcast so that row can be
	 * updated.
	 */
	private int searchPosition;
	private View blankLayout, userHeadView, headDivider;
	private List<String> pickedPhotoPaths = new ArrayList<String>(); // 拍照图片路径集合
	private LoadingDialog uploadDialog;// 上传中...dialog
	private ImageUploadTask uploadTask;// 上传图片的异步任务
	private TranslateAnimation slideAnimation;// 由他生成动画效果
	private AnimationSet animationSet;// 动画组合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		uploadDialog = new LoadingDialog(this);
		tutorialList = new ArrayList<TutorialListInfo>();
		// The title shows this name until the profile response replaces it with the nickname.
		userName = getIntent().getStringExtra("name");
		uid = getIntent().getStringExtra("uid");
		fromSearch = getIntent().getIntExtra("search", -1);
		searchPosition = getIntent().getIntExtra("search_position", -1);
		requestQueue = RequestManager.getRequestQueue();
		// initViews must run before the requests, since both response handlers write to the views
		// it looks up.
		initViews();
		loadUserInfo();
		loadTutorials(0);
		this.initAnimation();
	}
	
	private void initAnimation() {
		// Slides from 110 pixels above to the resting place over one second; the 0.1 pixel x
		// offset is negligible. updateHeaderStyle plays it when the bar turns white.
		slideAnimation = new TranslateAnimation(0.1f, 0.0f, -110f, 0.0f);
		slideAnimation.setDuration(1000);
		// true makes the children of the set share the set's interpolator.
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(slideAnimation);
	}
	
	private void initViews() {
		subscribeDialog = new LoadingDialog(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (PullToZoomListView) findViewById(R.id.userinfo_list);
		listView.getHeaderContainer().addView(createHeaderView());
		listView.init();
		// The adapter shares tutorialList, so showTutorials changes rows by mutating that list and
		// then calling notifyDataSetChanged.
		listAdapter = new TutorialUserAdapter(this, tutorialList);
		listView.setAdapter(listAdapter);
		listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		// 260dp converted to pixels for the current screen density.
		listView.setmHeaderHeight(DensityUtils.dipToPx(this, 260));
		headerImage = listView.getHeaderView();
		// Needs listAdapter to exist already, because loadHeaderImage reads its display options;
		// this default image stays until the profile background arrives.
		loadHeaderImage("drawable://2130837532");
		listView.setOnLoadMoreListener(this);
		// Enabled up front; showTutorials and finishLoading turn it off when a page comes back
		// short, empty or failed.
		listView.setCanLoadMore(true);
		// The list reports its scroll state here so the title bar can change style.
		listView.setVisibleListener(new PullToZoomListView.OnVisibleListener() {
			
			@Override
			public void onVisible(int scrolledToTop) {
				updateHeaderStyle(scrolledToTop);
			}
		});
		initBlankView();
		initHeadView();
		initShareDialog();
		onViewsInitialized();
	}
	
	@Override
	protected void onDestroy() {
		// Camera shots were written for this screen only and are deleted here; album picks are
		// never added to pickedPhotoPaths, so those files are kept.
		subscribeDialog.dismiss();
		StorageUtil.deleteFiles(pickedPhotoPaths);
		if (listAdapter != null) {
			// Clears cached images that were loaded with the adapter's display options.
			ImageCacheCleaner cleaner = new ImageCacheCleaner(listAdapter.getDisplayOptions());
			if (cleaner != null) {
				cleaner.clearCache();
			}
		}
		orderButton.destroyDrawingCache();
		System.gc();
		super.onDestroy();
	}
	
	private void initHeadView() {
		userHeadView = findViewById(R.id.user_head_view);
		userHeadView.setVisibility(View.VISIBLE);
		headDivider = findViewById(R.id.user_head_drivice);
		headTitle = (TextView) findViewById(R.id.head_title);
		headRight = (TextView) findViewById(R.id.head_right);
		// The right header text opens the share menu through onClick.
		headRight.setOnClickListener(this);
		headBackImage = (ImageView) findViewById(R.id.head_back_image);
		headBack = (TextView) findViewById(R.id.head_back);
		headTitle.setText(userName);
		levelLayout = (LinearLayout) findViewById(R.id.user_level_layout);
		avatarView = (ImageView) findViewById(R.id.user_head);
		tagView = (TextView) findViewById(R.id.user_tag);
		orderNumView = (TextView) findViewById(R.id.user_order_num);
		moneyNumView = (TextView) findViewById(R.id.user_money_num);
		skinView = (TextView) findViewById(R.id.user_skin);
		orderButton = (Button) findViewById(R.id.userinfo_order);
		RippleView orderBtnLayout = (RippleView) findViewById(R.id.userinfo_order_layout);
		// Subscribing starts after the ripple finishes, and only once checkLogin passes.
		orderBtnLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			
			@Override
			public void onRippleComplete(RippleView rippleView) {
				if (checkLogin()) {
					subscribe();
				}
			}
		});
	}
	
	private void initBlankView() {
		blankLayout = findViewById(R.id.blank_layout);
		// Hidden at start; only a failed profile request shows it.
		blankLayout.setVisibility(View.GONE);
		TextView contentView = (TextView) findViewById(R.id.blank_text);
		contentView.setText(getResources().getString(R.string.black_content));
		TextView refreshView = (TextView) findViewById(R.id.blank_intent);
		refreshView.setText(getResources().getString(R.string.black_refresh));
		// Retry shows the loading layout and sends both requests again, with the tutorial request
		// again loading as a first page.
		blankLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadUserInfo();
				loadTutorials(0);
			}
		});
	}
	
	private View createHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.fragment_user_head_, null);
		TypefaceUtil.applyTypeface((ViewGroup) headerView.findViewById(R.id.main), this);
		// Only the owner may change the background. The check needs a login, a loaded profile with
		// a non-empty uid, and that uid equal to the logged-in user's; the picker's result arrives
		// in onActivityResult.
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isLoggedIn() && null != userInfo && !TextUtils.isEmpty(userInfo.getUid()) && userInfo.getUid().equals(UIApplication.getInstance().getUserInfo().getUid())) {
					Intent intent = new Intent(UserInfoActivityForPull.this, SelectUserInfoBgActivity.class);
					startActivityForResult(intent, 4);
				}
			}
		});
		return headerView;
	}
	
	/**
	 * scrolledToTop comes from the list's visibility callback. Non-negative values give a
	 * transparent bar with white text and a white back icon; negative values give an opaque white
	 * bar with pink text and a divider.
	 */
	private void updateHeaderStyle(int scrolledToTop) {
		if (scrolledToTop >= 0) {
			// Alpha is 0, so the bar is fully transparent over the header image.
			userHeadView.setBackgroundColor(0x00ffffff);
			headDivider.setVisibility(View.GONE);
			headTitle.setTextColor(Color.WHITE);
			headRight.setTextColor(Color.WHITE);
			headBack.setTextColor(Color.WHITE);
			headBackImage.setBackgroundResource(R.drawable.icon_back_w);
		} else {
			// The divider's visibility also records the current style, so the slide animation and
			// restyle run once per switch rather than on every scroll callback.
			if (headDivider.getVisibility() == View.GONE) {
				userHeadView.startAnimation(animationSet);
				userHeadView.setBackgroundColor(Color.WHITE);
				headDivider.setVisibility(View.VISIBLE);
				headBackImage.setBackgroundResource(R.drawable.btn_nav_back);
				headTitle.setTextColor(0xffff4666);
				headRight.setTextColor(0xffff4666);
				headBack.setTextColor(0xffff4666);
			}
		}
	}
	
	private void loadUserInfo() {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.cosmeticsapp.example/api/teacher/getinfo/");
		builder.addParam("uid", uid);
		StringRequest userinfoRequest = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				if (null != response) {
					// If the response does not parse, info is null: the title and share config
					// stay as they were, userInfo becomes null, and bindUserInfo does nothing.
					VuserInfo info = JsonParser.parseVuserInfo(response);
					loadingLayout.setVisibility(View.GONE);
					if (null != info) {
						headTitle.setText(info.getNickname());
					}
					// shareConfig is replaced only when the profile carries one, so until then the
					// share menu keeps showing its failure toast.
					if (null != info && null != info.getShare_config()) {
						shareConfig = info.getShare_config();
					}
					userInfo = info;
					bindUserInfo();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// The loading layout is left to the tutorial request's handlers to hide.
				blankLayout.setVisibility(View.VISIBLE);
			}
		});
		userinfoRequest.setTag("UserInfoActivity_doGetUserInfoData");
		// Recorded in the inherited volleyRequests list as well as being queued.
		volleyRequests.add(userinfoRequest);
		requestQueue.add(userinfoRequest);
	}
	
	private void bindUserInfo() {
		if (null != userInfo) {
			tagView.setText(userInfo.getAuth_text());
			// Subscriber count with a people-count suffix; the money total is formatted by
			// StringUtils.formatNumber and given a currency suffix.
			orderNumView.setText(userInfo.getSubscribe_count() + "人");
			moneyNumView.setText(StringUtils.formatNumber(userInfo.getMoney_count()) + "元");
			skinView.setText(userInfo.getSignature());
			// "1" means the viewer already subscribes, and any other value shows the subscribe
			// label; subscribe() reads the same flag to choose its endpoint.
			if (userInfo.getIs_subscribe().equals("1")) {
				orderButton.setText("已订阅");
			} else {
				orderButton.setText("订阅");
			}
			// 会员等级
			showLevelStars();
			loadAvatar(avatarView, userInfo.getAvatar());
			// Replaces the default header image with the profile background; an empty value keeps
			// the default.
			loadHeaderImage(userInfo.getBackground_image());
		}
	}
	
	private void showLevelStars() {
		// Grade is parsed by StringUtils.toInteger. Grade 3 adds three stars at indices 0, 1 and
		// 2, ahead of any views already in the layout, each with 5dp of left padding.
		int grade = StringUtils.toInteger(userInfo.getGrade());
		for (int i = 0; i < grade; i++) {
			ImageView imageview = new ImageView(this);
			imageview.setImageResource(R.drawable.icon_star);
			imageview.setPadding(DensityUtils.dipToPx(this, 5), 0, 0, 0);
			levelLayout.addView(imageview, i);
		}
	}
	
	/** 加载用户头像 */
	private void loadAvatar(ImageView avatarView, String url) {
		if (null != url && !url.equals("")) {
			// URLs starting with this image-host prefix get the suffix appended before loading;
			// all other URLs load as given.
			if (url.startsWith("http://img.imagecdn.example/")) {
				url = url + "!appavatar";
			}
			// 加载用户头像
			UIApplication.imageLoader.displayImage(url, avatarView, UIApplication.circleOptions, null);
		}
	}
	
	/**
	 * type 0 is the first page, used at start and on retry; type 1 is a further page from
	 * onLoadMore. The type is passed on to showTutorials or finishLoading and decides whether rows
	 * are replaced or appended.
	 */
	private void loadTutorials(final int type) {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.cosmeticsapp.example/api/course/personallist/");
		// page and count select which slice of the user's tutorials comes back, e.g. page 3 with
		// count 10.
		builder.addParam("page", String.valueOf(pageIndex));
		builder.addParam("count", String.valueOf(pageSize));
		builder.addParam("uid", uid);
		StringRequest tutorialsRequest = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				blankLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				// A blank body is handled like a failure for this type and stops further loading.
				if (!UrlBuilder.isBlank(response)) {
					showTutorials(type, JsonParser.parseTutorials(response));
				} else {
					finishLoading(type);
				}
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				finishLoading(type);
			}
		});
		tutorialsRequest.setTag("UserInfoActivity_doGetTutorialListData");
		volleyRequests.add(tutorialsRequest);
		requestQueue.add(tutorialsRequest);
	}
	
	/**
	 * Ends a load that brought no data. Type 0 hides the loading layout and type 1 ends the list's
	 * load-more state; both turn load-more off so onLoadMore is not called again. Other types
	 * change nothing.
	 */
	private void finishLoading(final int type) {
		switch (type) {
		case 0:
			loadingLayout.setVisibility(View.GONE);
			listView.setCanLoadMore(false);
			break;
		case 1:
			listView.onLoadComplete();
			listView.setCanLoadMore(false);
			break;
		}
	}
	
	private void showTutorials(final int type, final List<TutorialListInfo> list) {
		switch (type) {
		case 0:
			blankLayout.setVisibility(View.GONE);
			// An empty first page keeps any rows already shown and only ends the loading state.
			if (list == null || list.isEmpty() || list.size() == 0) {
				listView.onLoadComplete();
			} else {
				// A first page replaces the rows, so a retry does not duplicate them.
				tutorialList.clear();
				tutorialList.addAll(list);
				listAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			listView.onLoadComplete();
			if (null != list) {
				if (!list.isEmpty()) {
					tutorialList.addAll(list);
					listAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		// Load-more stays on only after a full page. 10 items means another page may exist, while
		// 7 items or an empty or null list ends paging. The literal 10 matches pageSize, so
		// changing one means changing the other.
		if (null != list && !list.isEmpty() && list.size() >= 10) {
			listView.setCanLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
		}
	}
	
	private void initShareDialog() {
		shareDialog = new ShareMenu(this, findViewById(R.id.main), true);
		// Positions 0 to 4 are weixin friend, weixin friends, weibo, qq space and copy link. Every
		// choice needs the shareConfig from the profile response; without it a failure toast is
		// shown.
		shareDialog.setOnMenuItemSelectedListener(new ShareMenu.OnMenuItemSelectedListener() {
			
			@Override
			public void onMenuItemSelected(int position) {
				if (shareConfig == null) {
					Toaster.showToast("获取数据失败,稍后再试");
				} else {
					switch (position) {
					case 0:
						// Content must be set on the menu before the matching share call sends it.
						shareWeixinFriend();
						shareDialog.shareToWeixin();
						break;
					case 1:
						shareWeixinFriends();
						shareDialog.shareToWeixinCircle();
						break;
					case 2:
						shareWeibo();
						shareDialog.shareToWeibo();
						break;
					case 3:
						shareQqSpace();
						shareDialog.shareToQzone();
						break;
					case 4:
						if (checkLogin()) {
							// Copying the profile link, built from uid, requires a login.
							StringUtils.copyToClipboard(UserInfoActivityForPull.this, "http://www.cosmeticsapp.example/mx/" + uid);
						}
						break;
					}
				}
			}
		});
	}
	
	private void shareWeibo() {
		// Weibo and weixin friends pass their share content as the second argument and an empty
		// third, while the other two pass title then content; all four link to the same uid-based
		// profile page.
		shareDialog.setShareContent(shareConfig.getWeibo().getShare_pic(), shareConfig.getWeibo().getShare_content(), "", "http://www.cosmeticsapp.example/mx/" + uid);
	}
	
	private void shareQqSpace() {
		shareDialog.setShareContent(shareConfig.getQq_space().getShare_pic(), shareConfig.getQq_space().getShare_title(), shareConfig.getQq_space().getShare_content(), "http://www.cosmeticsapp.example/mx/" + uid);
	}
	
	private void shareWeixinFriend() {
		shareDialog.setShareContent(shareConfig.getWeixin_friend().getShare_pic(), shareConfig.getWeixin_friend().getShare_title(), shareConfig.getWeixin_friend()
		        .getShare_content(), "http://www.cosmeticsapp.example/mx/" + uid);
	}
	
	private void shareWeixinFriends() {
		shareDialog.setShareContent(shareConfig.getWeixin_friends().getShare_pic(), shareConfig.getWeixin_friends().getShare_content(), "", "http://www.cosmeticsapp.example/mx/" + uid);
	}
	
	private void subscribe() {
		if (null == userInfo) {
			Toaster.showToast("用户信息读取失败,无法订阅");
			return;
		}
		subscribeDialog.show();
		// Captured once so the endpoint, the response handling and the error text all follow the
		// same state: "0" subscribes and "1" unsubscribes.
		final String isSubscribed = userInfo.getIs_subscribe();
		UrlBuilder builder = UrlBuilder.getInstance();
		if (isSubscribed.equals("0")) {
			builder.setBaseUrl("https://app.cosmeticsapp.example/api/user/subscribe/");
		} else if (isSubscribed.equals("1")) {
			builder.setBaseUrl("https://app.cosmeticsapp.example/api/user/unsubscribe/");
		}
		builder.addParam("uid", userInfo.getUid());
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// The body is not inspected; any successful response flips is_subscribe and the
				// button label locally.
				subscribeDialog.dismiss();
				String subscribeStatus = "";
				if (isSubscribed.equals("0")) {
					Toaster.showToast("订阅成功");
					userInfo.setIs_subscribe("1");
					orderButton.setText("已订阅");
					subscribeStatus = "1";
				} else if (isSubscribed.equals("1")) {
					Toaster.showToast("取消订阅成功");
					userInfo.setIs_subscribe("0");
					orderButton.setText("订阅");
					subscribeStatus = "0";
				}
				// Notifies EventBus subscribers that a subscription changed.
				EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.ORDER_SUCESS, "main_order_sucess"));
				// 从搜索过来
				if (fromSearch == 0) {
					// 发送通知到搜索页面
					Intent intent = new Intent();
					// The broadcast carries the search row position and the new status ("1"
					// subscribed, "0" not) so the search screen can update that row.
					intent.setAction("com.search_direct.action");
					intent.putExtra("item", searchPosition);
					intent.putExtra("order", subscribeStatus);
					sendBroadcast(intent);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				subscribeDialog.dismiss();
				// A null error falls back to a failure message for the attempted direction;
				// otherwise Volley's message is shown as it is.
				Toaster.showToast(error == null ? isSubscribed.equals("0") ? "订阅失败" : "取消订阅失败" : error.getMessage());
			}
		});
		request.setTag("UserInfoActivityForPull_doOrderOrUnorder");
		volleyRequests.add(request);
		requestQueue.add(request);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			shareDialog.show();
			break;
		}
	}
	
	@Override
	public void onLoadMore() {
		// The page number is advanced before the request so that loadTutorials sends the next
		// page.
		pageIndex++;
		loadTutorials(1);
	}
	
	private void loadHeaderImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Empty URLs are ignored, leaving the current header image in place.
			UIApplication.imageLoader.displayImage(url, headerImage, UIApplication.squareOptions, listAdapter.getDisplayOptions());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results come only from the background picker opened by the header click; the is_local
		// extra tells which source was picked.
		if (resultCode == Activity.RESULT_OK) {
			if (data.getIntExtra("is_local", 0) == 0) {
				// 预设封面: 服务器上的图片, 不用上传
				String path = data.getStringExtra("pic_path");
				loadHeaderImage(path);
				updateBackgroundImage(path);
			} else if (data.getIntExtra("is_local", 0) == 1) {
				// 本地相册: 上传, 文件是用户的, 不删
				String path = data.getStringExtra("pic_path");
				loadHeaderImage("file://" + path);
				Photo photo = new Photo();
				photo.set_data(path);
				uploadPhoto(photo);
			} else {
				// 拍照
				String path = data.getStringExtra("pic_path");
				Logger.debug("BaseFragmentActivity", "=== path === " + path);
				loadHeaderImage("file://" + path);
				// Only camera files are tracked, so onDestroy deletes them.
				pickedPhotoPaths.add(path);
				Photo photo = new Photo();
				photo.set_data(path);
				uploadPhoto(photo);
			}
		}
	}
	
	private void uploadPhoto(final Photo photo) {
		// The earlier task reference is dropped, not cancelled; each upload gets a new
		// ImageUploadTask.
		if (this.uploadTask != null) {
			uploadTask = null;
		}
		uploadTask = new ImageUploadTask();
		uploadTask.setCallback(new UpyunEditResultListener() {
			
			@Override
			public void onUpyunEditResult(List<UpyunBean> beans, EditText editText) {
				// Failure means a null or empty result or a null first item; only the first
				// uploaded image's URL is used.
				if (beans == null || beans.isEmpty() || beans.get(0) == null) {
					Logger.error("dev_user", "图片上传失败");
					Toaster.showToast("图片上传失败");
					uploadDialog.dismiss();
				} else {
					updateBackgroundImage(beans.get(0).getUrl());
				}
			}
			
		});
		Map<String, Photo> photoMap = new HashMap<String, Photo>();
		// The task receives a map keyed by the local file path.
		photoMap.put(photo.get_data(), photo);
		uploadTask.execute(photoMap);
	}
	
	private void updateBackgroundImage(final String imgUrl) {
		// A POST whose form body comes from getParams and carries the new background_image URL,
		// either a preset server image or the uploaded one.
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.cosmeticsapp.example/api/teacher/appupdate/", new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// Success is judged only by a non-blank body; both outcomes close the upload
				// dialog.
				if (!UrlBuilder.isBlank(response)) {
					uploadDialog.dismiss();
					Toaster.showToast("修改成功");
				} else {
					uploadDialog.dismiss();
					Toaster.showToast("修改失败");
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A null error or an empty message falls back to a generic network message.
				Toaster.showToast(error == null || TextUtils.isEmpty(error.getMessage()) ? "网络不给力" : error.getMessage());
			}
		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("background_image", imgUrl);
				return map;
			}
		};
		request.setTag("CosmeticUploadActivity_doHttpSend");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}
	
}
