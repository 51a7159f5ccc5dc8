/*
 * Receives broadcasts from the push SDK and branches on their command action. For pass-through
 * messages it sends a receipt back through the SDK and logs any payload. When a client id arrives,
 * it registers that id with the server in a GET request built by UrlBuilder.
 */
package com.jalsaria.cosmetics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The log reads the "action" key, while the switch below branches on
        // PushConsts.CMD_ACTION.
        Logger.debug("PushReceiver", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                // 获取透传数据
                Logger.debug("PushReceiver", "---获取透传通知---");
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Logger.debug("PushReceiver", "第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null && payload.length != 0) {
                    // The payload is decoded with the platform default charset and is only logged,
                    // not acted on.
                    String data = new String(payload);
                    Logger.debug("PushReceiver", "Got Payload:" + data);
                }
                break;

            case PushConsts.GET_CLIENTID:
                // 获取ClientID(CID)
                Logger.debug("PushReceiver", "---获取ClientID---");
                String cid = bundle.getString("clientid");
                Logger.info("devlog", "client id = " + cid);

                registerClientId(cid);
                break;

            default:
                break;
        }
    }

    /**
     * Adds the client id as a parameter to the shared UrlBuilder instance and queues a GET request
     * for the built URL. A null cid is sent as the text "null", the response is ignored and errors
     * are only logged.
     */
    private void registerClientId(String cid) {
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.addParam("client_id", String.valueOf(cid));
        StringRequest stringRequest = new StringRequest(urlBuilder.build(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("PushReceiver", "onErrorResponse:--" + error.getMessage());
            }
        });
        requestQueue.add(stringRequest);
    }

}
