/*
 * A dialog-style screen sends a red packet to the user named in the launching intent. On open it
 * asks the server whether a free first-time send is available: if so, only a first-send button
 * with a fixed amount is shown; otherwise the Alipay and WeChat buttons are shown. A first-time
 * send posts directly. A normal send posts the amount and gets back order info, which is handed to
 * the chosen payment SDK. An Alipay result returns through a listener, and a WeChat result arrives
 * as a WechatPayEvent on the EventBus. Every success path ends in goToSuccess, which opens the
 * success screen and closes this one. The EventBus subscription lasts from initViews to onDestroy.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.account.AlipayPayment;
import com.jalsaria.cosmetics.account.WeixinPay;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.WechatPayEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发红包 dialog
 */
public class RedSendDialogActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText moneyInput;
	private EditText descInput;
	private Button firstPayButton;
	private Button wechatPayButton;
	private Button alipayPayButton;
	private LinearLayout loadingLayout;
	private LinearLayout dataLayout;
	private LinearLayout noPayLayout;
	private TextView firstTipText;

	private String sourceId;    // or pay id
	private String sourceType;
	private String uid;
	private String toName;
	/**
	 * Set to true only by parseFirstInfo when the server allows a first-time send; passed on to
	 * the success screen.
	 */
	private boolean firstTime;
	private String headerImageUrl;

	private LoadingDialog loadingDialog;

	/*
	 * (non-Javadoc)
	 * @see com.jalsaria.cosmetics.BaseFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_dialog);

		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		TypefaceUtil.applyTypeface(main, RedSendDialogActivity.this);

		// The extras are read here but used later, when Volley calls getParams, so those posts
		// send whatever these fields hold at that time.
		sourceType = getIntent().getStringExtra("intent_pay_type");
		sourceId = getIntent().getStringExtra("intent_pay_id");
		uid = getIntent().getStringExtra("intent_wmx_uid");
		toName = getIntent().getStringExtra("intent_wmx_name");
		headerImageUrl = getIntent().getStringExtra("intent_wmx_header_image");

		initViews();
		checkFirstTime();
		// Only sendFirstRed shows this dialog, and that runs from a click after the first-time
		// info has loaded.
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * 初始化View
	 */
	private void initViews(){
		firstPayButton = (Button) findViewById(R.id.first_pay);
		wechatPayButton = (Button) findViewById(R.id.wechat_pay);
		alipayPayButton = (Button) findViewById(R.id.alipay_pay);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		dataLayout = (LinearLayout) findViewById(R.id.data_layout);
		noPayLayout = (LinearLayout) findViewById(R.id.n_pay_layout);
		moneyInput = (EditText) findViewById(R.id.money_input);
		descInput = (EditText) findViewById(R.id.desc_input);
		firstTipText = (TextView) findViewById(R.id.first_tip);

		firstPayButton.setOnClickListener(this);
		wechatPayButton.setOnClickListener(this);
		alipayPayButton.setOnClickListener(this);

		loadingLayout.setBackgroundColor(getResources().getColor(R.color.corner_45));
		// The data area stays hidden until the server response decides which pay buttons apply, so
		// nothing can be tapped before then.
		dataLayout.setVisibility(View.GONE);

		// Paired with the unregister in onDestroy. Until then, onEventMainThread receives WeChat
		// pay results.
		EventBus.getDefault().register(this);
	}

	/**
	 * 先判断是否可以首次
	 */
	private void checkFirstTime(){
		// Uses Volley's URL-only constructor, which sends a GET. This screen cannot work without
		// the first-time info, so a blank body or an error closes it.
		StringRequest firstTimeRequest = new StringRequest("https://app.redpacket.example/api/wallet/getfirsttimeinfo/", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				loadingLayout.setVisibility(View.GONE);
				if (!UrlBuilder.isBlank(s)){
					parseFirstInfo(s);
					dataLayout.setVisibility(View.VISIBLE);
				}else{
					Toaster.showToast("获取数据失败");
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toaster.showToast(volleyError != null && !TextUtils.isEmpty(volleyError.getMessage()) ? volleyError.getMessage() : "网络不给力");
				finish();
			}
		});
		firstTimeRequest.setTag("RedSendDialogActivity_doCheckIsFirst");
		volleyRequests.add(firstTimeRequest);
		RequestManager.getRequestQueue().add(firstTimeRequest);
	}

	/**
	 * 第一次发红包
	 */
	private void sendFirstRed(){
		loadingDialog.show();
		// 1 = POST
		StringRequest request = new StringRequest(1, "https://app.redpacket.example/api/wallet/mushuadd/", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Both callbacks dismiss the dialog shown above. On success the body is ignored
				// and the success screen opens.
				loadingDialog.dismiss();
				goToSuccess();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingDialog.dismiss();
				Toaster.showToast(volleyError != null && !TextUtils.isEmpty(volleyError.getMessage()) ? volleyError.getMessage() : "网络不给力");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);

				if (!TextUtils.isEmpty(descInput.getText().toString())){
					map.put("comment", descInput.getText().toString());
				}else if (!TextUtils.isEmpty(descInput.getHint().toString())){
					map.put("comment", descInput.getHint().toString());
				}

				map.put("source_type", sourceType);
				map.put("source_id", sourceId);
				return map;
			}
		};
		request.setTag("RedSendDialogActivity_doFirstSendRed");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * 常规发红包
	 * @param payId pay id
	 */
	private void sendNormalRed(final String payId){
		// Only emptiness is checked here. The first-time path needs no check because its amount is
		// filled in by the server and locked.
		if (TextUtils.isEmpty(moneyInput.getText().toString())){
			Toaster.showToast("请输入金额");
			return;
		}

		// 1 = POST
		StringRequest request = new StringRequest(1, "https://app.redpacket.example/api/wallet/add/", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				if (!UrlBuilder.isBlank(s)){
					// payId is "1" or "2" from onClick, parsed into the code that onPayResult uses
					// to pick a provider. The response body is passed on as the order info.
					onPayResult(Integer.parseInt(payId), s);
				}else{
					Toaster.showToast("数据获取失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toaster.showToast((volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) ? volleyError.getMessage() : "网络不给力");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("money", moneyInput.getText().toString());
				map.put("pay_id", payId);
				map.put("source_type", sourceType);
				map.put("source_id", sourceId);

				if (!TextUtils.isEmpty(descInput.getText().toString())){
					map.put("comment", descInput.getText().toString());
				}else if (!TextUtils.isEmpty(descInput.getHint().toString())){
					map.put("comment", descInput.getHint().toString());
				}
				return map;
			}
		};
		request.setTag("RedSendDialogActivity_doNSendRed");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	// payType: 1 = Alipay, 2 = WeChat
	private void onPayResult(int payType, String orderInfo){
		if (payType == 1){
			AlipayPayment payment = new AlipayPayment(this, orderInfo);
			payment.startPayment();
			payment.setListener(new AlipayPayment.PaymentResultListener() {
				@Override
				public void onPaymentResult(boolean success) {
					// A failed or cancelled Alipay payment only shows a toast, so the dialog stays
					// open for another try.
					if (success) {
						goToSuccess();
					} else {
						Toaster.showToast("支付宝支付未完成");
					}
				}
			});
		}else if (payType == 2){
			UserInfo userInfo = UIApplication.getInstance().getUserInfo();
			// WeChat pay needs the logged-in user's uid; with no user info, nothing happens. When
			// a result comes, it arrives later through onEventMainThread.
			if (userInfo != null){
				WeixinPay weixinPay = new WeixinPay(this, orderInfo, userInfo.getUid());
				weixinPay.pay();
			}
		}
	}

	/**
	 * 前往成功页面
	 */
	private void goToSuccess(){
		Intent intent = new Intent(this, RedSendSuccessActivity.class);
		intent.putExtra("intent_red_to_name", toName);
		// Reads the inputs as they are now. The note is the typed text only, so if the hint was
		// sent as the comment, the success screen gets an empty note.
		intent.putExtra("intent_red_money", moneyInput.getText().toString());
		intent.putExtra("intent_red_desc", descInput.getText().toString());
		intent.putExtra("intent_red_image", headerImageUrl);
		intent.putExtra("intent_red_first", firstTime);
		startActivity(intent);
		// Closing this dialog means going back from the success screen does not return to it.
		finish();
	}

	public void onEventMainThread(WechatPayEvent event) {
		if (event != null) {
			// errCode 0 is WeChat's success code. The success screen gets the same extras as after
			// Alipay, and the dialog closes.
			switch (event.getmWechatResp().errCode) {
				case 0:
					goToSuccess();
					break;
				// Any other WeChat result code is ignored, and the dialog stays open.
				default:
					break;
			}
		}
	}

	/**
	 * 能否首次发红包
	 * @param responseString json
	 */
	private void parseFirstInfo(String responseString){
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// optInt gives 0 for a missing key, so a response without use_first_time shows the
			// normal pay layout.
			int first = jsonObject.optInt("use_first_time");
			if (first == 1){
				firstTime = true;
				String money = jsonObject.optString("money");
				moneyInput.setText(money);
				firstTipText.setText(jsonObject.optString("desc"));
				firstTipText.setVisibility(View.VISIBLE);
				firstPayButton.setVisibility(View.VISIBLE);
				noPayLayout.setVisibility(View.GONE);

				if (firstTime){
					// Locks the amount so the first-time send shows the server's figure, which
					// goToSuccess then passes on.
					moneyInput.setFocusable(false);
					moneyInput.clearFocus();
					moneyInput.setClickable(false);
				}
			}else{
				firstTipText.setVisibility(View.GONE);
				firstPayButton.setVisibility(View.GONE);
				noPayLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			// A parse failure is only logged, and the views keep the visibility the layout gives
			// them.
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.first_pay:
				sendFirstRed();
				break;

			case R.id.alipay_pay:
				// The strings "1" and "2" become the payType codes checked in onPayResult.
				sendNormalRed("1");
				break;

			case R.id.wechat_pay:
				sendNormalRed("2");
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalsaria.cosmetics.BaseFragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null){
			// Dismissed so the dialog window does not outlive the activity.
			loadingDialog.dismiss();
		}
		EventBus.getDefault().unregister(this);
		System.gc();
	}
}
