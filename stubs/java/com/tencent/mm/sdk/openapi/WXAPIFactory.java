// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat cannot be had here).
// The IWXAPI it makes counts WeChat as installed. sendReq(PayReq) answers later on the main looper as WeChat
// does: it starts the app's <package>.wxapi.WXPayEntryActivity with the response in the extra EXTRA_PAY_ERR_CODE,
// and that screen's handleIntent(intent, this) calls onResp with a PayResp: errCode -2 (cancelled, unpaid)
// unless a test has called setTestPaid(true), then 0 (paid). A paid order is first notified to the app's server
// as WeChat's server would: a POST of the PayReq's prepayid and sign to <server_url>/payment/weixin/notify/
// (server_url is the app's string resource). Under Robolectric a test takes the started Intent
// (shadowOf(app).getNextStartedActivity()) and starts the screen with it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {

	public static final String EXTRA_PAY_ERR_CODE = "wx_pay_err_code";
	private static boolean paid;

	/** 测试用：之后的微信支付是否付款成功（默认取消） */
	public static void setTestPaid(boolean success) {
		paid = success;
	}

	/**
	 * The appId is ignored here and in registerApp, which always answers true; the real SDK ties
	 * the api to that WeChat app id and can fail to register it.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Any other request, such as a login or share request that the real SDK hands on
				// to WeChat, gets false and nothing is sent.
				if (!(req instanceof PayReq)) {
					return false;
				}
				final PayReq pay = (PayReq) req;
				final boolean success = paid;
				final Intent intent = new Intent().setClassName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_PAY_ERR_CODE, success ? 0 : -2);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							notifyServer(context, pay);
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								context.startActivity(intent);
							}
						});
					}
				}).start();
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** 微信的服务器通知 app 的服务器: 这张预付单已付款 */
	private static void notifyServer(Context context, PayReq pay) {
		try {
			String server = context.getString(context.getResources().getIdentifier("server_url", "string", context.getPackageName()));
			HttpURLConnection connection = (HttpURLConnection) new URL(server + "/payment/weixin/notify/").openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(("prepayid=" + URLEncoder.encode(pay.prepayId, "UTF-8") + "&sign=" + URLEncoder.encode(pay.sign, "UTF-8"))
					.getBytes("UTF-8"));
			out.close();
			Log.i("WXAPIFactory", "notify: HTTP " + connection.getResponseCode());
			connection.disconnect();
		} catch (Exception e) {
			Log.e("WXAPIFactory", "notify failed", e);
		}
	}
}
