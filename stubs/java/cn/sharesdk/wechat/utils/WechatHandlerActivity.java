// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (the SDK cannot be had here): the
// screen WeChat opens in the app (the app's wxapi.WXEntryActivity). WeChat is not here, so a test starts it as
// WeChat would: extra EXTRA_COMMAND = COMMAND_GET_MESSAGE (WeChat asks for a message) or COMMAND_SHOW_MESSAGE
// (WeChat shows one, with EXTRA_EXT_INFO as the text of its WXAppExtendObject). It then closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	public static final String EXTRA_COMMAND = "wx_command";
	public static final String EXTRA_EXT_INFO = "wx_ext_info";
	public static final int COMMAND_GET_MESSAGE = 3;
	public static final int COMMAND_SHOW_MESSAGE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXMediaMessage msg = new WXMediaMessage(new WXAppExtendObject(getIntent().getStringExtra(EXTRA_EXT_INFO)));
		switch (getIntent().getIntExtra(EXTRA_COMMAND, 0)) {
		case COMMAND_GET_MESSAGE:
			onGetMessageFromWXReq(msg);
			break;
		case COMMAND_SHOW_MESSAGE:
			onShowMessageFromWXReq(msg);
			break;
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
