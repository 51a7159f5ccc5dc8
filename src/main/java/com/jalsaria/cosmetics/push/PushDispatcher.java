/*
 * Turns one push payload string into a PushMessage, picks a target screen from its numeric type,
 * and may post a status-bar notification. dispatch parses the JSON and seeds noticeIntent with
 * MainActivity. It then calls resolveTargetActivity, which retargets that intent, nulls it, or
 * runs a sync or update check, and then postNotification. context, noticeIntent and message are
 * fields of one shared instance, so each dispatch overwrites the last call's state, and these
 * steps must run in this order.
 */
package com.jalsaria.cosmetics.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalsaria.cosmetics.CosmeticCommentActivity;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.CosmeticsLibraryActivity;
import com.jalsaria.cosmetics.GetDataService;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.ReceiveOpnionActivity;
import com.jalsaria.cosmetics.RedMoneyTakeActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UpdateDetailsActivity;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.PushMessageEvent;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.AppVersionUtils;
import com.jalsaria.cosmetics.util.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDispatcher {
    
    private static PushDispatcher instance = new PushDispatcher();
    
    /**
     * Always returns the same eagerly created instance; the context argument is not used here and
     * dispatch takes the context instead.
     */
    public static PushDispatcher getInstance(Context context) {
        
        return instance;
    }
    
    private Context context;
    
    private Intent noticeIntent = null;
    
    private PushMessage message = null;
    
    /**
     * Any exception from parsing or from the helpers below, such as NumberFormatException for a
     * blank or non-numeric type, lands in the final catch, which logs it and skips both the
     * notification and the refresh broadcast.
     */
    public void dispatch(Context context, String json) {
    	Logger.v("alex3", "json =======" +  json );
    	
    	try {
            this.context = context;
            
            // Empty payloads and the literal texts [] and null are dropped before parsing, and no
            // broadcast is sent for them.
            if (TextUtils.isEmpty(json) || json.equals("[]") || json.equals("null"))
                return;
            
            
            
            JSONObject jsonObject = new JSONObject(json);
            message = new PushMessage();
            
            message.setShowType(jsonObject.optString("show_type"));
            message.setType(jsonObject.optString("type"));
            message.setSourceId(jsonObject.optString("source_id"));
            message.setFoldId(jsonObject.optString("fold_id"));
            message.setTitle(jsonObject.optString("title"));
            message.setContent(jsonObject.optString("content")); 
            message.setText(jsonObject.optString("text")); 
            if (message == null) {
                Logger.debug("PushReceiver", "push notification is null");
                return;
            }
            
            noticeIntent = null;
            // This is the default target: types that pick no other screen, such as the two sync
            // types, still open MainActivity if their show type calls for a notification.
            noticeIntent = new Intent(context, MainActivity.class);
            resolveTargetActivity();
            postNotification();
            // Sent for every parsed message, whether or not a notification was shown or the type
            // was known.
            context.sendBroadcast(new Intent("com.jalsaria.refresh"));
            
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PushReceiver", "doLogic -- try error: ");
        }
    }
    
    // 200011 -- 同步资源
    private void syncResourceVersion() {
        
        if (message != null && !TextUtils.isEmpty(message.getText())) {
            String text = message.getText();
            
            try {
                JSONObject mineJsonObject = new JSONObject(text);
                String version = mineJsonObject.optString("version");// 推送的版本号
                
                Logger.error("PushReceiver", "=== version === " + version);
                
                String localVersion = "0";
                // An empty cache entry counts as 0, so on first run any positive pushed version
                // wins.
                if (TextUtils.isEmpty(UIApplication.helper.getString("version_for_brand")))// 缓存中没有就使用本地的，否则用缓存中存的最新的
                    localVersion = 0 + "";
                else
                    localVersion = UIApplication.helper.getString("version_for_brand");

                Logger.error("PushReceiver", "=== localVersion === " + localVersion);
                
                // Strict greater-than: pushed "5" against cached "3" starts GetDataService with
                // do_product_action, and "3" against "3" does nothing; a non-numeric value throws
                // NumberFormatException, which this catch does not take, so it reaches the catch
                // in dispatch.
                if (!TextUtils.isEmpty(version) && (Long.parseLong(version) > Long.parseLong(localVersion))) {
                    Logger.error("PushReceiver", "=== 获取同步资格 ===");
                    context.startService(new Intent(context, GetDataService.class).putExtra("service_intent_type", "do_product_action"));
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        
    }
    
    // 200012 -- 同步个人账户数据
    private void syncUserVersion() {
        
        if (message != null && !TextUtils.isEmpty(message.getText())) {
            String text = message.getText();
            try {
                JSONObject mineJsonObject = new JSONObject(text);
                String uid = mineJsonObject.optString("uid");// 推送的UID
                String mineVersion = mineJsonObject.optString("version"); // 推送的最新的更新时间

                Logger.error("PushReceiver", "=== mine version === " + mineVersion);

                UserInfo userInfo = DatabaseCacheDao.getInstance().queryCurrentUser();

                // With no cached user, the uid to match becomes default_user, so a pushed uid
                // matches only if it equals that text.
                String currentUid = userInfo == null ? "default_user" : userInfo.getUid();
                long localVersion = 0;
                // A missing push_time counts as 0, so any positive pushed version starts a sync
                // for the matching user.
                if (userInfo != null && !UrlBuilder.isEmpty(userInfo.getPush_time()))
                    localVersion = Long.parseLong(userInfo.getPush_time());

                Logger.error("PushReceiver", "=== mine localVersion === " + localVersion);

                // All four must hold: pushed uid 42 and version 1200 against current uid 42 with
                // push_time 1100 starts do_synchronized_action, while a different uid or a version
                // of 1100 does nothing.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mineVersion) && uid.equals(currentUid) && (Long.parseLong(mineVersion) > localVersion)) {
                    Logger.error("PushReceiver", "=== mine 获取同步资格 ===");
                    context.startService(new Intent(context, GetDataService.class).putExtra("service_intent_type", "do_synchronized_action"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    // 500011 -- 检查更新
    private void checkAppUpdate() {
        
        if (message != null && !TextUtils.isEmpty(message.getText())) {
            String text = message.getText();
    
            try {
                JSONObject jsonObject = new JSONObject(text);
                String apk_url = jsonObject.optString("apk_url");
                String version_code = jsonObject.optString("version_code");
    
                try {
                    // The inner catch stops a bad version_code, such as empty text, from escaping;
                    // the tap then opens MainActivity as set in dispatch.
                    int cloudVersion = Integer.valueOf(version_code);
                    int curVersion = AppVersionUtils.getVersionCode(context);
                    // Only a newer build with a download link retargets the tap to
                    // UpdateDetailsActivity, with the link as url; cloud 12 against installed 11
                    // retargets, and 11 against 11 does not.
                    if (cloudVersion > curVersion && !TextUtils.isEmpty(apk_url)) {
                        noticeIntent.setClass(context, UpdateDetailsActivity.class);
                        noticeIntent.putExtra("url", apk_url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    }
    
    private void resolveTargetActivity() {
        
        // trim accepts surrounding spaces such as " 100011 "; an empty type throws
        // NumberFormatException here, and dispatch catches it.
        int type = Integer.valueOf(message.getType().trim());
        Logger.error("PushReceiver", "=== type === " + type);
        
        switch (type) {
            case 100011:// 跳转到课程库
                noticeIntent.setClass(context, CosmeticsLibraryActivity.class);
                break;
            case 100012:// 跳转到pull
                noticeIntent.setClass(context, MainActivity.class);
                break;
            case 100013:// 跳转到某一份教程详情
            // The first case falls into the shared block: both open CosmeticPlayActivity with
            // source_id as the course id and post a PushMessageEvent on the default EventBus at
            // once, before any tap.
            case 300013: {// 系统通知
                noticeIntent.setClass(context, CosmeticPlayActivity.class);
                noticeIntent.putExtra("intent_course_id", message.getSourceId());
                EventBus.getDefault().post(new PushMessageEvent());
            }
                break;
            case 100014: {// 跳转到某一个达人详情
                noticeIntent.setClass(context, UserInfoActivityForPull.class);
                noticeIntent.putExtra("uid", message.getSourceId());
                break;
            }
            // The sync cases keep noticeIntent as dispatch set it, so a notification, if one is
            // shown, opens MainActivity.
            case 200011:// 通知同步系统配置信息
                syncResourceVersion();
                break;
            case 200012:// 通知同步个人账户数据
                syncUserVersion();
                break;
            case 300011: {// 到店通知
                noticeIntent.setClass(context, RedMoneyTakeActivity.class);
                EventBus.getDefault().post(new PushMessageEvent());
            }
                break;
            case 300014: {// 专题列表
                noticeIntent.setClass(context, ReceiveOpnionActivity.class);
                noticeIntent.putExtra("intent_category_id", message.getSourceId());
                EventBus.getDefault().post(new PushMessageEvent());
            }
                break;
            case 300015: {// 某一教程的评论页面
                noticeIntent.setClass(context, CosmeticCommentActivity.class);
                noticeIntent.putExtra("intent_makeup_id", message.getSourceId());
                EventBus.getDefault().post(new PushMessageEvent());
            }
                break;
            case 500011:// 检查更新
                checkAppUpdate();
                break;
            // Unknown types clear noticeIntent, which makes postNotification return early without
            // showing anything.
            default:
                noticeIntent = null;
                Logger.error("PushReceiver", "--NoticeIntent----others no define-----" + noticeIntent);
                break;
        }
        if (noticeIntent != null)
            Logger.info("sam", "here = " + noticeIntent.getIntExtra("tag", 0));
    }
    
    private void postNotification() {
        
        if (noticeIntent == null) {
            Logger.info("PushReceiver", "--NoticeIntent----others no define--filter---" + noticeIntent);
            return;
        }
        
        // show_type is parsed only after the null check, so unknown types never need a valid one;
        // a blank value here throws and dispatch catches it.
        int showType = Integer.valueOf(message.getShowType().trim());

        int type = Integer.valueOf(message.getType().trim());

        int notifyId;
        // An absent fold_id becomes 0, which NotificationHelper turns into a time-based id of its
        // own; a non-zero id replaces the earlier notification with that id, so two pushes with
        // fold_id 7 leave one entry.
        String fold_id = message.getFoldId();
        if (TextUtils.isEmpty(fold_id))
            fold_id = 0 + "";
        notifyId = Integer.valueOf(fold_id.trim());
        
        if (null != noticeIntent) {
            // Only show types 1 and 3 reach the status bar; any other value has still run the
            // routing side effects above, such as EventBus posts, but shows nothing.
            switch (showType) {
                // 需要在通知栏显示的类型
                case 1:
                case 3:
                    // CLEAR_TOP makes a tap bring an existing instance of the target forward and
                    // close the activities above it, instead of stacking another copy.
                    noticeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NotificationHelper.showNotification(context, noticeIntent, notifyId, message);
                    break;
                default:
                    break;
            }
        }
        Logger.info("sam", "here2 = " + noticeIntent.getIntExtra("tag", 0));
        Logger.info("sam", "tag2 = " + noticeIntent.getStringExtra("tag2"));
    }
    
}
