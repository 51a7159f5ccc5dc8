/*
 * Lets the user change their password in one of two modes, chosen by the "way" intent extra: mode
 * 1 shows the old-password form, and any other value shows the verification-code form and at once
 * asks for a code for the current user's mobile number. The single confirm button goes through
 * onClick to the check for the current mode, and a network call starts only when the input passes.
 * Every request goes through the shared Volley queue, is tagged and kept in volleyRequests, and
 * uses errorListener on failure. Passwords are always sent as MD5 hashes from Md5Util.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.Md5Util;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 1:初始化修改密码界面 2：验证码修改密码 */
	private int way = 1;
	/**
	 * Filled only in code mode, from the current user info, and stays null if there is none; all
	 * three code-mode requests send it as the mobile parameter.
	 */
	private String mobile;

	private LoadingDialog progressDialog;
	private RequestQueue requestQueue;
	private Button sureButton;
	private LinearLayout oldWayLayout;
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;// 旧密码操作控件
	private LinearLayout codeWayLayout;
	private EditText codeEdit, codePasswordEdit;
	private TextView codeTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		progressDialog = new LoadingDialog(this);
		// A missing extra falls back to 1, the old-password form.
		way = getIntent().getIntExtra("way", 1);
		initView();
	}

	private void initView() {
		((TextView) (findViewById(R.id.head_title))).setText("修改密码");
		sureButton = (Button) findViewById(R.id.find_setpw_sure);
		sureButton.setOnClickListener(this);
		// Both layouts' views are looked up before either is shown, so the visibility switch below
		// works in either mode. codeTitleView is bound here even though only the code flow uses
		// it, and it must be bound before sendCode's response arrives.
		initOldPwViews();
		initCodeViews();
		if (way == 1) {
			// 初始化修改密码界面
			oldWayLayout.setVisibility(View.VISIBLE);
			codeWayLayout.setVisibility(View.GONE);
		} else {
			// mobile has to be set before sendCode, because its getParams reads this field when
			// Volley builds the request body.
			if (UIApplication.getInstance().getUserInfo() != null)
				mobile = UIApplication.getInstance().getUserInfo().getMobile();
			// The code is requested as soon as the screen opens, so the loading dialog stays up
			// until the response names the number the code went to.
			sendCode();
			// 初始化验证码界面
			oldWayLayout.setVisibility(View.GONE);
			codeWayLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initOldPwViews() {
		oldWayLayout = (LinearLayout) findViewById(R.id.old_way_layout);
		oldPasswordEdit = (EditText) findViewById(R.id.old_password);
		newPasswordEdit = (EditText) findViewById(R.id.new_pw_one);
		confirmPasswordEdit = (EditText) findViewById(R.id.new_pw_two);
		codeTitleView = (TextView) findViewById(R.id.code_title);
	}

	private void initCodeViews() {
		codeWayLayout = (LinearLayout) findViewById(R.id.code_way_layout);
		codeEdit = (EditText) findViewById(R.id.code_yanzheng);
		codePasswordEdit = (EditText) findViewById(R.id.code_password);
	}

	private void submitOldPassword() {
		progressDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://user.beauty.example/api/my/updatepassword/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Toaster.showToast("修改成功");
				finish();
			}
		}, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// getParams runs when Volley builds the body, so the fields are read at send time,
				// and both the old and the new password are hashed before sending.
				map.put("ori_password", Md5Util.getStringMd5(oldPasswordEdit.getText().toString()));
				map.put("password", Md5Util.getStringMd5(newPasswordEdit.getText().toString()));
				return map;
			}
		};
		request.setTag("ChangePasswordActivity_doOldPwSure");
		// Kept in volleyRequests, the list from BaseFragmentActivity, as well as being queued.
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void sendCode() {
		progressDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://user.beauty.example/api/user/findpasswordsendcode/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				codeTitleView.setText("已将验证码发送至  " + mobile);
				progressDialog.dismiss();
			}
		}, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				return map;
			}
		};
		request.setTag("ChangePasswordActivity_doGetCode");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void verifyCode() {
		progressDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://user.beauty.example/api/user/findpasswordverifycode/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is not dismissed here, and submitNewPassword shows it again, so the
				// user sees one unbroken wait across both calls.
				submitNewPassword();
			}
		}, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				map.put("code", codeEdit.getText().toString());
				return map;
			}
		};
		request.setTag("ChangePasswordActivity_doCodeSure");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void submitNewPassword() {
		progressDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://user.beauty.example/api/user/findpasswordmodifypassword/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Toaster.showToast("修改成功");
				finish();
			}
		}, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Only the mobile number and the hashed password are sent, not the code, so this
				// call depends on verifyCode having succeeded just before it.
				map.put("mobile", mobile);
				map.put("password", Md5Util.getStringMd5(codePasswordEdit.getText().toString()));
				return map;
			}
		};
		request.setTag("ChangePasswordActivity_doCodeChangeSure");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void checkCodeInput() {
		String codeString, passwordString;
		codeString = codeEdit.getText().toString();
		passwordString = codePasswordEdit.getText().toString();
		// The checks run in order and the first failure shows a toast and stops. For example, code
		// "1234" with password "abc12" passes the two empty checks, fails the length check at 5
		// characters, and no request is sent.
		if (TextUtils.isEmpty(codeString))
			Toaster.showToast("请输入验证码");
		else if (TextUtils.isEmpty(passwordString))
			Toaster.showToast("请输入密码");
		else if (passwordString.length() < 6)
			Toaster.showToast("密码不能少于6位数");
		else
			verifyCode();
	}

	private void checkOldPwInput() {
		String oldPwString, newPwOne, newPwTwo;
		oldPwString = oldPasswordEdit.getText().toString();
		newPwOne = newPasswordEdit.getText().toString();
		newPwTwo = confirmPasswordEdit.getText().toString();
		// The empty checks come first, then the match, then the length, so "abc" and "abd" get the
		// mismatch message rather than the length one. The old password is only checked for
		// emptiness.
		if (TextUtils.isEmpty(oldPwString))
			Toaster.showToast("请输入旧密码");
		else if (TextUtils.isEmpty(newPwOne))
			Toaster.showToast("请输入新密码");
		else if (TextUtils.isEmpty(newPwTwo))
			Toaster.showToast("请再次输入新密码");
		else if (!newPwOne.equals(newPwTwo))
			Toaster.showToast("两次新密码不一致，请重先输入");
		else if (newPwOne.length() < 6)
			Toaster.showToast("密码不能少于6位数");
		else
			submitOldPassword();
	}

	@Override
	public void onClick(View v) {
		if (way == 2) {
			checkCodeInput();
		} else if (way == 1) {
			checkOldPwInput();
		}
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// A fixed network-failure message is used when the Volley error has no message of its
			// own.
			Toaster.showToast(!TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "您的网络不给力");
		}

	};
}
