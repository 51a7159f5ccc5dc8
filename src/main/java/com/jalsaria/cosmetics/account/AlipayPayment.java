/*
 * Runs an Alipay payment for one order id. startPayment posts the id to the payment server with
 * Volley, turns the JSON reply into a quoted key=value order string plus a URL-encoded signature,
 * and hands that string to the Alipay SDK on a worker thread. The SDK's result string comes back
 * as a Handler message on the thread that built this object. There the status decides what the
 * listener hears, and successful results are forwarded to the server through PaymentNotifier. The
 * loading dialog is shown before the request and dismissed in both Volley callbacks.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.AlipayEntity;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Toaster;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** 支付宝充值 */
public class AlipayPayment {

	private static final String TAG = AlipayPayment.class.getSimpleName();
	/**
	 * Held for the object's lifetime; it backs the loading dialog and is the host the PayTask runs
	 * against.
	 */
	private Activity activity;
	private String orderId;
	private RequestQueue requestQueue;
	/**
	 * Created once in the constructor and reused, shown on each startPayment call.
	 */
	private LoadingDialog progressDialog;
	private PaymentResultListener listener;

	public void setListener(PaymentResultListener listener) {
		this.listener = listener;
	}

	public AlipayPayment(Activity activity, String orderId) {
		this.activity = activity;
		this.orderId = orderId;
		// Shared queue from RequestManager, so this request runs alongside the app's other Volley
		// traffic.
		requestQueue = RequestManager.getRequestQueue();
		progressDialog = new LoadingDialog(activity);
	}

	public void startPayment() {
		// A null or empty order id shows a toast and sends nothing, so the dialog never appears
		// and the listener is never called.
		if (TextUtils.isEmpty(orderId)) {
			Toaster.showToast("无法获取充值编号,请稍候再试");
			return;
		}
		progressDialog.setMessage("支付环境准备中...");
		progressDialog.show();
		// Method 1 is Volley's POST, so the form body comes from getParams below and carries only
		// out_trade_no.
		StringRequest request = new StringRequest(1, "https://pay.example/payment/alipay/pay/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.info(TAG, "---支付宝---" + response);
						// Dismissed before any check, so the dialog also closes when a blank body
						// makes the method return early.
						progressDialog.dismiss();
						if (UrlBuilder.isBlank(response)) {
							Toaster.showToast("支付环境准备出错,请稍候再试");
							return;
						}
						Gson gson = new Gson();
						AlipayEntity alipayEntity = gson.fromJson(response, AlipayEntity.class);
						final String orderInfo = buildOrderString(alipayEntity);
						// URL-encoding keeps characters such as '+', '/' and '=' from the
						// signature intact inside the query-like order string.
						String sign = URLEncoder.encode(alipayEntity.getSign());
						// For example, partner "P1" and out_trade_no "T9" give
						// partner="P1"&out_trade_no="T9"&…&it_b_pay="…"&sign="<encoded>"&sign_type="RSA".
						final String info = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
						Logger.info(TAG, "INfo2: " + info);
						if (TextUtils.isEmpty(info)) {
							Toaster.showToast("支付环境准备出错,请稍候再试");
							return;
						}
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造支付任务对象
								com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
								// 调用支付接口
								String result = alipay.pay(info);
								Message msg = new Message();
								// what = 1 matches the only case the handler acts on, and obj
								// carries the raw SDK result string.
								msg.what = 1;
								msg.obj = result;
								// Posting through the handler moves the result off the worker
								// thread, so the listener and the notifier run on the handler's
								// thread.
								handler.sendMessage(msg);
							}
						};
						// 异步调用
						Thread payThread = new Thread(payRunnable);
						// PayTask.pay returns its result string synchronously once the SDK flow
						// ends, so it is run on its own thread rather than on the caller's.
						payThread.start();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.info(TAG, "---支付宝---出错");
						// On a network error the user only sees a toast and the listener is not
						// called, so callers get no result for this attempt.
						progressDialog.dismiss();
						Toaster.showToast("支付环境准备出错,请稍候再试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// orderId is read when Volley builds the body, from the value given to the
				// constructor.
				map.put("out_trade_no", orderId);
				return map;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Values are wrapped in double quotes and joined with & in a fixed order. A null getter
	 * becomes the text "null" through string concatenation.
	 */
	private String buildOrderString(AlipayEntity entity) {
		StringBuilder builder = new StringBuilder();
		builder.append("partner=" + "\"" + entity.getPartner() + "\"");
		builder.append("&out_trade_no=" + "\"" + entity.getOut_trade_no() + "\"");
		builder.append("&subject=" + "\"" + entity.getSubject() + "\"");
		builder.append("&body=" + "\"" + entity.getBody() + "\"");
		builder.append("&total_fee=" + "\"" + entity.getTotal_fee() + "\"");
		builder.append("&notify_url=" + "\"" + entity.getNotify_url() + "\"");
		builder.append("&service=" + "\"" + entity.getService() + "\"");
		builder.append("&_input_charset=" + "\"" + entity.get_input_charset() + "\"");
		builder.append("&return_url=" + "\"" + entity.getReturn_url() + "\"");
		builder.append("&payment_type=" + "\"" + entity.getPayment_type() + "\"");
		builder.append("&seller_id=" + "\"" + entity.getSeller_id() + "\"");
		builder.append("&it_b_pay=" + "\"" + entity.getIt_b_pay() + "\"");
		return new String(builder);
	}

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that constructs this
	 * AlipayPayment, so that thread must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// PayResult splits the raw SDK string into the result and resultStatus fields read
				// below.
				com.alipay.sdk.app.PayResult payResult = new com.alipay.sdk.app.PayResult((String) msg.obj);
				String resultInfo = payResult.result;
				String resultStatus = payResult.resultStatus;
				// resultStatus 为“9000”或“8000”时按成功处理
				if (TextUtils.equals(resultStatus, "9000")) {
					if (listener != null) {
						listener.onPaymentResult(true);
					}
					// The listener has already been told success. The server is notified only when
					// there is result text to send.
					if (!TextUtils.isEmpty(resultInfo)) {
						Logger.debug(TAG, ".----得到的结果 = " + resultInfo);
						PaymentNotifier notifier = new PaymentNotifier(resultInfo);
						notifier.sendNotification();
					}
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Same handling as the 9000 branch: listener first, then the optional server
					// notification.
					if (listener != null) {
						listener.onPaymentResult(true);
					}
					if (!TextUtils.isEmpty(resultInfo)) {
						Logger.debug(TAG, ".----得到的结果 = " + resultInfo);
						PaymentNotifier notifier = new PaymentNotifier(resultInfo);
						notifier.sendNotification();
					}
				} else {
					// 支付失败
					if (listener != null) {
						// Any other status, including a missing one, reports false and sends no
						// notification to the server.
						listener.onPaymentResult(false);
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Called at most once per payment, with true for both success statuses and false otherwise.
	 */
	public interface PaymentResultListener {
		public void onPaymentResult(boolean isSuccess);
	}

}
