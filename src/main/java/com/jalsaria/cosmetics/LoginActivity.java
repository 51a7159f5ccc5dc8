/*
 * Shows a login dialog with WeChat, Weibo and QQ sign-in buttons and a link to the phone-number
 * login screen. Tapping a platform creates a ThirdLoginHelper, and its success callback hands the
 * ThirdLoginEntity to quickLogin, which posts the entity to the server. If the reply has a
 * non-empty sso, the sso is stored and a ThirdLoginEvent of type 2 is posted. This same activity
 * receives that event and fetches the user's profile. When the profile arrives it is stored on
 * UIApplication, a LOGINSUCESS event is posted and the activity finishes, while handler messages 0
 * and 1 show and hide the loading dialog around these requests.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.account.ThirdLoginHelper;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.ThirdLoginEntity;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.entity.event.ThirdLoginEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with EventBus from onCreate until onDestroy, so it receives the ThirdLoginEvent it
 * posts itself.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener,
        RippleView.OnRippleCompleteListener {
    private TextView telTextView;
    private LoadingDialog loadingDialog;
    /**
     * Created once in onCreate and given only to the WeChat helper; Weibo and QQ go through
     * ShareSDK platform objects instead.
     */
    private IWXAPI wxApi;
    /**
     * A new helper is created for each tap on its button, so each field stays null until that
     * platform is chosen; onDestroy stops all three.
     */
    ThirdLoginHelper wechatLogin;
    ThirdLoginHelper qqLogin;
    ThirdLoginHelper weiboLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_login);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.login_main);
        TypefaceUtil.applyTypeface(mainLayout, this);
        initViews();
        // The same id is passed to create and to register, so the IWXAPI is registered before any
        // WeChat tap can hand it to a helper.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The dialog must exist before any handler message 0 or 1 arrives, since the handler calls
        // show and dismiss on it without a null check.
        loadingDialog = new LoadingDialog(this);
        // Registering last means onEventMainThread can only fire after the views and the dialog
        // are ready; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        telTextView = (TextView) findViewById(R.id.tel_textview);
        // Only telTextView uses this click listener, so onClick needs no id check.
        telTextView.setOnClickListener(this);
        RippleView ripple_wechat = (RippleView) ViewFinder.findView(this, R.id.wechat_ripple);
        RippleView ripple_weibo = (RippleView) ViewFinder.findView(this, R.id.weibo_ripple);
        RippleView ripple_qq = (RippleView) ViewFinder.findView(this, R.id.qq_ripple);
        RippleView ripple_close = (RippleView) ViewFinder.findView(this, R.id.close_ripple);
        // All four ripples report to onRippleComplete, which tells them apart by view id.
        ripple_wechat.setOnRippleCompleteListener(this);
        ripple_weibo.setOnRippleCompleteListener(this);
        ripple_qq.setOnRippleCompleteListener(this);
        ripple_close.setOnRippleCompleteListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the phone login screen and finishes this one, so Back from there does not return
        // to this dialog.
        startActivity(new Intent(this, LoginAndRegisterActivity.class));
        finish();
    }

    @Override
    public void onRippleComplete(final RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.wechat_ripple:
                // The WeChat path differs from the other two: it builds a new Wechat platform
                // object, needs the registered wxApi, and passes true to login where Weibo and QQ
                // pass false.
                wechatLogin = new ThirdLoginHelper(this);
                Wechat wechat = new Wechat(this);
                wechatLogin.setWxApi(wxApi);
                wechatLogin.login(wechat, true);
                // All three success callbacks lead to quickLogin, which treats a null entity as a
                // failure.
                wechatLogin.setListener(new ThirdLoginHelper.LoginListener() {
                    @Override
                    public void onLoginSuccess(ThirdLoginEntity entity) {
                        quickLogin(entity);
                    }
                });
                break;
            case R.id.weibo_ripple:
                weiboLogin = new ThirdLoginHelper(this);
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weiboLogin.login(weibo, false);
                weiboLogin.setListener(new ThirdLoginHelper.LoginListener() {
                    @Override
                    public void onLoginSuccess(ThirdLoginEntity entity) {
                        quickLogin(entity);
                    }
                });
                break;
            case R.id.qq_ripple:
                qqLogin = new ThirdLoginHelper(this);
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qqLogin.login(qq, false);
                qqLogin.setListener(new ThirdLoginHelper.LoginListener() {
                    @Override
                    public void onLoginSuccess(ThirdLoginEntity entity) {
                        quickLogin(entity);
                    }
                });
                break;
            case R.id.close_ripple:
                finish();
                break;
        }
    }

    /**
     * Only type 2 is handled here, which handleQuickLoginResponse posts after storing the sso; the
     * dialog is shown and the profile request runs, and that request's listeners dismiss the
     * dialog.
     */
    public void onEventMainThread(ThirdLoginEvent event) {
        if (event != null && event.getType() == 2) {
            handler.sendEmptyMessage(0);
            fetchUserInfo();
        }
    }

    /**
     * 用户基本信息
     */
    private void fetchUserInfo() {
        // UrlBuilder is a shared singleton, so the base URL set here decides what build() returns;
        // the request is a plain GET of that URL.
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://user.app.example/api/my/getinfo/");
        StringRequest request = new StringRequest(urlBuilder.build(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the body is checked, so both the success
                        // branch and the empty branch end with it hidden.
                        handler.sendEmptyMessage(1);
                        if (!UrlBuilder.isBlank(response)) {
                            // The user is stored app-wide before LOGINSUCESS is posted, so
                            // MainActivity's handler for that event can read it; finish then
                            // closes this dialog.
                            UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                            UIApplication.getInstance().setUserInfo(userInfo);
                            Toaster.showToast("登录成功");
                            EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.LOGINSUCESS,
                                    "main_login_sucess"));
                            finish();
                        } else {
                            Toaster.showToast("获取数据为空");
                        }
                    }
                }, loginErrorListener);

        // The request is recorded in the inherited volleyRequests list and also added to the
        // shared queue.
        request.setTag("LoginActivity_doHttpGetUserInfo");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * 第三方快速登录
     */
    private void quickLogin(final ThirdLoginEntity entity) {
        // A null entity returns before message 0 is sent, so the dialog is never shown for it.
        if (entity == null) {
            Toaster.showToast("获取信息失败");
            return;
        }
        handler.sendEmptyMessage(0);
        // The entity is serialized to JSON once, outside getParams, and sent as the userinfo field
        // next to its type.
        final String userInfo = new Gson().toJson(entity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://user.app.example/api/appopenuser/quicklogin/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!UrlBuilder.isBlank(response)) {
                            handleQuickLoginResponse(response, entity);
                        }
                    }
                }, loginErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Log.i("test", "type = " + entity.getType());
                params.put("type", entity.getType());
                params.put("userinfo", userInfo);
                return params;
            }
        };
        stringRequest.setTag("LoginActivity_doQuickLogin");
        volleyRequests.add(stringRequest);
        RequestManager.getRequestQueue().add(stringRequest);
    }

    /**
     * A non-empty sso means success: it is persisted, a login broadcast is sent, and
     * ThirdLoginEvent(2) leads back to onEventMainThread, which fetches the profile. A missing sso
     * shows a toast and dismisses the dialog.
     */
    private void handleQuickLoginResponse(String response, ThirdLoginEntity entity) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                String sso = jsonObject.optString("sso");
                if (!TextUtils.isEmpty(sso)) {
                    UIApplication.helper.putString("sso", sso);
                    sendLoginBroadcast();
                    EventBus.getDefault().post(new ThirdLoginEvent(2));
                } else {
                    Toaster.showToast("获取信息失败");
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            Toaster.showToast("获取信息失败");
            e.printStackTrace();
        }
    }

    /**
     * Both requests share this listener. It hides the dialog and shows Volley's message, or a
     * fixed text when the error or its message is empty.
     */
    private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handler.sendEmptyMessage(1);
            Toaster.showToast(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力");
        }
    };

    /**
     * The broadcast carries only an action, so any receiver registered for that action string
     * learns that a login succeeded.
     */
    private void sendLoginBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalsaria.cosmetic.login.sucess");
        sendBroadcast(intent);
    }

    /**
     * Message 0 shows the loading dialog and message 1 dismisses it; both are skipped while the
     * inherited destroyed flag is true.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!destroyed) {
                    loadingDialog.show();
                }
            } else if (msg.what == 1) {
                if (!destroyed) loadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Each helper field is still null unless its platform was tapped, so stop may get
            // null. Any exception in this block is swallowed, and the EventBus unregister below
            // still runs.
            loadingDialog.dismiss();
            ThirdLoginHelper.stop(wechatLogin);
            ThirdLoginHelper.stop(qqLogin);
            ThirdLoginHelper.stop(weiboLogin);
            // Clears pending show and dismiss messages so none reach the dialog after destruction.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
