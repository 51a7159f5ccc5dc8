/*
 * Builds a share through ShareSDK's OnekeyShare from a title, text, image and link, and reports
 * the outcome as a toast. The share callbacks post codes 0, 1 and 2 for cancel, success and
 * failure to a handler, which shows the matching message on the looper of the thread that created
 * the helper.
 */
package com.jalsaria.cosmetics.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.Toaster;

import java.util.HashMap;

public class ShareHelper implements PlatformActionListener {

	private String imageUrl;
	private String title;
	private String text;
	private String url;
	private Context context;
	
	Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toaster.showToast("取消分享");
				break;
			case 1:
				Toaster.showToast("分享成功");
				break;
			case 2:
				Toaster.showToast("分享失败");
				break;
			default:
				break;
			}
		}
	};

	public ShareHelper(String imageUrl, String title, String text, String url, Context context) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.text = text;
		this.url = url;
		this.context = context;
		fillDefaults();
	}

	/**
	 * An empty title or text becomes a single space, so neither is empty by the time show() runs.
	 */
	private void fillDefaults(){
		if (TextUtils.isEmpty(title)) {
			title = " ";
		}
		if (TextUtils.isEmpty(text)) {
			text = " ";
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		resultHandler.sendEmptyMessage(0);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		resultHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		resultHandler.sendEmptyMessage(2);
	}

	public void show(boolean silent, String platform, boolean showDilog) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
		oks.setTitle(TextUtils.isEmpty(title) ? "美妆助手" : title);
		
		oks.setTitleUrl(url);
		
		if ("SinaWeibo".equals(platform)) {
			// Weibo gets the title and link in the text: title "Lip" and url u give "Lip\n详情请看：u".
			// The field is overwritten, so later shares by this helper keep that text.
			text = title + "\n" + "详情请看：" + url;
		}
		
		oks.setText(TextUtils.isEmpty(text) ? "" : text);
		
		if (TextUtils.isEmpty(imageUrl)) {
			// A missing image falls back to the same icon URL used as the file path below; the
			// field keeps it for later calls.
			imageUrl = "http://images.example/share/icon.png";
		}
		oks.setImageUrl(imageUrl);
		
		oks.setUrl(url);
		oks.setFilePath("http://images.example/share/icon.png");
		oks.setComment("分享");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);

		oks.setSilent(silent);
		// A null platform leaves the platform unset.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		if (showDilog) {
			oks.setDialogMode();
		}
		oks.setCallback(this);
		
		oks.show(context);
	}
}
