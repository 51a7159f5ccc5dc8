// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelpay.PayReq (WeChat cannot be had here): a payment
// request for a prepay order, type 5.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;

	@Override
	public int getType() {
		return 5;
	}
}
