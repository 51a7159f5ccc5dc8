// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (Alipay cannot be had here). pay(orderInfo), called off
// the main thread, returns Alipay's result string, read by PayResult:
//   resultStatus={6001};memo={用户取消};result={}                       cancelled, unpaid (the default)
//   resultStatus={9000};memo={};result={<orderInfo>&success="true"}     paid, after a test's setTestPaid(true)
// The paid result is the order string the app signed (out_trade_no="..." among its fields) with success="true".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	/** 测试用：之后的支付宝支付是否付款成功（默认取消） */
	public static void setTestPaid(boolean success) {
		paid = success;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			// Answers at once with a fixed string and never contacts Alipay, unlike the SDK, whose
			// pay opens Alipay's payment flow and waits for the user.
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
