package com.jalsaria.cosmetcs.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.FindPasswordActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.ThirdLoginHelper;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Md5Util;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.Asynchroniztion;
import com.jalsaria.cosmetics.entity.ThirdLoginEntity;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.entity.event.RegisterEvent;
import com.jalsaria.cosmetics.entity.event.ThirdLoginEvent;
import com.jalsaria.cosmetics.view.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener,
		RippleView.OnRippleCompleteListener {

	private View rootView;
	EditText etPhone;// 手机号码
	EditText etPassword;// 密码

	private LoadingDialog loadingDialog;

	ThirdLoginHelper wechatLogin;
	ThirdLoginHelper qqLogin;
	ThirdLoginHelper weiboLogin;

	private IWXAPI wxApi;// 微信

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, null);
		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main),
				getActivity());
		wxApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		initViews();
		initEditorAction();
		EventBus.getDefault().register(this);
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadingDialog.show();
			} else if (msg.what == 1) {
				loadingDialog.dismiss();
			}
		};
	};

	private void initEditorAction() {
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						// 隐藏软键盘
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					login();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(getActivity());

		etPhone = (EditText) rootView.findViewById(R.id.login_input_name);
		etPassword = (EditText) rootView.findViewById(R.id.login_input_password);

		// 绑定点击事件
		((RippleView) ViewFinder.findView(rootView, R.id.weibo_ripple))
				.setOnRippleCompleteListener(this);
		((RippleView) ViewFinder.findView(rootView, R.id.wechat_ripple))
				.setOnRippleCompleteListener(this);
		((RippleView) ViewFinder.findView(rootView, R.id.qq_ripple))
				.setOnRippleCompleteListener(this);
		((RippleView) ViewFinder.findView(rootView, R.id.login_rippleview))
				.setOnRippleCompleteListener(this);

		rootView.findViewById(R.id.login_find_password)
				.setOnClickListener(this);
		rootView.findViewById(R.id.wechat_layout).setOnClickListener(this);
		rootView.findViewById(R.id.qq_layout).setOnClickListener(this);
		rootView.findViewById(R.id.weibo_layout).setOnClickListener(this);

	}

	public void onEventMainThread(BaseEvent event) {
		if (event != null) {
			if (event instanceof ThirdLoginEvent && ((ThirdLoginEvent) event).getType() == 0) {
				Logger.debug(LoginFragment.class.getSimpleName(),
						"--- 绑定账号成功回调回来 ---");
				handler.sendEmptyMessage(0);
				sendLoginBroadcast();
				// 访问用户信息
				requestUserInfo();

			} else if (event instanceof RegisterEvent) {
				RegisterEvent registerEvent = (RegisterEvent) event;
				if (registerEvent != null
						&& !TextUtils.isEmpty(registerEvent.getTelphone())) {
					etPhone.setText(registerEvent.getTelphone());
				}
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	private void requestUserInfo() {

		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://user.makeup-app.example/api/my/getinfo/");
		StringRequest request = new StringRequest(urlBuilder.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handler.sendEmptyMessage(1);
						if (!UrlBuilder.isBlank(response)) {
							UserInfo userinfo = new Gson().fromJson(response,
									UserInfo.class);
							UIApplication.getInstance().setUserInfo(userinfo);
							EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.LOGINSUCESS, "main_login_sucess"));
							if (getActivity() != null) {
								getActivity().finish();
							}
							Toaster.showToast("登录成功");
						} else {
							Toaster.showToast("获取数据为空");
						}

					}

				}, errorListener);
		request.setTag("LoginFragment_doHttpGetUserInfo");
		requests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 登录
	 */
	private void login() {
		final String phone = etPhone.getText().toString();
		final String password = etPassword.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toaster.showToast("请输入手机号");
			return;
		} else if (!StringUtils.isPhoneNumber(phone)) {
			Toaster.showToast("请输入正确的手机号");
			return;
		} else if (TextUtils.isEmpty(password)) {
			Toaster.showToast("请输入密码");
			return;
		}
		
		loadingDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://user.makeup-app.example/api/user/login/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						Log.i("test", "login response received");
						if (!UrlBuilder.isBlank(response)) {
							Asynchroniztion asynchroniztion = new Gson()
									.fromJson(response, Asynchroniztion.class);
							if (asynchroniztion != null) {
								UIApplication.helper.putString("sso",
										asynchroniztion.getSso());
								// 如果同步登录成功,访问用户信息
								requestUserInfo();
							} else {
								Toaster.showToast("获取数据为空,登录失败");
								loadingDialog.dismiss();
							}

						} else {
							Toaster.showToast("获取数据为空,登录失败");
							loadingDialog.dismiss();
						}
					}

				}, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", phone);
				map.put("password", Md5Util.getStringMd5(password));
				return map;
			}

		};
		request.setTag("LoginFragment_doLogin");
		requests.add(request);
		RequestManager.getRequestQueue().add(request);

	}

	private void sendLoginBroadcast() {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.jalsaria.cosmetic.login.sucess");
		getActivity().sendBroadcast(broadcastIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_sure:
			login();
			break;
		case R.id.login_find_password:
			Intent intent = new Intent(getActivity(),
					FindPasswordActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		hideKeyboard();
		try {
			ThirdLoginHelper.stop(wechatLogin);
			ThirdLoginHelper.stop(qqLogin);
			ThirdLoginHelper.stop(weiboLogin);
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {

		}
		EventBus.getDefault().unregister(this);
		loadingDialog.dismiss();
		super.onDestroy();
		
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			handler.sendEmptyMessage(1);
			if (error == null || TextUtils.isEmpty(error.getMessage())) {
				Toaster.showToast("您的网络不给力");
			} else {
				Toaster.showToast(error.getMessage());
			}
		}
	};

	/** 第三方登录响应 */
	private void quickLogin(final ThirdLoginEntity entity) {
		if (entity == null) {
			Toaster.showToast("获取信息失败");
			return;
		}

		final String json = new Gson().toJson(entity);
		handler.sendEmptyMessage(0);
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://user.makeup-app.example/api/appopenuser/quicklogin/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						Logger.info("QuickLogin", "quick login response received");
						if (!UrlBuilder.isBlank(response)) {
							handleQuickLoginResponse(response, entity);
						}
					}

				}, errorListener) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", entity.getType());
				Logger.info("QuickLogin", "json == " + json);
				map.put("userinfo", json);
				return map;
			}

		};
		request.setTag("LoginFragment_doQuickLogin");
		requests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	private void handleQuickLoginResponse(String response,
			final ThirdLoginEntity entity) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			if (null != jsonObject) {
				String sso = jsonObject.optString("sso");
				if (!TextUtils.isEmpty(sso)) {
					UIApplication.helper.putString("sso", sso);
					// 交给 ThirdLoginEvent 的处理: 发登录广播, 访问用户信息
					EventBus.getDefault().post(new ThirdLoginEvent(0));
				} else {
					Toaster.showToast("获取数据失败");
					handler.sendEmptyMessage(1);
				}
			}
		} catch (JSONException e) {
			Toaster.showToast("获取数据失败");
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRippleComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.wechat_ripple:
			wechatLogin = new ThirdLoginHelper(getActivity());
			Platform wechat = new Wechat(getActivity());
			wechatLogin.setWxApi(wxApi);
			wechatLogin.login(wechat, true);
			wechatLogin.setListener(new ThirdLoginHelper.LoginListener() {

				@Override
				public void onLoginSuccess(ThirdLoginEntity thirdLoginEntity) {
					quickLogin(thirdLoginEntity);
				}
			});
			break;
		case R.id.qq_ripple:
			qqLogin = new ThirdLoginHelper(getActivity());
			final Platform qq = ShareSDK.getPlatform(QQ.NAME);
		    qqLogin.login(qq, false);
			qqLogin.setListener(new ThirdLoginHelper.LoginListener() {

				@Override
				public void onLoginSuccess(ThirdLoginEntity thirdLoginEntity) {
					quickLogin(thirdLoginEntity);
				}
			});
			break;
		case R.id.weibo_ripple:
			weiboLogin = new ThirdLoginHelper(getActivity());
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weiboLogin.login(weibo, false);
			weiboLogin.setListener(new ThirdLoginHelper.LoginListener() {

				@Override
				public void onLoginSuccess(ThirdLoginEntity thirdLoginEntity) {
					quickLogin(thirdLoginEntity);
				}
			});
			break;
		case R.id.login_rippleview:
			login();
			break;
		default:
			break;
		}
	}
}
