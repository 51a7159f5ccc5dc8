// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (the SDK cannot be had here): Weibo sign-in and
// share; its user info has Weibo's keys.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> userInfo(String userId, String nickname, String icon) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("screen_name", nickname);
		res.put("avatar_large", icon);
		res.put("lang", "");
		return res;
	}
}
