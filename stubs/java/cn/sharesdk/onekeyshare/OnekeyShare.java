// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the SDK cannot be had here): the share sheet.
// show() keeps the content (getLastShare() for tests) and answers the callback later on the main looper:
// onCancel unless a test has called setTestShared(true), then onComplete(ACTION_SHARE).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

	private static boolean shared;
	private static HashMap<String, Object> lastShare;
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	/** 测试用：之后的分享是否成功（默认取消） */
	public static void setTestShared(boolean success) {
		shared = success;
	}

	/** 测试用：最近一次分享的内容（键为各setter名去掉set，首字母小写） */
	public static HashMap<String, Object> getLastShare() {
		return lastShare;
	}

	// 通知栏、静默、对话框样式只关乎界面，这里没有界面
	public void setNotification(int icon, String title) {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Nothing is shared and no sheet appears here, unlike the library, which opens its share menu;
	 * the callback only gets onCancel or onComplete, chosen by the static test flag.
	 */
	public void show(Context context) {
		lastShare = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				String name = (String) params.get("platform");
				Platform platform = name == null ? null : ShareSDK.getPlatform(name);
				if (shared) {
					callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
				} else {
					callback.onCancel(platform, Platform.ACTION_SHARE);
				}
			}
		});
	}
}
