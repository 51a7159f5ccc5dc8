/*
 * Builds the side drawer for MainActivity: a list whose header shows either the signed-in profile
 * or quick-login buttons, a menu rebuilt from the login state, and footer actions for about,
 * feedback and logout. Login state is the "sso" string in UIApplication.helper. refreshHeader is
 * the single path that re-reads it together with the cached user info, switches the header and
 * logout row, and rebuilds the menu. A third-party login goes through ThirdLoginHelper, then a
 * quick-login request stores the returned sso and asks MainActivity to fetch user info. Logout
 * clears that state, cancels queued requests and posts a LOGINOUT event. The whole view tree is
 * inflated once in onCreate and handed back by every onCreateView.
 */
package com.jalsaria.cosmetcs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.AboutActivity;
import com.jalsaria.cosmetics.LoginAndRegisterActivity;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.PerfectInformationActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UpFeekbackActivity;
import com.jalsaria.cosmetics.account.ThirdLoginHelper;
import com.jalsaria.cosmetics.adapter.DragMenuAdapter;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.MenuInfo;
import com.jalsaria.cosmetics.entity.ThirdLoginEntity;
import com.jalsaria.cosmetics.entity.UserBindInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.VstarInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.push.PushRegistrar;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.view.PbaImageView;
import com.jalsaria.cosmetics.view.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Every action is driven by ripple completion rather than plain clicks. Each RippleView registered
 * below routes to onRippleComplete, which dispatches on the view id.
 */
public class MenuFragment extends Fragment implements RippleView.OnRippleCompleteListener {

	/**
	 * Set in onAttach by a cast, so hosting this fragment in any other activity throws
	 * ClassCastException there.
	 */
	private MainActivity mainActivity;
	private View rootView;
	private ListView listView;
	private DragMenuAdapter adapter;
	/**
	 * The same list instance is handed to DragMenuAdapter. reloadMenu must therefore clear and
	 * refill it in place and then notify, never replace it.
	 */
	private List<MenuInfo> menuList = new ArrayList<MenuInfo>(); // 滑动菜单列表
	/********** 已登录头部元素 **********/
	private UserInfo userInfo;
	private View headerView;
	private ViewStub loggedInStub;
	private ViewStub unloggedInStub;
	private PbaImageView headerImage;
	private ImageView vstarIcon;
	private TextView nameText;
	private TextView descText;
	private RelativeLayout loggedInLayout;
	private LinearLayout fastLoginLayout;
	private RippleView aboutLayout;
	private RippleView feedLayout;
	private RippleView logoutLayout;
	/**
	 * These helpers are kept in fields only so onDestroy can cancel whichever login is still
	 * pending. Each tap on a login button replaces the previous helper for that platform.
	 */
	ThirdLoginHelper qqLoginHelper;
	ThirdLoginHelper wechatLoginHelper;
	ThirdLoginHelper weiboLoginHelper;
	private LoadingDialog loadingDialog;
	private UserBindInfo userBindInfo;
	private IWXAPI wxApi;
	
	/**
	 * Uses the no-argument Handler, which binds to the looper of the thread creating the fragment.
	 * Network callbacks send 0 to show and 1 to dismiss the loading dialog; other values are
	 * ignored.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadingDialog.show();
			}
			else if (msg.what == 1) {
				loadingDialog.dismiss();
			}
		}
		
	};

	/**
	 * 创建一个{@link MenuFragment}实例，并将{@code type}作为参数传递到该Fragment
	 * 
	 */
	public static MenuFragment newInstance(String type) {
		// The type travels in the arguments bundle, so it survives when the framework recreates
		// the fragment.
		MenuFragment fragment = new MenuFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating here, with no parent, builds the views once per instance, so setUserBindInfo
		// and refreshHeader can update them before onCreateView runs. With a null parent, the
		// root's layout_ attributes are not applied.
		rootView = LayoutInflater.from(mainActivity).inflate(
				R.layout.fragment_menu, null);
		initViews();
		// This registered instance is later handed to the WeChat login helper in onRippleComplete.
		wxApi = WXAPIFactory.createWXAPI(mainActivity, "YOUR_WECHAT_APP_ID");
		// 将Appid 存到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		loadingDialog = new LoadingDialog(mainActivity);
		
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// The header must exist before addHeaderView, and addHeaderView must come before
		// setAdapter, because older Android versions throw when a header is added after the
		// adapter.
		initHeader();
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.addHeaderView(headerView);
		adapter = new DragMenuAdapter(mainActivity, menuList);
		listView.setAdapter(adapter);
		LinearLayout footerLayout = (LinearLayout) rootView
				.findViewById(R.id.foot_menu_main);
		TypefaceUtil.applyTypeface(footerLayout, getActivity());
		aboutLayout = (RippleView) rootView.findViewById(R.id.about_layout);
		feedLayout = (RippleView) rootView.findViewById(R.id.feed_layout);
		logoutLayout = (RippleView) rootView.findViewById(R.id.out_layout);
		aboutLayout.setOnRippleCompleteListener(this);
		feedLayout.setOnRippleCompleteListener(this);
		logoutLayout.setOnRippleCompleteListener(this);

		// This must stay last, because refreshHeader writes to logoutLayout and the header views
		// found above.
		refreshHeader();
	}

	/**
	 * 初始化ListView头部元素
	 */
	@SuppressLint("InflateParams")
	private void initHeader() {
		headerView = LayoutInflater.from(mainActivity).inflate(
				R.layout.header_menu, null);
		// Each stub can be inflated only once, which is why the two init methods below guard on a
		// layout field.
		loggedInStub = (ViewStub) headerView
				.findViewById(R.id.header_menu_logined_viewstub);
		unloggedInStub = (ViewStub) headerView
				.findViewById(R.id.header_unlogined_viewstub);

		// A non-empty sso means logged in. Only the matching header is inflated now; refreshHeader
		// inflates the other one later.
		if (!TextUtils.isEmpty(UIApplication.helper.getString("sso"))) {
			initLoggedInHeader();
		} else {
			initFastLoginHeader();
		}
	}

	private void initFastLoginHeader() {
		// fastLoginLayout becomes non-null after the first inflation, which marks this work as
		// done; calling inflate on the same stub again would throw IllegalStateException.
		if (fastLoginLayout == null) {
			View fastLayout = unloggedInStub.inflate();
			fastLoginLayout = (LinearLayout) fastLayout
					.findViewById(R.id.fast_login_layout);
			((RippleView) fastLayout.findViewById(R.id.tel_ripple))
					.setOnRippleCompleteListener(this);
			((RippleView) fastLayout.findViewById(R.id.wechat_ripple))
					.setOnRippleCompleteListener(this);
			((RippleView) fastLayout.findViewById(R.id.qq_ripple))
					.setOnRippleCompleteListener(this);
			((RippleView) fastLayout.findViewById(R.id.weibo_ripple))
					.setOnRippleCompleteListener(this);
			TypefaceUtil.applyTypeface(fastLoginLayout, getActivity());
		}
	}

	private void initLoggedInHeader() {
		// Same one-time guard, keyed on loggedInLayout. It also caches the avatar, name,
		// description and badge views that refreshHeader fills in.
		if (loggedInLayout == null) {
			View loggedInView = loggedInStub.inflate();
			headerImage = (PbaImageView) loggedInView
					.findViewById(R.id.header_image);
			nameText = (TextView) loggedInView.findViewById(R.id.header_name);
			descText = (TextView) loggedInView.findViewById(R.id.header_desc);
			vstarIcon = (ImageView) loggedInView
					.findViewById(R.id.head_vstar);
			this.loggedInLayout = (RelativeLayout) loggedInView
					.findViewById(R.id.logined_layout);
			TypefaceUtil.applyTypeface(this.loggedInLayout, getActivity());
			((RippleView) loggedInView.findViewById(R.id.image_layout))
					.setOnRippleCompleteListener(this);
			((RippleView) loggedInView.findViewById(R.id.text_layout))
					.setOnRippleCompleteListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is reused each time the view is recreated, so it can still sit in an earlier
		// container. Returning a view that already has a parent makes the framework throw. Note
		// that this clears every child of that old parent, not only rootView.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	public void setUserBindInfo(UserBindInfo info) {
		userBindInfo = info;
		// Re-rendering lets the bind-account menu item pick up the new info when reloadMenu
		// rebuilds the list.
		refreshHeader();
	}
	
	/**
	 * Fetches the auth text for role "2" users into descText and caches it in
	 * UIApplication.appTag, so later refreshes skip the request. Errors are ignored and leave
	 * appTag null, so the next refresh asks again.
	 */
	public void loadVstarInfo() {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.service.example/api/teacher/getmyinfo/");
		StringRequest request = new StringRequest(Request.Method.GET, builder.build(),
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						VstarInfo info = new Gson().fromJson(response, VstarInfo.class);
						descText.setText(info.getAuth_text());
						// Any non-null value, including an empty string, counts as cached, because
						// refreshHeader only tests for null.
						UIApplication.appTag = info.getAuth_text();
					}
					
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
					
				});
		request.setTag("Main_doGetTeacherInfo");
		RequestManager.addRequest(request);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 刷新头部元素和侧滑菜单
	 */
	public void refreshHeader() {
		// Re-read on every call, because login, logout and fetchUserInfo change the user info
		// outside this fragment.
		userInfo = UIApplication.getInstance().getUserInfo();
		// Both header variants are inflated no matter the state, so the visibility switches below
		// never reach a null layout.
		initLoggedInHeader();
		initFastLoginHeader();
		if (!TextUtils.isEmpty(UIApplication.helper.getString("sso"))) {
			logoutLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.VISIBLE);
			fastLoginLayout.setVisibility(View.GONE);
		} else {
			logoutLayout.setVisibility(View.GONE);
			fastLoginLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.GONE);
		}
		// The sso and the user info are checked separately. A stored sso without user info yet
		// falls into the else branch: logged-in layout visible, but with the placeholder avatar
		// and empty texts.
		if (userInfo != null) {
			mainActivity.refreshMainFragment(userInfo.getAvatar());
			loadAvatar(userInfo.getAvatar());
			nameText.setText(userInfo.getNickname());
			// Role "2" gets the badge and the server-provided description. A null appTag means it
			// has not been loaded yet, so a request is started; the text is filled in when it
			// returns.
			if (userInfo.getRole().equals("2")) {
				if(UIApplication.appTag != null){
					descText.setText(TextUtils.isEmpty(UIApplication.appTag) ? "" : UIApplication.appTag);
				}else{
					loadVstarInfo();
				}
				vstarIcon.setImageResource(R.drawable.icon_identity);
				vstarIcon.setVisibility(View.VISIBLE);
			} else {
				descText.setText("化妆新手，努力升级中！");
				vstarIcon.setVisibility(View.GONE);
			}
		} else {
			vstarIcon.setVisibility(View.GONE);
			mainActivity.refreshMainFragment(null);
			UIApplication.imageLoader.displayImage(
					"drawable://2130837817", headerImage,
					UIApplication.circleOptions);
			nameText.setText("");
			descText.setText("");
		}
	
		// The menu is rebuilt last so its items reflect the userInfo read above.
		reloadMenu();
	}

	private void loadAvatar(String avatar) {
		String url = avatar;
		// Only URLs beginning with this host prefix get the suffix. For example, prefix + "a.jpg"
		// becomes prefix + "a.jpg!appavatar"; any other URL is loaded unchanged.
		if (avatar.startsWith("http://img.media.example/")) {
			url += "!appavatar";
		}
		UIApplication.imageLoader.displayImage(url,
				headerImage, UIApplication.circleOptions);

	}

	/**
	 * 加载侧滑菜单项
	 */
	private void reloadMenu() {
		// Cleared first so repeated refreshes do not stack duplicate entries.
		menuList.clear();
		// Ids 1 to 9 are tried, but buildMenuItem only adds cases 1 to 7, so 8 and 9 add nothing.
		// Logged out gives 4 items (4 to 7), a logged-in user of another role gives 5 (1, 4 to 7),
		// and role "2" gives all 7.
		for (int i = 1; i < 10; i++) {
			buildMenuItem(i);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 构造侧滑菜单项
	 * 
	 * @param id
	 */
	private MenuInfo buildMenuItem(int id) {
		// The item is returned even when it was not added to menuList; reloadMenu ignores the
		// return value.
		MenuInfo menuInfo = new MenuInfo();
		menuInfo.setId(id);
		switch (id) {
		case 1:
			menuInfo.setTitle("绑定账号");
			menuInfo.setIcon(R.drawable.icon_sidebar_lock);
			if (!TextUtils.isEmpty(UIApplication.helper.getString("sso"))) {
				// Every logged-in user gets the bind item. An empty UserBindInfo stands in, and is
				// kept in the field, until setUserBindInfo supplies one.
				if (userBindInfo == null) {
					userBindInfo = new UserBindInfo();
				}
				menuInfo.setBindInfo(userBindInfo);
				menuList.add(menuInfo);
			}
			break;
		case 2:
			menuInfo.setTitle("我的主页");
			menuInfo.setIcon(R.drawable.icon_sidebar_homepage);
			if (!TextUtils.isEmpty(UIApplication.helper.getString("sso")) && userInfo != null) {
				if(userInfo.getRole().equals("2"))
					menuList.add(menuInfo);
			}
			break;
		case 3:
			menuInfo.setTitle("订阅管理");
			menuInfo.setIcon(R.drawable.icon_sidebar_dygl);
			if (!TextUtils.isEmpty(UIApplication.helper.getString("sso")) && userInfo != null) {
				if(userInfo.getRole().equals("2"))
					menuList.add(menuInfo);
			}
			break;
		case 4:
			menuInfo.setTitle("我的订阅");
			menuInfo.setIcon(R.drawable.icon_sidebar_dy);
			menuList.add(menuInfo);
			break;
		case 5:
			menuInfo.setTitle("我的收藏");
			menuInfo.setIcon(R.drawable.icon_sidebar_sc);
			menuList.add(menuInfo);
			break;
		case 6:
			menuInfo.setTitle("每日签到");
			menuInfo.setIcon(R.drawable.icon_sidebar_qd);
			menuList.add(menuInfo);
			break;
		case 7:
			menuInfo.setTitle("软件升级");
			menuInfo.setIcon(R.drawable.icon_sidebar_sj);
			menuInfo.setContent("当前已经是最新版本");
			menuList.add(menuInfo);
			break;
		}
		return menuInfo;
	}

	@Override
	public void onRippleComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.tel_ripple:
			startActivity(new Intent(mainActivity,
					LoginAndRegisterActivity.class));
			break;
		case R.id.wechat_ripple:
			// A fresh helper per tap. Only the WeChat path is given wxApi and passes true to
			// login; QQ and Weibo get their Platform from ShareSDK and pass false. All three send
			// the result to thirdPartyLogin.
			wechatLoginHelper = new ThirdLoginHelper(mainActivity);
			Wechat wechat = new Wechat(mainActivity);
			wechatLoginHelper.setWxApi(wxApi);
			wechatLoginHelper.login(wechat,true);
			wechatLoginHelper.setListener(new ThirdLoginHelper.LoginListener() {
				
				@Override
				public void onLoginSuccess(ThirdLoginEntity entity) {
					thirdPartyLogin(entity);
				}
			});
			break;
		case R.id.qq_ripple:
			qqLoginHelper = new ThirdLoginHelper(mainActivity);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qqLoginHelper.login(qq,false);
			qqLoginHelper.setListener(new ThirdLoginHelper.LoginListener() {
				
				@Override
				public void onLoginSuccess(ThirdLoginEntity entity) {
					thirdPartyLogin(entity);
				}
			});
			break;
		case R.id.weibo_ripple:
			weiboLoginHelper = new ThirdLoginHelper(mainActivity);
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weiboLoginHelper.login(weibo,false);
			weiboLoginHelper.setListener(new ThirdLoginHelper.LoginListener() {
				
				@Override
				public void onLoginSuccess(ThirdLoginEntity entity) {
					thirdPartyLogin(entity);
				}
			});
			break;
		case R.id.text_layout:
		case R.id.image_layout:
			// Profile editing opens only when both the sso and the user info exist; otherwise the
			// tap does nothing.
			if (!TextUtils.isEmpty(UIApplication.helper.getString("sso"))
					&& UIApplication.getInstance().getUserInfo() != null) {
				startActivity(new Intent(mainActivity,
						PerfectInformationActivity.class));
			}
			break;
		case R.id.about_layout:
			startActivity(new Intent(mainActivity, AboutActivity.class));
			break;
		case R.id.feed_layout:
			startActivity(new Intent(mainActivity, UpFeekbackActivity.class));
			break;
		case R.id.out_layout:
			// logout runs before the drawer closes, so the LOGINOUT event is posted while the
			// drawer is still open.
			logout();
			mainActivity.closeDrawer();
			break;
		}
	}
	
	/**
	 * 三方登录
	 */
	private void thirdPartyLogin(final ThirdLoginEntity entity) {
		// A null entity means the helper delivered no profile, so only a toast is shown and no
		// request is sent.
		if (entity == null) {
			Toaster.showToast("获取信息失败");
		} else {
			// The whole entity goes as JSON in the "userinfo" form field, with its type as a
			// separate field (see getParams).
			final String info = new Gson().toJson(entity);
			handler.sendEmptyMessage(0);
			StringRequest request = new StringRequest(Request.Method.POST,
					"https://user.service.example/api/appopenuser/quicklogin/",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Both callbacks send 1, so the dialog shown by message 0 is always
							// dismissed. A blank body is then silently ignored.
							handler.sendEmptyMessage(1);
							if (!UrlBuilder.isBlank(response)) {
								handleQuickLoginResponse(response, entity);
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(1);
							mainActivity.createErrorListener(true).onErrorResponse(error);
						}
					}) {
				
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", entity.getType());
					params.put("userinfo", info);
					return params;
				}

			};
			request.setTag("LoginActivity_doQuickLogin");
			// Tracked in the activity's volleyRequests list as well as queued.
			mainActivity.volleyRequests.add(request);
			RequestManager.getRequestQueue().add(request);
		}

	}

	/**
	 * A non-empty "sso" is persisted and MainActivity is asked to fetch user info. A missing or
	 * empty sso and malformed JSON both end in the same failure toast.
	 */
	private void handleQuickLoginResponse(String response, ThirdLoginEntity entity) {
		try {
			JSONObject object = new JSONObject(response);
			if (object != null) {
				String sso = object.optString("sso");
				if (!TextUtils.isEmpty(sso)) {
					UIApplication.helper.putString("sso", sso);
					mainActivity.fetchUserInfo(true);
				} else {
					Toaster.showToast("获取信息失败");
				}
			}
		} catch (JSONException e) {
			Toaster.showToast("获取信息失败");
			e.printStackTrace();
		}
	}

	/**
	 * 注销
	 */
	private void logout() {
		// 先注销推送: 请求要带着 sso, 服务器才知道是谁的设备
		PushRegistrar.unregisterClient();
		// Removing sso flips every TextUtils.isEmpty("sso") check in this fragment to the
		// logged-out branch.
		UIApplication.helper.remove("sso");
		UIApplication.helper.remove("default_show_flag");
		UIApplication.helper.remove("default_show_flag_main");
		UIApplication.cosmeticsManagers.clear();
		// Nulling appTag makes the next role "2" user fetch a fresh description instead of seeing
		// the previous user's.
		UIApplication.appTag = null;
		if (UIApplication.getInstance().getUserInfo() != null) {
			UIApplication.getInstance().setUserInfo(null);
		}
		// 先取消旧用户的请求, 再通知各页: 它们收到注销后发出的重新加载不被取消
		RequestManager.cancelAllRequests();
		// OrderFragment reloads its first page when it receives this LOGINOUT event.
		EventBus.getDefault().post(
				new MainCosmeticsEvent(MainCosmeticsEvent.LOGINOUT,
						"main_loginout"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any login still pending, so a late success cannot start a request after
		// destruction. Also drops queued dialog messages. Exceptions here are swallowed.
		try {
			stopHelper(wechatLoginHelper);
			stopHelper(qqLoginHelper);
			stopHelper(weiboLoginHelper);
			handler.removeMessages(1);
			handler.removeMessages(0);
		} catch (Exception e) {
		}
		System.gc();
	}

	private void stopHelper(ThirdLoginHelper helper) {
		// A null helper means that platform was never tapped, so it is skipped. Each helper is
		// marked cancelled before its pending work is cancelled.
		if(helper != null){
			helper.setCancelled(true);
			helper.cancelPending();
		}
	}
}
