// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.openapi.IWXAPI (WeChat cannot be had here): the app's
// handle on WeChat, made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** 把WeChat交给本应用某界面的Intent中的回应交给handler.onResp */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
