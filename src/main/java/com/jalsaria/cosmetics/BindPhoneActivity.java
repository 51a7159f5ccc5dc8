/*
 * Binds a mobile number to the current account in two steps. First it requests an SMS code for the
 * entered number, then it posts the number, the code and an MD5-hashed password. A 60-second
 * CodeCountDownTimer and the canRequestCode flag keep the code button from firing again until the
 * countdown ends or a request fails; the shared errorListener resets both. A response of exactly
 * "1" counts as success and posts BIND_PHONE on EventBus, which BindCountActivity listens for to
 * reload. Any non-blank response closes the screen.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Md5Util;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：绑定手机
 */
public class BindPhoneActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Shown at the start of each request and dismissed in its callbacks or in onDestroy.
	 */
	private LoadingDialog loadingDialog;
	private EditText phoneInput,codeInput,passwordInput;
	private Button getCodeButton,submitButton;
	private CodeCountDownTimer countDownTimer;
	private RequestQueue requestQueue;
	/**
	 * Guards the code button. It becomes false after the button is pressed and true again when the
	 * countdown finishes or a request fails.
	 */
	private boolean canRequestCode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), BindPhoneActivity.this);
		requestQueue = RequestManager.getRequestQueue();
		initViews();
	}

	/*
	 * 初始化视图，为视图的监听
	 */
	private void initViews() {
		loadingDialog = new LoadingDialog(BindPhoneActivity.this);
		((TextView)findViewById(R.id.head_title)).setText("绑定手机");
		phoneInput = (EditText) findViewById(R.id.find_input_name);
		codeInput = (EditText) findViewById(R.id.find_input_yanzheng);
		passwordInput = (EditText) findViewById(R.id.find_input_password);
		getCodeButton = (Button) findViewById(R.id.find_getyanzheng);
		getCodeButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.find_sure);
		submitButton.setOnClickListener(this);
	}


	/**
	 * Shared by both requests, so a failed submit also cancels the countdown and re-enables the
	 * code button.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			getCodeButton.setBackgroundResource(R.drawable.login_sure_btn);
			getCodeButton.setText("获取验证码");
			canRequestCode = true;
			if (countDownTimer != null)
				countDownTimer.cancel();
			String error_message = "您的网络不给力";
			if ((error != null) && !TextUtils.isEmpty(error.getMessage())) {
				error_message = error.getMessage();
			}
			Toaster.showToast(error_message);
		}
	};

	/**
	 * 请求绑定手机的验证码
	 */
	private void requestVerifyCode(){
		loadingDialog.show();
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://api.example/api/appopenuser/bindgetcode/");
		// The number is sent as typed, without trimming, whereas submitBind trims it.
		builder.addParam("mobile", phoneInput.getText().toString());
		StringRequest thirdCodeRequest = new StringRequest(Request.Method.GET, builder.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resp) {
						loadingDialog.dismiss();
					}
				}, errorListener);
		thirdCodeRequest.setTag("BindPhoneActivity_doGetThirdCode");
		volleyRequests.add(thirdCodeRequest);
		requestQueue.add(thirdCodeRequest);
	}


	/**
	 * 提交绑定手机
	 */
	private void submitBind(){
		loadingDialog.show();
		StringRequest thirdSureRequest = new StringRequest(Request.Method.POST, "https://api.example/api/appopenuser/bindverifycode/", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				// A blank body only closes the dialog, leaving the screen open with no message.
				if(!UrlBuilder.isBlank(response)){
					handleBindResult(response);
				}
			}
		}, errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phoneInput.getText().toString().trim());
				params.put("code", codeInput.getText().toString().trim());
				params.put("password", Md5Util.getStringMd5(passwordInput.getText().toString()));
				Logger.debug("BaseFragmentActivity", "userinfo mobile === " + params.get("mobile"));
				Logger.debug("BaseFragmentActivity", "userinfo code === ***");
				Logger.debug("BaseFragmentActivity", "userinfo === " + params.get("userinfo"));
				return params;
			}

		};
		thirdSureRequest.setTag("BindPhoneActivity_doThirdSure");
		volleyRequests.add(thirdSureRequest);
		requestQueue.add(thirdSureRequest);
	}

	/**
	 * 处理绑定结果
	 */
	private void handleBindResult(String result){
		// Only the exact string "1" is success; the screen finishes in either case.
		if(result.equals("1")){ //绑定成功
			Toaster.showToast("绑定成功");
			EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.BIND_PHONE, "bind_phone_sucess"));
		}else{
			Toaster.showToast("绑定失败");
		}
		finish();
	}


	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setBackgroundResource(R.drawable.login_sure_btn);
			getCodeButton.setText("获取验证码");
			canRequestCode = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds are padded to two digits: for example, 9500 ms left gives 9, shown as
			// "09s后重发". The first tick, just under 60000 ms, shows 59.
			String second = millisUntilFinished / 1000 % 60 + "";
			if (second.length() == 1) {
				second = "0" + second;
			}
			getCodeButton.setText(second + "s后重发");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_getyanzheng: //获取验证码
			if(canRequestCode){
				String phoneNumber = phoneInput.getText().toString();
				if(TextUtils.isEmpty(phoneNumber)){
					Toaster.showToast("请输入手机号");
					break;
				}else if(!StringUtils.isPhoneNumber(phoneNumber)){
					Toaster.showToast("请输入正确的手机号");
					break;
				}else{
					// The request is started before the button turns grey and the countdown
					// begins. If the request fails, errorListener cancels the timer and restores
					// the button.
					requestVerifyCode();
					getCodeButton.setBackgroundResource(R.drawable.getcode_bg);
					startCountDown();
				}
			}
			canRequestCode = false;
			break;
		case R.id.find_sure: //提交
			// Checks run in order: phone present, phone format, code present, password present.
			// The first failing check shows its toast and nothing is sent.
			String phoneNumber= phoneInput.getText().toString();
			String code = codeInput.getText().toString();
			String password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				Toaster.showToast("请输入手机号");
				break;
			} else if (!StringUtils.isPhoneNumber(phoneNumber)) {
				Toaster.showToast("请输入正确的手机号");
				break;
			} else if (TextUtils.isEmpty(code)) {
				Toaster.showToast("请输入验证码");
				break;
			} else if (TextUtils.isEmpty(password)) {
				Toaster.showToast("请输入密码");
				break;
			} else {
				submitBind();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any running timer is cancelled first so that two timers never update the button at once; it
	 * runs 60 s in total with 1 s ticks.
	 */
	private void startCountDown() {
		if (countDownTimer != null)
			countDownTimer.cancel();
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise touch the button after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		System.runFinalization();
		System.gc();
	}

}
