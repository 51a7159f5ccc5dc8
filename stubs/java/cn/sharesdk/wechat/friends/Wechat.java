// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (the SDK cannot be had here): WeChat sign-in and
// share to a friend; its user info has WeChat's keys.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> userInfo(String userId, String nickname, String icon) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", userId);
		res.put("unionid", userId);
		res.put("nickname", nickname);
		res.put("headimgurl", icon);
		res.put("sex", "0");
		res.put("province", "");
		res.put("city", "");
		res.put("country", "");
		res.put("language", "");
		return res;
	}
}
