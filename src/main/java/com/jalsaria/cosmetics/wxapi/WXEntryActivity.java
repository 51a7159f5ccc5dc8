/*
 * Handles requests that WeChat sends into the app through the ShareSDK handler base class. A
 * message request just starts the app's own launcher activity, while a show-message request
 * carrying an app-extend object shows that object's extra info in a short toast.
 */
package com.jalsaria.cosmetics.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {


	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName()); 
		startActivity(launchIntent);
	}

	// 微信请求第三方应用展示消息时，会回调到该方法
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
