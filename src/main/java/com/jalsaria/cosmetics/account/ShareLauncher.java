/*
 * Keeps one launcher whose context is replaced on each getInstance call; setShareInfo builds a
 * ShareHelper with that context, and each share method opens it for one fixed platform, not silent
 * and without dialog mode.
 */
package com.jalsaria.cosmetics.account;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareLauncher {

	private static Context context;
	private static ShareLauncher instance = new ShareLauncher();
	private ShareHelper shareHelper;
	
	public static ShareLauncher getInstance(Context ctx){
		context = ctx;
		if(instance == null){
			instance = new ShareLauncher();
		}
		return instance;
	}
	
	public ShareLauncher setShareInfo(String imageUrl, String title, String text, String url){
		shareHelper = new ShareHelper(imageUrl, title, text, url, context);
		return this;
	}
	
	/**
	 * setShareInfo must run first; shareHelper is null until then.
	 */
	public void shareWechat(){
		shareHelper.show(false, Wechat.NAME, false);
	}
	
	public void shareWechatMoments(){
		shareHelper.show(false, WechatMoments.NAME, false);
	}
	
	public void shareWeibo(){
		shareHelper.show(false, SinaWeibo.NAME, false);
	}
	
	public void shareQZone(){
		shareHelper.show(false, QZone.NAME, false);
	}
}
