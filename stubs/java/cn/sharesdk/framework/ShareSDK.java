// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the Mob share and third-party sign-in SDK, which
// cannot be had here). It hands out one Platform per name. Sign-in answers "cancelled" unless a test has set a
// user for that platform with setTestUser(name, userId, nickname, icon); pass a null userId to clear it.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

	private static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	/** 平台名 -> {userId, nickname, icon} */
	private static final HashMap<String, String[]> testUsers = new HashMap<String, String[]>();

	public static void initSDK(Context ctx, String appKey) {
		// The app key is ignored and nothing is registered; the real initSDK sets the SDK up with
		// that key.
		context = ctx;
	}

	public static Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name)) {
				platform = new Wechat(context);
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments(context);
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(context);
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ(context);
			} else if (QZone.NAME.equals(name)) {
				platform = new QZone(context);
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}

	/** 授权网页没有cookie可清 */
	public static void removeCookieOnAuthorize(boolean remove) {
	}

	/** 测试用：设定某平台授权时给出的用户；userId为null时清除 */
	public static void setTestUser(String platformName, String userId, String nickname, String icon) {
		if (userId == null) {
			testUsers.remove(platformName);
		} else {
			testUsers.put(platformName, new String[] { userId, nickname, icon });
		}
	}

	static String[] getTestUser(String platformName) {
		return testUsers.get(platformName);
	}
}
