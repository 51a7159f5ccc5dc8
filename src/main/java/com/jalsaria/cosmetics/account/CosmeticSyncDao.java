/*
 * Two-way sync of the user's cosmetics records between the local LitePal database and the server,
 * run as a chain of steps. doSyncFromServer fetches changes newer than the stored push_time.
 * SyncTask mode 1 applies them off the UI thread, and its onPostExecute starts mode 2, which
 * gathers unsynced local rows and calls pushToServer. The push reply runs mode 3, which writes
 * server-assigned ids back and posts the final MainAsyncEvent. pullFinished and pushFinished are
 * set by the Volley callbacks and read at the end. Network errors don't stop the chain: the error
 * listener runs the same next step with no data.
 */
package com.jalsaria.cosmetics.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.MainAsyncEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Toaster;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class CosmeticSyncDao {

    private Context context;
    /**
     * Each flag is true only after its leg got a network response and false after an error,
     * starting false. Mode 3's onPostExecute reads both to pick event 2 or 3.
     */
    private boolean pullFinished, pushFinished;
    /**
     * Only the value 1 is checked, where it enables the success toast. The default 0 leaves the
     * run reporting through events alone.
     */
    private int syncMode;

    public CosmeticSyncDao(Context context) {
        this.context = context;
    }

    /**
     * Returns this so setup chains, e.g. new
     * CosmeticSyncDao(ctx).setSyncMode(1).doSyncFromServer().
     */
    public CosmeticSyncDao setSyncMode(int syncMode) {
        this.syncMode = syncMode;
        return this;
    }

    public void doSyncFromServer() {
        Logger.error("DataSyncDao", "==== doSyncFromServer ====");
        UrlBuilder builder = UrlBuilder.getInstance();
        builder.setBaseUrl("https://api.example/api/syncdb/pullcosmetic/");
        UserInfo userInfo = UIApplication.getInstance().getUserInfo();
        // push_time holds the last version the server returned. An empty value or the literal text
        // "null" counts as absent, which sends version "0".
        String timeVersion = "";
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getPush_time())
                    && !userInfo.getPush_time().equals("null")) {
                timeVersion = userInfo.getPush_time();
            }
        }
        Logger.error("DataSyncDao", "version time === " + timeVersion);
        builder.addParam("version",
                TextUtils.isEmpty(timeVersion) ? "0" : timeVersion);
        StringRequest request = new StringRequest(builder.build(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Set before parsing, so it records only that the request succeeded; a
                        // parse failure in mode 1 still counts as pulled.
                        pullFinished = true;
                        new SyncTask(1).execute(response);
                    }
                }, createErrorListener(1));
        request.setTag("DataSyncDao_doSyncFromServer");
        RequestManager.addRequest(request);
        RequestManager.getRequestQueue().add(request);
    }

    public void pushToServer(final String cosmetics, final List<LocalCosmeticsInfo> localCosmetics) {
        // With no payload or no list, the push is marked done and mode 3 runs with no arguments.
        // It returns at its length check, and onPostExecute still posts the final event, so having
        // nothing to push counts as success.
        if (!UrlBuilder.isBlank(cosmetics) && localCosmetics != null) {
            StringRequest request = new StringRequest(Request.Method.POST,
                    "https://api.example/api/syncdb/pushcosmetic/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pushFinished = true;
                            // The same list that produced the payload is passed on, so mode 3 can
                            // match server ids back to these row objects.
                            new SyncTask(3).execute(response,localCosmetics);
                        }
                    }, createErrorListener(2)) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The form field "cosmetic" carries the JSON array text of the unsynced rows.
                    params.put("cosmetic", cosmetics);
                    return params;
                }
            };
            request.setTag("DataSyncDao_doSyncToServer");
            RequestManager.addRequest(request);
            RequestManager.getRequestQueue().add(request);
        } else {
            pushFinished = true;
            new SyncTask(3).execute();
        }
    }

    /**
     * 更新本地数据的cosmetic_id值
     */
    private void handleSyncSuccess(String response, List<LocalCosmeticsInfo> localCosmetics) throws JSONException {
        if (localCosmetics == null || localCosmetics.isEmpty()) {
            return;
        }
        Logger.error("DataSyncDao", "==== handleDataWhenSyncSuccess ====");
        JSONObject object = new JSONObject(response);
        // listdata maps each pushed client_id to its new server id. For example, {"12a":"345"}
        // gives the row with client_id "12a" cosmetic_id "345" and is_sync 1.
        String listData = object.optString("listdata");
        if (TextUtils.isEmpty(listData)) {
            return;
        }
        String timeVersion = object.optString("version");// 新的时间节点
        int size = localCosmetics.size();
        JSONObject jsonObject = new JSONObject(listData);
        for (int i = 0; i < size; i++) {
            LocalCosmeticsInfo cosmetic = localCosmetics.get(i);
            // 回复以推送时发出的 client_id 为键
            String oldId = DatabaseCacheDao.toJson(cosmetic).optString("client_id");
            String newId = jsonObject.optString(oldId);//新id值
            // Rows whose client_id is not in the reply keep their is_sync value, so an unsynced
            // row stays at 0 and is sent again on the next push.
            if (!TextUtils.isEmpty(newId) && cosmetic != null) {
                cosmetic.setIs_sync(1);
                // The old id is kept because the update locates the stored row by the cosmetic_id
                // it had before the replacement.
                String oldCosmeticId = cosmetic.getCosmetic_id();
                cosmetic.setCosmetic_id(newId);
                DatabaseCacheDao.getInstance().updateCosmeticsByIds(cosmetic.getUid(),oldCosmeticId,cosmetic);
            }
        }
        // push_time advances only after the ids are applied, so the next pull asks for changes
        // from this version.
        if (!TextUtils.isEmpty(timeVersion)) {
            UserInfo userInfo = UIApplication.getInstance().getUserInfo();
            if (userInfo != null) {
                userInfo.setPush_time(timeVersion);
                DatabaseCacheDao.getInstance().saveUser(userInfo);
            }
        }
    }

    /**
     * Type 1 is the pull and 2 the push. Each sets its flag false and runs the step that a success
     * would have run, with no data, so the run ends with event 3.
     */
    private Response.ErrorListener createErrorListener(final int type) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                switch (type) {
                    case 1:
                        pullFinished = false;
                        new SyncTask(1).execute();
                        break;
                    case 2:
                        pushFinished = false;
                        new SyncTask(3).execute();
                        break;
                }
            }
        };
    }

    /**
     * Mode 1 applies pulled data, mode 2 builds and sends the upload, and mode 3 applies the push
     * reply. doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
    class SyncTask extends AsyncTask<Object, Object, Object> {

        private int mode;

        public SyncTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            if (mode == 1) {
                Logger.debug("DataSyncDao", "=== 解析拉取到的数据 ===");
                // The pull error path executes with no arguments. Returning here skips parsing,
                // but onPostExecute still starts mode 2.
                if (objects == null || objects.length == 0) {
                    return null;
                }
                saveServerData((String) objects[0]);
            } else if (mode == 2) {
                Logger.debug("DataSyncDao", "=== 推送数据到服务器 ===");
                uploadLocalData();
            } else if (mode == 3) {//推送到服务器成功后，更新本地数据库数据
                if (objects == null || objects.length == 0) {
                    return null;
                }
                try {
                    // This mode is only started with both the reply and the list, or with nothing,
                    // which returned above.
                    handleSyncSuccess((String) objects[0],(List<LocalCosmeticsInfo>) objects[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //推送完成后，再次刷新页面
                de.greenrobot.event.EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.ADD, "main_add"));
            }
            return null;
        }

        private void saveServerData(String response) {
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(response);
                String version = object.optString("version");
                String listData = object.optString("listdata");
                if (!UrlBuilder.isBlank(listData)) {
                    // Posted only when there are rows to apply. The run's closing event comes from
                    // onPostExecute.
                    de.greenrobot.event.EventBus.getDefault().post(new MainAsyncEvent(1));

                    Type type = new TypeToken<List<LocalCosmeticsInfo>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<LocalCosmeticsInfo> localInfos = gson.fromJson(listData, type);
                    if (localInfos != null && !localInfos.isEmpty()) {
                        int size = localInfos.size();
                        for (int i = 0; i < size; i++) {
                            LocalCosmeticsInfo info = localInfos.get(i);
                            info.setIs_sync(1);
                            // This keeps client_id distinct from cosmetic_id. For example, a row
                            // with cosmetic_id "12" and no client_id gets client_id "12a".
                            if (TextUtils.isEmpty(info.getClient_id()) || info.getClient_id().equals(info.getCosmetic_id())) {
                                info.setClient_id(info.getCosmetic_id() + "a");
                            }

                            if (info.getProduct_status() == 0) { //删除本地对应项
                                DataSupport.deleteAll(LocalCosmeticsInfo.class, "cosmetic_id = ? ", info.getCosmetic_id());
                            } else if (info.getProduct_status() == 1) { //保存或更新本地对应项
                                // Looks the row up by cosmetic_id to choose insert or update. Rows
                                // with any status other than 0, 1 or 2 are skipped.
                                List<LocalCosmeticsInfo> cosmetics = DataSupport
                                        .where("cosmetic_id = ? ", info.getCosmetic_id())
                                        .find(LocalCosmeticsInfo.class);
                                if (cosmetics == null || cosmetics.isEmpty()) {
                                    DatabaseCacheDao.getInstance().saveCosmetic(info);
                                } else {
                                    DatabaseCacheDao.getInstance().updateCosmetic(info);
                                }
                            } else if (info.getProduct_status() == 2) { //更新本地对应项
                                DatabaseCacheDao.getInstance().updateCosmetic(info);
                            }
                        }
                        localInfos.clear();
                    }
                }
                // The version is stored even when listdata was blank, so an empty pull still moves
                // push_time forward.
                if (!TextUtils.isEmpty(version)) {
                    UserInfo userInfo = UIApplication.getInstance().getUserInfo();
                    if (userInfo != null) {
                        userInfo.setPush_time(version);
                        DatabaseCacheDao.getInstance().saveUser(userInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private String uploadLocalData() {
            // 生成需要同步的JSON串
            UserInfo userInfo = UIApplication.getInstance().getUserInfo();
            // With no user, nothing is sent and pushToServer is not called, so mode 3 and its
            // closing event do not run.
            if (userInfo == null) {
                return null;
            }
            String member_id;
            if (userInfo == null) {
                member_id = "default_user";
            } else {
                member_id = userInfo.getUid();
            }
            Logger.error("DataSyncDao", "--- member_id --- " + member_id);
            List<LocalCosmeticsInfo> cosmeticsInfos = DatabaseCacheDao.getInstance().queryByUid(member_id);
            // With no local rows, pushToServer(null, null) marks the push finished and goes
            // straight to mode 3.
            if (cosmeticsInfos == null || cosmeticsInfos.isEmpty()) {
                pushToServer(null,null);
                return null;
            }
            Logger.debug("DataSyncDao", "本地数据有 == " + cosmeticsInfos.size());
            int size = cosmeticsInfos.size();
            JSONArray array = new JSONArray();
            for (int i = 0; i < size; i++) {
                LocalCosmeticsInfo info = cosmeticsInfos.get(i);
                if (info == null) {
                    continue;
                }
                // Only is_sync 0 rows go into the payload, but the full row list is passed to
                // pushToServer, so id matching sees every row.
                if (info.getIs_sync() == 0) {//只有没有同步的信息才会拼接到json字符串中
                    JSONObject jsonObject = DatabaseCacheDao.toJson(info);
                    array.put(jsonObject);
                }
            }
            String cosmetics = array.toString();
            Logger.error("DataSyncDao", "array.toString() === " + cosmetics);
            if (!UrlBuilder.isBlank(cosmetics)) {
                // Posted only when the payload text is not blank.
                de.greenrobot.event.EventBus.getDefault().post(new MainAsyncEvent(1));
            }
            pushToServer(cosmetics,cosmeticsInfos);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (mode == 1) {
                // Mode 2 always follows mode 1, whether the pull succeeded or not. Mode 2 has no
                // post step here because pushToServer starts mode 3 itself.
                new SyncTask(2).execute();
            } else if (mode == 3) {
                // For example, a successful pull and a failed push leave pushFinished false, so
                // there is no toast and the event is MainAsyncEvent(3).
                if (syncMode == 1 && pullFinished && pushFinished) {
                    Toaster.showToast("同步成功");
                }
                de.greenrobot.event.EventBus.getDefault().post(new MainAsyncEvent(pullFinished && pushFinished
                        ? 2 : 3));
            }
        }
    }

}
