/*
 * Forwards the Alipay SDK result string to the payment server in one fire-and-forget POST. The
 * constructor stores the text and the shared request queue, and sendNotification queues a request
 * whose form field payment_result carries it. Both callbacks only log, so callers never learn
 * whether delivery succeeded.
 */
package com.jalsaria.cosmetics.account;

import android.text.TextUtils;

import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.Logger;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** 给服务器端发送通知 */
public class PaymentNotifier {

    private static final String TAG = PaymentNotifier.class.getSimpleName();
    private RequestQueue requestQueue;
    private String paymentResult;

    public PaymentNotifier(String paymentResult) {
        // Logs only whether a result string is present, not its content.
        Logger.debug(TAG, "---传入的值= " + !TextUtils.isEmpty(paymentResult));
        this.paymentResult = paymentResult;
        requestQueue = RequestManager.getRequestQueue();
    }

    public void sendNotification() {
        // Method 1 is Volley's POST, so the body comes from getParams and holds the single field
        // payment_result.
        StringRequest request = new StringRequest(1,
                "https://pay.example/payment/alipay/notify/source/app/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(TAG, "---回调通知成功---\n" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(TAG, "---支付宝回调结果----");
                // TextUtils.isEmpty treats a null message as empty, so a fixed fallback text is
                // logged in that case.
                String errorMsg = TextUtils.isEmpty(error.getMessage()) ? "---回调失败---"
                        : error.getMessage();
                Logger.debug(TAG, errorMsg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("payment_result", paymentResult);
                return map;
            }
        };
        requestQueue.add(request);
    }

}
