/*
 * Drives third-party sign-in through ShareSDK for QQ, Sina Weibo and WeChat and turns the returned
 * profile into a ThirdLoginEntity. login() shows a loading dialog, registers this object as the
 * platform listener and asks the platform for user info, after which the SDK calls onComplete,
 * onError or onCancel. Those callbacks post numbered messages either to the inner main-thread
 * handler, which shows or dismisses the dialog and toasts failures, or through UIHandler to
 * handleMessage, which always ends by posting message 0 to close the dialog. On success the
 * matching per-platform builder fills the entity and the LoginListener receives it. stop() sets
 * the cancelled flag and clears queued messages so later messages leave the dialog alone.
 */
package com.jalsaria.cosmetics.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.ThirdLoginEntity;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.ScreenUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;

/**
 * ThirdLogin helper
 */
public class ThirdLoginHelper implements Handler.Callback,PlatformActionListener {
    /**
     * Consulted only on the WeChat path of login(); if setWxApi was never called it stays null and
     * that path shows the not-installed toast instead of logging in.
     */
    private IWXAPI wxApi;

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onComplete only when a builder returned a non-null entity; if no listener is
     * set, the built entity goes nowhere.
     */
    public interface LoginListener{
        public void onLoginSuccess(ThirdLoginEntity entity);
    }
    private LoginListener listener;
    /**
     * Run on its own thread by the WeChat path of login(): it sleeps 3000 ms and then posts
     * message 0, which dismisses the loading dialog even if no SDK callback has arrived. An
     * interrupt only cuts the wait short; the message is still posted.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            try {
                Thread.sleep(3000);
            }catch (InterruptedException ex){
                ex.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * 主线程Handler
     */
    Handler handler = new Handler() {
        // Message codes: 1 shows the dialog, 2 dismisses it and toasts a failure, and any other
        // code dismisses it and removes further queued messages with the same code. The dialog
        // calls are skipped once cancelled is true, but the failure toast for code 2 still
        // appears.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if(!cancelled) {
                    loadingDialog.show();
                }
            } else if (msg.what == 2) {
                if (!cancelled) {
                    loadingDialog.dismiss();
                }
                Toaster.showToast("获取信息失败");
            } else {
                if (!cancelled) {
                    loadingDialog.dismiss();
                    try {
                        removeMessages(msg.what);
                    } catch(Exception ex) {}
                }
            }
        }
    };
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Changed only through setCancelled; stop() sets it to true.
     */
    private boolean cancelled = false;

    public ThirdLoginHelper(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
    }
    public void setWxApi(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    /**
     * fromWechat selects the WeChat path, which needs the WeChat app installed, forces SSO and
     * arms the 3-second dialog timeout. The other path always shows the dialog and turns SSO on
     * only for Sina Weibo when ScreenUtil.is1944000Resolution() holds.
     */
    public void login(Platform platform, boolean fromWechat) {
        if (fromWechat) {
            if(wxApi != null && wxApi.isWXAppInstalled()) {
                loadingDialog.show();
                platform.setPlatformActionListener(this);
                platform.SSOSetting(true);
                platform.showUser(null);
                new Thread(timeoutRunnable).start();
            } else {
                Toaster.showToast("未检测到微信APP，请确定你安装了微信");
            }
        } else {
            loadingDialog.show();
            if(ScreenUtil.is1944000Resolution() && platform.getName().equals(SinaWeibo.NAME)) {
                platform.SSOSetting(true);
            } else {
                platform.SSOSetting(false);
            }
            platform.showUser(null);
            platform.setPlatformActionListener(this);
        }
    }

    /**
     * Posts code 2 through UIHandler to handleMessage, where it does no extra work and ends in
     * message 0; the message carries only the platform name.
     */
    private void sendLoginInfo(String platform, String openId, HashMap<String, Object> userInfo) {
        Message message = new Message();
        message.what = 2;
        message.obj = platform;
        UIHandler.sendMessage(message, this);
    }

    /**
     * A cancelled user-info request goes to handleMessage as code 3; in every case message 0 is
     * posted so the dialog closes.
     */
    public void onCancel(Platform platform, int action) {
        Logger.info("tom", "onCancel(Platform platform, int action)");
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(3, this);
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * For a user-info result, code 5 and then code 2 reach handleMessage through UIHandler, and
     * both end in message 0. The entity is then built from the platform name whatever the action
     * was. An unrecognised platform leaves it null, which posts code 2 to the main-thread handler,
     * a different handler from the UIHandler code 2 above, and shows the failure toast.
     */
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Logger.info("tom", "onComplete(Platform platform, int action, HashMap<String, Object> res)");
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(5, this);

            String openId = platform.getDb().getUserId();
            sendLoginInfo(platform.getName(), openId, res);
        }
        ThirdLoginEntity entity=null;
        if (platform.getName().equals(QQ.NAME)) {
            entity = buildQqEntity(platform,res);

        } else if (platform.getName().equals(SinaWeibo.NAME)) {
            entity = buildSinaEntity(platform,res);
        } else if (platform.getName().equals(Wechat.NAME)) {

           entity = buildWechatEntity(platform,res);

        }
        if(entity!=null){
            handler.sendEmptyMessage(0);
            if (listener!=null) {
                listener.onLoginSuccess(entity);
            }
            Logger.debug("tom",entity.toString());
        }else{
            handler.sendEmptyMessage(2);
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
    public void cancelPending() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Does nothing for a null helper. Clearing the queue drops messages not yet handled; a message
     * posted later, such as the one from the timeout thread, still arrives but skips the dialog
     * because of the flag.
     */
    public static void stop(ThirdLoginHelper helper) {
        if(helper != null) {
            helper.setCancelled(true);
            helper.cancelPending();
        }
    }
    /**
     * An error on the user-info request reaches handleMessage as code 4; the stack trace is
     * printed and message 0 closes the dialog.
     */
    public void onError(Platform platform, int action, Throwable t) {
        Logger.info("tom", "onError(Platform platform, int action, Throwable t)");
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(4, this);
        }
        t.printStackTrace();
        handler.sendEmptyMessage(0);
    }

    /**
     * Callback for messages sent through UIHandler. Only code 4 does extra work: it toasts the
     * error and, for each of QQ, WeChat and Sina Weibo whose isValid() is true, removes the stored
     * account so its authorization is cleared. Every code then posts message 0, and returning
     * false reports the message as not consumed.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4: {
                Toaster.showToast("授权遇到错误，稍后再试");
                if (ShareSDK.getPlatform(QQ.NAME).isValid()) {
                    ShareSDK.getPlatform(QQ.NAME).removeAccount();
                }
                if (ShareSDK.getPlatform(Wechat.NAME).isValid()) {
                    ShareSDK.getPlatform(Wechat.NAME).removeAccount();
                }
                if (ShareSDK.getPlatform(SinaWeibo.NAME).isValid()) {
                    ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
                }
            }
            break;
        }
        handler.sendEmptyMessage(0);
        return false;
    }


    /**
     * Copies WeChat's profile fields straight from res by key, and each key must be present
     * because toString() is called on every lookup. The token comes from the platform's stored
     * data and the type is fixed to weixin.
     */
    private ThirdLoginEntity buildWechatEntity(Platform platform ,HashMap<String, Object> res){
        ThirdLoginEntity entity=null;
        if (platform == null || platform.getName().equals(Wechat.NAME)) {
            entity=new ThirdLoginEntity();
            entity.setSex(res.get("sex").toString());
            entity.setNickname(res.get("nickname").toString());
            entity.setUnionid(res.get("unionid").toString());
            entity.setProvince(res.get("province").toString());
            entity.setOpenid(res.get("openid").toString());
            entity.setLanguage(res.get("language").toString());
            entity.setHeadimgurl(res.get("headimgurl").toString());
            entity.setCity(res.get("city").toString());
            entity.setCountry(res.get("country").toString());
            entity.setType("weixin");
            entity.setTokenId(platform.getDb().getToken());
        }
        return entity;
    }
    /**
     * Identity and nickname come from the platform's stored data, avatar and language from res.
     * Gender maps to 1 when empty, m, M or 男, and to 2 otherwise. location is trimmed and split on
     * spaces: "X Y" sets city X and province Y, a single token sets both to the text "null", and
     * with no location key neither is set.
     */
    private ThirdLoginEntity buildSinaEntity(Platform platform ,HashMap<String, Object> res){
        ThirdLoginEntity entity=null;
        if (platform.getName().equals(SinaWeibo.NAME)) {
            entity=new ThirdLoginEntity();
            entity.setUnionid(platform.getDb().getUserId());
            entity.setOpenid(platform.getDb().getUserId());
            entity.setNickname(platform.getDb().getUserName());
            entity.setHeadimgurl(res.get("avatar_large").toString());
            String userGender = platform.getDb().getUserGender();
            if(TextUtils.isEmpty(userGender) || userGender.equals("m")||userGender.equals("M")||userGender.equals("男")){
                entity.setSex("1");

            }else{
                entity.setSex("2");
            }
            entity.setLanguage(res.get("lang").toString());
            entity.setTokenId(platform.getDb().getToken());
            Object location = res.get("location");
            if(location != null) {
                String loc = (String) location;
                loc = loc.trim();
                String[] arr = loc.split(" ");
                if(arr.length > 1) {
                    entity.setCity(arr[0]);
                    entity.setProvince(arr[1]);
                } else {
                    entity.setCity("null");
                    entity.setProvince("null");
                }
            }

            entity.setType("sina");
            Logger.info("tom",entity.toString());
        }
        return entity;
    }
    /**
     * Uses the same identity, token and gender rules as the Sina builder. Avatar, city and
     * province come from the res keys figureurl_qq_2, city and province, each of which must be
     * present.
     */
    private ThirdLoginEntity buildQqEntity(Platform platform ,HashMap<String, Object> res){
        ThirdLoginEntity entity=null;
        if (platform.getName().equals(QQ.NAME)) {
            entity=new ThirdLoginEntity();
            entity.setUnionid(platform.getDb().getUserId());
            entity.setOpenid(platform.getDb().getUserId());
            entity.setNickname(platform.getDb().getUserName());
            entity.setHeadimgurl(res.get("figureurl_qq_2").toString());
            entity.setTokenId(platform.getDb().getToken());
            String userGender = platform.getDb().getUserGender();
            if(TextUtils.isEmpty(userGender) || userGender.equals("m")||userGender.equals("M")||userGender.equals("男")){
                entity.setSex("1");

            }else{
                entity.setSex("2");
            }
            entity.setCity(res.get("city").toString());
            entity.setProvince(res.get("province").toString());
            entity.setType("qq");
            Logger.info("tom",entity.toString());
        }
        return entity;
    }
}
