// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (the SDK cannot be had here): one sign-in platform.
// showUser answers later on the main looper: onComplete(ACTION_USER_INFOR) with the user a test set through
// ShareSDK.setTestUser (its PlatformDb filled, a new token), else onCancel. The db is kept per platform name.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	/**
	 * These are kept only in memory, so sign-ins are lost when the process ends; ShareSDK stores
	 * each platform's db in the app's preferences, where it survives a restart.
	 */
	private static final HashMap<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();
	private PlatformActionListener listener;

	public abstract String getName();

	/** 该平台返回的用户资料（各平台的键不同；只能分享的平台没有） */
	protected HashMap<String, Object> userInfo(String userId, String nickname, String icon) {
		return new HashMap<String, Object>();
	}

	public PlatformDb getDb() {
		PlatformDb db = dbs.get(getName());
		if (db == null) {
			db = new PlatformDb();
			dbs.put(getName(), db);
		}
		return db;
	}

	public boolean isValid() {
		return getDb().getToken() != null;
	}

	public void removeAccount() {
		dbs.remove(getName());
	}

	/** 没有客户端与网页之分，只有一种授权 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				String[] user = ShareSDK.getTestUser(getName());
				if (user == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				PlatformDb db = getDb();
				db.userId = user[0];
				db.userName = user[1];
				db.token = UUID.randomUUID().toString().replace("-", "");
				listener.onComplete(Platform.this, ACTION_USER_INFOR, userInfo(user[0], user[1], user[2]));
			}
		});
	}
}
