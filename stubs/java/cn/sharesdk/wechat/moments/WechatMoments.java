// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (the SDK cannot be had here): share to
// WeChat Moments; no sign-in of its own.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}
}
