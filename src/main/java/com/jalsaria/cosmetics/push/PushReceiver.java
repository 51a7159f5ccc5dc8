/*
 * Receives the push SDK's broadcasts and the app's login broadcast. A login re-initialises the
 * SDK. Payload broadcasts are acknowledged and handed to PushDispatcher, and client-id broadcasts
 * go to the server through PushRegistrar. Which branch runs depends on the action int in the
 * extras.
 */
package com.jalsaria.cosmetics.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.jalsaria.cosmetics.util.Logger;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // 登录成功 (LoginActivity / LoginFragment 的广播): 重新初始化推送, 把 client id 登记到这个用户名下
        if ("com.jalsaria.cosmetic.login.sucess".equals(intent.getAction())) {
            PushRegistrar.initSdk(context);
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        

		Logger.debug("PushReceiver", "onReceive() action=" + bundle.getInt("action"));
		
		switch (bundle.getInt("action")) {
			case PushConsts.GET_MSG_DATA:
				// 获取透传数据
				Logger.debug("PushReceiver", "---获取透传通知---");
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				// The acknowledgement below uses taskid and messageid before the payload is
				// checked, so empty messages are acknowledged too.
				String messageid = bundle.getString("messageid");

				// 第三方回执接口调用
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				Logger.debug("PushReceiver", "第三方回执接口调用" + (result ? "成功" : "失败"));

				if (payload != null && payload.length != 0) {
					// Decoded with the platform default charset, which is UTF-8 on Android.
					String data = new String(payload);
					Logger.debug("PushReceiver", "Got Payload:" + data);
					PushDispatcher.getInstance(context).dispatch(context,data);
				}
				break;
			case PushConsts.GET_CLIENTID:
				Logger.debug("PushReceiver", "---获取ClientID---");
				String clientId = bundle.getString("clientid");
				Logger.debug("PushReceiver", "client id = " + clientId);
				// The client id is registered every time the SDK reports one; repeats are not
				// filtered here.
				PushRegistrar.registerClient(context, clientId);
				
				break;
			default:
				break;
		}
    }
    
}
