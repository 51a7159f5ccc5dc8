/*
 * Recovers a password by phone number: the user asks for an SMS code, enters it, and once the code
 * is verified moves on to FindPasswordSetPw carrying the phone number. onRippleComplete validates
 * the input and then starts sendCode together with a 60-second CodeCountDownTimer; while it runs,
 * canSendCode blocks new requests. The timer's onFinish or any request error through the shared
 * errorListener restores the send button. When verifyCode succeeds, it starts the next screen and
 * finishes this one.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.view.RippleView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseFragmentActivity implements
		RippleView.OnRippleCompleteListener {
	private Button sendCodeButton;
	private EditText phoneInput;
	private EditText codeInput;
	private Button confirmButton;
	private LoadingDialog loadingDialog;
	private RequestQueue requestQueue;

	/**
	 * Goes false once a code is requested and back to true when the countdown ends or a request
	 * fails.
	 */
	private boolean canSendCode = true;
	private CodeCountDownTimer countDownTimer;
	private boolean fromMainIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();

		 fromMainIntent = getIntent().getBooleanExtra("intent_main_go", false);

		initViews();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("找回密码");
		phoneInput = (EditText) findViewById(R.id.find_input_name);
		codeInput = (EditText) findViewById(R.id.find_input_yanzheng);
		sendCodeButton = (Button) findViewById(R.id.find_getyanzheng);
		confirmButton = (Button) findViewById(R.id.find_sure);

		// Clicks are handled when the ripple animation finishes, not through onClick, so each
		// action starts after the animation.
		RippleView getCodeRipple = (RippleView) ViewFinder.findView(this,
				R.id.getyanzheng_ripple);
		RippleView findSureRipple = (RippleView) ViewFinder.findView(this,
				R.id.find_sure_ripple);

		getCodeRipple.setOnRippleCompleteListener(this);
		findSureRipple.setOnRippleCompleteListener(this);
	}

	private void sendCode() {
		loadingDialog.show();
		// Volley calls getParams when it sends the request, so the phone field is read at that
		// moment as a form parameter.
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://user.beauty.example/api/user/findpasswordsendcode/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Success only closes the dialog; the countdown keeps running so the user
						// can't request another code at once.
						loadingDialog.dismiss();
					}
				}, errorListener) {

			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phoneInput.getText().toString());
				return params;
			};
		};
		requestQueue.add(request);
	}

	private void verifyCode() {
		loadingDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://user.beauty.example/api/user/findpasswordverifycode/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("test", "response = " + response);
						loadingDialog.dismiss();

						// The phone number is passed under the "phone" key, which
						// FindPasswordSetPw reads in onCreate.
						Intent intent = new Intent(FindPasswordActivity.this,
								FindPasswordSetPw.class);
						intent.putExtra("phone", phoneInput.getText()
								.toString());
						FindPasswordActivity.this.startActivity(intent);

						FindPasswordActivity.this.finish();
					}
				}, errorListener) {

			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phoneInput.getText().toString());
				params.put("code", codeInput.getText().toString());
				return params;
			};
		};
		requestQueue.add(request);
	}

	/**
	 * Shared by sendCode and verifyCode. Even a failed verification resets the send button,
	 * cancels the countdown and sets canSendCode, so a new code can be requested right away.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			sendCodeButton.setBackgroundResource(R.drawable.login_sure_btn);
			sendCodeButton.setText("获取验证码");
			canSendCode = true;
			if(countDownTimer != null) {
				countDownTimer.cancel();
			}
			// Shows the server's error message when there is one; otherwise it shows a generic
			// network toast.
			Toaster.showToast(error != null
					&& !TextUtils.isEmpty(error.getMessage()) ? error
					.getMessage() : "您的网络不给力");
		}
	};

	private void startCountDown() {
		// Any running timer is cancelled first, so two timers never write to the button at once.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Counts down 60 seconds in one-second ticks.
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);
		countDownTimer.start();
	}

	@Override
	public void onRippleComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.getyanzheng_ripple:
			// Validation failures break out before canSendCode is cleared, so the user can fix the
			// number and tap again.
			if (canSendCode) {
				String phone = phoneInput.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					Toaster.showToast("请输入手机号");
					break;
				} else if (!StringUtils.isPhoneNumber(phone)) {
					Toaster.showToast("请输入正确的手机号");
					break;
				} else {
					sendCode();
					sendCodeButton.setBackgroundResource(R.drawable.getcode_bg);
					startCountDown();
				}
			}
			// Also reached when canSendCode is already false; in that case it changes nothing.
			canSendCode = false;
			break;
		// Verification repeats the phone checks and also needs a non-empty code; the countdown has
		// no effect on it.
		case R.id.find_sure_ripple:
			String phone = phoneInput.getText().toString();
			String code = codeInput.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toaster.showToast("请输入手机号");
			} else if (!StringUtils.isPhoneNumber(phone)) {
				Toaster.showToast("请输入正确的手机号");
			} else if (TextUtils.isEmpty(code)) {
				Toaster.showToast("请输入验证码");
			} else {
				verifyCode();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		System.runFinalization();
		System.gc();
	}

	/**
	 * A non-static inner class so that it can update sendCodeButton and canSendCode directly.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, padded to two digits. For example, 59400 ms gives 59, and 5000
			// ms gives 5, shown as "05".
			int second = (int) ((millisUntilFinished / 1000) % 60);

			String msgSecond = second + "";
			if (msgSecond.length() == 1) {
				msgSecond = "0" + msgSecond;
			}
			sendCodeButton.setText(msgSecond + "s后重发");
		}

		@Override
		public void onFinish() {
			sendCodeButton.setBackgroundResource(R.drawable.login_sure_btn);
			sendCodeButton.setText("获取验证码");
			canSendCode = true;
		}
	}
}
