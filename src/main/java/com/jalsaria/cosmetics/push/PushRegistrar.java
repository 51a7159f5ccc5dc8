/*
 * Wraps push SDK setup and the server calls that add or remove this device's client id.
 * registerClient builds a URL with app_version and client_id and queues a Volley StringRequest,
 * which is a GET, on the shared queue. unregisterClient queues its own URL the same way. Both
 * ignore the response body, only log errors and never retry.
 */
package com.jalsaria.cosmetics.push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class PushRegistrar {
    
    // 初始化个推sdk
    public static void initSdk(Context context) {
        Log.d("GetuiSdkDemo", "initializing sdk...");
        PushManager.getInstance().initialize(context);
    }

    /**
     * Throws if the package lookup fails; registerClient then leaves out app_version but still
     * sends the request.
     */
    private static int getVersionCode(Context ctx) throws Exception {
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
    }

    // 将 client id 注册到服务器
    public static void registerClient(final Context context, String clientId) {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://push.example/api/getuipush/add/platform/a/");
        try {
            urlBuilder.addParam("app_version", getVersionCode(context) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.valueOf turns a null id into the text null rather than failing.
        urlBuilder.addParam("client_id", String.valueOf(clientId));
        
        StringRequest request = new StringRequest(urlBuilder.build(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
        
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("PushNotificationRequest", "onErrorResponse:--" + error.getMessage());
            }
        });

        // The request runs asynchronously, so registerClient returns before the server answers.
        RequestManager.getRequestQueue().add(request);
    }
    
    // 取消注册 client id
    public static void unregisterClient() {
        // Like registerClient, this returns once the request is queued, and the outcome is logged
        // only on error.
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://push.example/api/getuipush/delete/");
        
        StringRequest request = new StringRequest(urlBuilder.build(), new Response.Listener<String>() {
            
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info("PushNotificationRequest", "doPushEnd:--");
            }
        });
        
        RequestManager.getRequestQueue().add(request);
        
    }
    
}
