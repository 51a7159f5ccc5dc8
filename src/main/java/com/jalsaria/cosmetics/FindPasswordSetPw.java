/*
 * Sets a new password for the phone number passed from FindPasswordActivity, then logs in with it
 * and loads the user profile. onClick validates both fields and calls modifyPassword. Its success
 * calls login, whose success stores the sso token and calls fetchUserInfo, which replaces the
 * app's UserInfo and posts a login event. Passwords are sent as MD5 hashes from Md5Util, and
 * modifyPassword and fetchUserInfo share errorListener.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaria.cosmetcs.fragment.LoginFragment;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Md5Util;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.Asynchroniztion;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordSetPw extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button submitButton;
	private EditText passwordInput;
	private EditText confirmInput;
	private LoadingDialog loadingDialog;
	private RequestQueue requestQueue;
	
	/**
	 * Set from the "phone" extra that FindPasswordActivity puts in the intent, and used as the
	 * mobile parameter in both requests.
	 */
	private String phone;
	/**
	 * Defaults to false; when true, onClick takes its own branch instead of calling
	 * modifyPassword.
	 */
	private boolean fromThirdLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword_set_pw);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		
		phone = getIntent().getStringExtra("phone");
		fromThirdLogin = getIntent().getBooleanExtra("is_from_third_login", false);
		
		initViews();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("设置密码");

		passwordInput = (EditText) findViewById(R.id.find_set_pw_one);
		confirmInput = (EditText) findViewById(R.id.find_set_pw_two);
		submitButton = (Button) findViewById(R.id.find_setpw_sure);
		submitButton.setOnClickListener(this);

	}

	private void showLoading(){
		loadingDialog.show();
	}

	private void modifyPassword() {
		// The dialog stays open through the chained login call, whose response dismisses it.
		loadingDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://user.beauty.example/api/user/findpasswordmodifypassword/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Logger.debug("devlog", "修改成功" + response);
						login();
					}
				}, errorListener) {

			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone);
				// The password is hashed when Volley builds the form, so it reflects the field's
				// text at send time.
				params.put("password", Md5Util.getStringMd5(passwordInput
						.getText().toString()));
				return params;
			};
		};
		requestQueue.add(request);
	}

	private void login() {
		// Captured once so that login's getParams sends the same password that was just set.
		final String password = passwordInput.getText().toString();
		loadingDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://user.beauty.example/api/user/login/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.debug("devlog", "登录成功");
						loadingDialog.dismiss();
						// A blank response only dismisses the dialog, with no toast, and the
						// screen stays open.
						if (!UrlBuilder.isBlank(response)) {
							Gson gson = new Gson();
							Asynchroniztion asynchroniztion = gson.fromJson(
									response, Asynchroniztion.class);

							if (asynchroniztion != null) {
								// The sso token is saved in UIApplication.helper before the
								// profile request is queued.
								UIApplication.helper.putString("sso",
										asynchroniztion.getSso());
								fetchUserInfo();
								FindPasswordSetPw.this.finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						Log.i("devlog", "登录失败 = " + error.getMessage());
						Toaster.showToast(!TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力,登录失败");
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone);
				params.put("password", Md5Util.getStringMd5(password));
				return params;
			};
		};
		requestQueue.add(request);
	}

	private void fetchUserInfo() {
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://user.beauty.example/api/my/getinfo/");
		
		// The two-argument StringRequest constructor defaults to a GET request.
		StringRequest request = new StringRequest(urlBuilder.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.debug("devlog", "获取用户信息成功" + response);
						if (!UrlBuilder.isBlank(response)) {
							
							Gson gson = new Gson();
							UserInfo userInfo = gson.fromJson(response, UserInfo.class);
							// Replaces the app-wide UserInfo that other screens read, such as
							// DailyDaySignActivity for the avatar and nickname.
							UIApplication.getInstance().setUserInfo(userInfo);
							EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.LOGINSUCESS,"main_login_sucess"));
                        	FindPasswordSetPw.this.finish();
							Toaster.showToast("修改成功");
						} else {
							Toaster.showToast("获取数据为空");
						}
					}
				}, errorListener);
		
		request.setTag(LoginFragment.class.getSimpleName()
				+ "_doHttpGetUserInfo");
		// The request is handed to RequestManager.addRequest and is also added straight to the
		// queue.
		RequestManager.addRequest(request);
		RequestManager.getRequestQueue().add(request);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Shows the server's message when there is one; otherwise it shows a generic network
			// toast.
			Toaster.showToast(!TextUtils.isEmpty(error.getMessage()) ? error
					.getMessage() : "您的网络不给力");
		}
	};

	@Override
	public void onClick(View v) {
		String password = passwordInput.getText().toString();
		String confirm = confirmInput.getText().toString();
		
		// The checks run in order: empty password, empty confirmation, mismatch, then length. For
		// example, "abc12" typed in both fields passes the first three checks and stops at the
		// six-character minimum.
		if(TextUtils.isEmpty(password)){
			Toaster.showToast("请输入密码");
		}else if(TextUtils.isEmpty(confirm)){
			Toaster.showToast("请输入确认密码");
		}else if(!password.equals(confirm)){
			Toaster.showToast("两次输入密码不一致，请重先输入");
		}else if(password.length() < 6) {
			Toaster.showToast("密码不能少于6位数");
		}else if(fromThirdLogin) {
			showLoading();
		}else{
			modifyPassword();
		}
		
	}
	
}
