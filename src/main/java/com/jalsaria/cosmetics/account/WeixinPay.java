/*
 * Starts a WeChat in-app payment for one order. pay() posts the order id, trace id and the
 * device's IPv4 address to the payment server, parses the JSON reply into a WeixinEntity and hands
 * a PayReq built from it to the WeChat API. The IWXAPI is created and registered in the
 * constructor with the given Context. Both the success and error callbacks dismiss the loading
 * dialog opened at the start of pay() before doing anything else.
 */
package com.jalsaria.cosmetics.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.WeixinEntity;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Toaster;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPay  {
	
	private static final String TAG = WeixinPay.class.getSimpleName();
	private LoadingDialog loadingDialog;
    private String orderId;
	private RequestQueue requestQueue;
	public IWXAPI wxApi;
    private String traceId;
    public static boolean enabled = false;

	public WeixinPay(Context context,String orderId,String traceid) {
		this.orderId = orderId;
        this.traceId = traceid;
		loadingDialog = new LoadingDialog(context);
		requestQueue = RequestManager.getRequestQueue();

		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void pay() {
		loadingDialog.show();
		String localIp = getLocalIp();
		// getLocalIp returns null when no non-loopback IPv4 address exists or the interfaces
		// cannot be listed; a fixed address is sent instead, so spbill_create_ip is never empty.
		if(TextUtils.isEmpty(localIp)) {
			localIp = "192.168.3.46";
		}
		final String ip = localIp;
		// Method code 1 is Volley's POST, so the map from getParams below is sent as the form
		// body.
		StringRequest request = new StringRequest(1, "https://pay.example/payment/weixin/pay/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						// A blank body only dismisses the dialog; no toast or payment request
						// follows.
						if (!UrlBuilder.isBlank(response)) {
							WeixinEntity entity = parseOrder(response);
							if (entity != null) {
								PayReq request = new PayReq();
								request.appId = entity.getAppid();
								request.partnerId = entity.getPartnerid();
								request.prepayId = entity.getPrepayid();
								request.nonceStr = entity.getNoncestr();
								request.timeStamp = String.valueOf(entity.getTimestamp());
								// The server's package value is prefixed with Sign= before
								// sending, and the signature is taken from pba_sign, not
								// app_signature.
								request.packageValue = "Sign="+entity.getPackage_();
								request.sign = entity.getPba_sign();

								wxApi.sendReq(request);
							} else {
								Toaster.showToast("环境准备出错,请稍候再试");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingDialog.dismiss();
						Toaster.showToast("环境准备出错,请稍候再试");
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("body", "订单编号："+orderId);
				params.put("out_trade_no", orderId);
				params.put("fee_type", "1");
				params.put("spbill_create_ip", ip);
				params.put("traceid", traceId);
				return params;
			}
		};
		requestQueue.add(request);
	}
	/**
	 * Walks the network interfaces and their addresses in enumeration order and returns the first
	 * address that is not loopback and whose text is IPv4. It returns null if none qualifies or a
	 * SocketException occurs.
	 */
	public String getLocalIp(){
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * Returns null when the text does not parse as a JSON object, because the entity is created
	 * only after the parse succeeds. optString gives an empty string for any missing key, so a
	 * reply missing fields still yields an entity, and pay() builds a PayReq with empty values.
	 */
	private WeixinEntity parseOrder(String json) {
		WeixinEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			entity = new WeixinEntity();
			entity.setAppid(jsonObject.optString("appid"));
			entity.setTraceid(jsonObject.optString("traceid"));
			entity.setNoncestr(jsonObject.optString("noncestr"));
			entity.setPackage_(jsonObject.optString("package"));
			entity.setTimestamp(jsonObject.optString("timestamp"));
			entity.setApp_signature(jsonObject.optString("app_signature"));
			entity.setSign_method(jsonObject.optString("sign_method"));
			entity.setPrepayid(jsonObject.optString("prepayid"));
			entity.setPartnerid(jsonObject.optString("partnerid"));
			entity.setPba_sign(jsonObject.optString("pba_sign"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

}
