// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (Getui cannot be had here). initialize(ctx)
// hands this install's client id (made once per process) to the app's receiver later on the main looper, by
// the broadcast the SDK sends: action "com.igexin.sdk.action." + package name, limited to the app's package,
// extras "action" = 10002 (PushConsts.GET_CLIENTID) and "clientid". The manifest's receiver must filter that
// action. A test sends a push message the same way: the same action with extras "action" = 10001
// (PushConsts.GET_MSG_DATA), "payload" (byte[], the JSON message), "taskid" and "messageid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();
	/**
	 * This id is new in each process; the Getui SDK keeps one client id for the installation
	 * across restarts.
	 */
	private static final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		final Context app = context.getApplicationContext();
		final Intent intent = new Intent("com.igexin.sdk.action." + app.getPackageName())
				.setPackage(app.getPackageName())
				.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID)
				.putExtra("clientid", clientId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}

	/** 回执：告诉推送服务该消息已收到（actionId 为应用自定的回执类型），这里只记日志 */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		Log.d("PushManager", "feedback task=" + taskId + " message=" + messageId + " action=" + actionId);
		return taskId != null && messageId != null;
	}
}
