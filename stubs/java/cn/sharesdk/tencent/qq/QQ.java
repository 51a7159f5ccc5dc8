// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (the SDK cannot be had here): QQ sign-in; its user info
// has QQ's keys.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> userInfo(String userId, String nickname, String icon) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", nickname);
		res.put("figureurl_qq_2", icon);
		res.put("province", "");
		res.put("city", "");
		return res;
	}
}
