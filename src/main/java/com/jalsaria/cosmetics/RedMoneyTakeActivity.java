/*
 * Shows the user's withdrawable balance, avatar and payout account fetched from the server, and
 * lets them request a cash withdrawal. onCreate builds the views and calls loadUserInfo, whose
 * response fills userInfo; checkAmount and applyCash both read that field, so the withdraw button
 * does nothing until a load has succeeded. A failed load replaces the content with a blank view,
 * and tapping it shows the loading layout and fetches again. Each request is tagged and added to
 * the inherited volleyRequests list before it goes on the shared queue.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.entity.VuserInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;

public class RedMoneyTakeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView headerImage;
	private TextView ownerName;
	private TextView redMoney;
	private TextView headRight;
	private TextView alipayAccount;
	private EditText takeMoney;
	private Button takePay;
	private LinearLayout loadingLayout;
	private TextView blankText;
	private RelativeLayout blankView;

	/**
	 * Null until the first successful load; each later load replaces it, and a successful
	 * withdrawal rewrites its balance.
	 */
	private VuserInfo userInfo;

	/*
	 * (non-Javadoc)
	 * @see com.jalsaria.cosmetics.BaseFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_takeout);

		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		TypefaceUtil.applyTypeface(main, RedMoneyTakeActivity.this);

		initViews();
		// Runs after initViews because both response callbacks touch loadingLayout and the blank
		// view.
		loadUserInfo();
	}

	private void initViews(){
		headerImage = (ImageView) findViewById(R.id.header_image);
		ownerName = (TextView) findViewById(R.id.red_own_er);
		redMoney = (TextView) findViewById(R.id.red_money);
		headRight = (TextView) findViewById(R.id.head_right);
		alipayAccount = (TextView) findViewById(R.id.alipay_account);
		takeMoney = (EditText) findViewById(R.id.take_money);
		takePay = (Button) findViewById(R.id.take_pay);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankText = (TextView) findViewById(R.id.blank_text);
		blankView = (RelativeLayout) findViewById(R.id.blank_view_main);

		blankView.setOnClickListener(this);
		takePay.setOnClickListener(this);
		headRight.setOnClickListener(this);
	}

	private void showBlankMessage(String msg){
		blankText.setText(msg + ",轻触加载更多");
		blankView.setVisibility(View.VISIBLE);
	}

	private void loadUserInfo(){
		UrlBuilder builder = UrlBuilder.getInstance();
		// The builder comes from getInstance rather than being constructed, so the base URL is set
		// again before each build.
		builder.setBaseUrl("https://app.redpacket.example/api/teacher/getmyinfo/");

		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				loadingLayout.setVisibility(View.GONE);
				// A null body shows the retry view; otherwise the JSON is parsed into a fresh
				// VuserInfo, replacing any earlier one.
				if (response != null){
					Gson gson = new Gson();
					userInfo = gson.fromJson(response, VuserInfo.class);
					fillUserInfo();
				}else{
					showBlankMessage("获取数据失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingLayout.setVisibility(View.GONE);
				// Shows Volley's error message when it has one, otherwise a generic
				// network-failure text.
				showBlankMessage((volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) ? volleyError.getMessage() : "网络不给力");
			}
		});
		request.setTag("RedMoneyTakeActivity_doGetUserInfoData");
		// Kept in the inherited list as well as the queue, under a tag unique to this request.
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	private void fillUserInfo(){
		if (userInfo != null){
			// Only a non-empty avatar URL is loaded, so the header keeps the layout's image
			// otherwise.
			if (!TextUtils.isEmpty(userInfo.getAvatar())){
				UIApplication.imageLoader.displayImage(userInfo.getAvatar(), headerImage, UIApplication.circleOptions);
			}

			ownerName.setText(userInfo.getNickname() + " 可提现金额");
			// The balance string is shown as the server sent it; checkAmount and applyCash parse
			// this same value.
			redMoney.setText(userInfo.getBalance());
			alipayAccount.setText("支付宝    " + userInfo.getAlipay_account() + "  "
					+ userInfo.getAlipay_name());
		}
	}

	private void applyCash(){
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.redpacket.example/api/wallet/applycash/");
		// Sends the raw input text, the same text checkAmount has just validated.
		builder.addParam("money", takeMoney.getText().toString());

		StringRequest request = new StringRequest(builder.build(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Toaster.showToast("申请提现成功");
				// The balance is lowered locally in decimals, e.g. "120.50" minus "50" shows 70.5,
				// and kept in userInfo so the next check uses the new balance.
				String newMoney = new BigDecimal(userInfo.getBalance()).subtract(new BigDecimal(takeMoney.getText().toString())).stripTrailingZeros().toPlainString();
				userInfo.setBalance(newMoney);
				redMoney.setText(newMoney);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toaster.showToast((volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) ? volleyError.getMessage() : "网络不给力");
			}
		});
		request.setTag("RedMoneyTakeActivity_doApply");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Returns true only for a non-empty, non-zero multiple of 50 that does not exceed the balance.
	 * With balance "150": "" or "0" asks for an amount, "200" reports too little balance, "70"
	 * gives 70 % 50 = 20 and asks for a multiple of 50, and "100" passes.
	 */
	private boolean checkAmount(){
		if (TextUtils.isEmpty(takeMoney.getText().toString())){
			Toaster.showToast("请输入提现金额");
			return false;
		}
		float money = Float.parseFloat(takeMoney.getText().toString());
		if (money == 0){
			Toaster.showToast("请输入提现金额");
			return false;
		}
		if (money > Float.parseFloat(userInfo.getBalance())){
			Toaster.showToast("您的余额没有这么多");
			return false;
		}
		if (money % 50 != 0){
			Toaster.showToast("请输入50的倍数金额");
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_right:
				startActivity(new Intent(RedMoneyTakeActivity.this, RedDetailActivity.class));
				break;

			case R.id.take_pay:
				// The null check comes first because checkAmount parses userInfo.getBalance().
				if (userInfo != null && checkAmount()){
					applyCash();
				}
				break;

			case R.id.blank_view_main:
				// Shows loading and hides the blank view before refetching, matching the state the
				// screen has on first open.
				loadingLayout.setVisibility(View.VISIBLE);
				blankView.setVisibility(View.GONE);
				loadUserInfo();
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
		// Runs after the base class teardown.
		System.gc();
	}
}
