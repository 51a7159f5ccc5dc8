/*
 * Downloads catalogue changes from a server into a local database, or hands account syncing to
 * CosmeticSyncDao, from a started service. onCreate starts a background HandlerThread and queues
 * message 0 to build the database helper. onStartCommand maps the intent's "service_intent_type"
 * extra to message codes 1 to 3, which ServiceHandler handles on that thread. Code 1 sends a
 * Volley GET carrying the last stored version. An AsyncTask then parses the response, deletes,
 * updates or inserts brands, products and colours by their status, stores the new version and
 * posts a ServiceSuccessEvent on EventBus. The fields cosmeticList, version and the timing values
 * carry state between these steps.
 */
package com.jalsaria.cosmetics;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaria.cosmetcs.db.CosmeticDatabase;
import com.jalsaria.cosmetics.account.CosmeticSyncDao;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.entity.CosmeticListEntity;
import com.jalsaria.cosmetics.entity.ProductInfo;
import com.jalsaria.cosmetics.entity.event.ServiceSuccessEvent;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataService extends Service {

    /**
     * Looper of the worker thread; every ServiceHandler message runs on it, so creating the
     * database and syncing stay off the main thread.
     */
    private Looper looper;
    private ServiceHandler handler;

    /**
     * Latest parsed catalogue change set, written and read inside the background task of
     * parseAndSave.
     */
    private CosmeticListEntity cosmeticList;
    /**
     * Version string from the last parsed response; it is stored under "version_for_brand" after
     * saving and sent back as the version parameter on the next request.
     */
    private String version;
    /**
     * Any non-empty "is_show_tip" extra selects message 2 (sync mode 1); a missing or empty one
     * selects message 3 (default sync).
     */
    private String showTip;

    /**
     * Created by message 0 on the worker thread; each save method also creates it if it is still
     * null when the method runs.
     */
    CosmeticDatabase dbHelper;

    /**
     * Set when the brand request starts; used for the elapsed-seconds logs after the response and
     * after saving.
     */
    private long startTime = 0;
    private long endTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info("GetDataService", "--- onCreate ---");

        // Message 0 is queued before anything from onStartCommand, and the single worker thread
        // handles messages in order, so the database helper exists before message 1, 2 or 3 runs.
        HandlerThread thread = new HandlerThread("GetDataService_handlerThread");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
        handler.sendEmptyMessage(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.info("GetDataService", "--- onStartCommand ---");
        // A null intent, as delivered when the system restarts a sticky service, queues nothing.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        String actionType = intent.getStringExtra("service_intent_type");
        if (TextUtils.isEmpty(actionType))
            return super.onStartCommand(intent, flags, startId);

        // "do_product_action" and "do_synchronized_dabtabase" both lead to message 1 (the
        // catalogue download); any other action value queues nothing.
        if (actionType.equals("do_product_action")) {
            handler.sendEmptyMessage(1);
        } else if (actionType.equals("do_synchronized_action")) {
            showTip = intent.getStringExtra("is_show_tip");
            if (!TextUtils.isEmpty(showTip)) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        } else if (actionType.equals("do_synchronized_dabtabase")) {
            handler.sendEmptyMessage(1);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles message codes on the worker thread: 0 creates the database helper, 1 starts the
     * catalogue request, and 2 and 3 run a server sync, with 2 first setting sync mode 1.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (msg.what == 0) {
                dbHelper = new CosmeticDatabase(GetDataService.this);
            } else if (msg.what == 1) {
                requestBrands();
            } else if (msg.what == 2) {
                CosmeticSyncDao dao = new CosmeticSyncDao(GetDataService.this);
                dao.setSyncMode(1).doSyncFromServer();
            } else if (msg.what == 3) {
                CosmeticSyncDao dao = new CosmeticSyncDao(GetDataService.this);
                dao.doSyncFromServer();
            }
        }
    }

    /**
     * Sends "0" as the version when none has been stored yet. The error listener is empty, so a
     * failed request saves nothing, posts no event and leaves the stored version unchanged.
     */
    private void requestBrands() {

        Log.i("test","读取品牌数据。。。。。。。。。。");

        startTime = System.currentTimeMillis();

        UrlBuilder builder = UrlBuilder.getInstance();
        builder.setBaseUrl("https://app.cosmetics.example/api/syncdb/getproduct/");
        String preVersion = UIApplication.helper.getString("version_for_brand");
        builder.addParam("version",
                TextUtils.isEmpty(preVersion) ? "0" : preVersion);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                builder.build(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A blank body skips parsing, so nothing is saved and no success event is
                        // posted.
                        if (!UrlBuilder.isBlank(response)) {

                            Logger.error("GetDataService", "=== 网络交互花了时间 === "
                                    + (System.currentTimeMillis() - startTime) / 1000L);

                            parseAndSave(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        RequestManager.getRequestQueue().add(stringRequest);
    }

    /**
     * Parsing and database writes run in AsyncTask.doInBackground; onPostExecute then posts the
     * event on the main thread.
     */
    private void parseAndSave(final String json) {

        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {

                try {

                    JSONObject resultObject = new JSONObject(json);

                    // optString returns "" for a missing key. In that case "" is stored as the
                    // version, and because TextUtils.isEmpty("") is true the next request sends
                    // "0".
                    version = resultObject.optString("version");
                    String listData = resultObject.optString("listdata");
                    cosmeticList = JsonParser.parseCosmeticList(listData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Saves run in the order brands, products, colours. Each method returns early when
                // its own list is null or empty, so a response with only products still updates
                // products.
                if (cosmeticList != null) {

                    saveBrands(cosmeticList);
                    saveProducts(cosmeticList);
                    saveColors(cosmeticList);

                    // 更新本次版本号
                    UIApplication.helper.putString("version_for_brand", version);

                    endTime = System.currentTimeMillis();

                    System.out.println("=== 整个过程花了 === "
                            + (endTime - startTime) / 1000L);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Posted once the background work ends, including after a JSONException or when no
                // list was parsed.
                EventBus.getDefault().post(
                        new ServiceSuccessEvent(
                                "service_success"));
            }
        }.execute();

    }

    /**
     * For each non-null brand, status 0 deletes the rows matching brand_id, and status 1 updates
     * the existing row or inserts a new one; any other status is skipped. Example: brand 12 with
     * status 1 and no row yet is inserted; a later delta with brand 12 at status 0 deletes it.
     */
    private void saveBrands(CosmeticListEntity entity) {

        if (entity == null || entity.getBrandInfos() == null
                || entity.getBrandInfos().isEmpty()) {
            return;
        }

        // Covers a call that comes before message 0 has created the helper.
        if (dbHelper == null) {
            dbHelper = new CosmeticDatabase(GetDataService.this);
        }

        int size = entity.getBrandInfos().size();
        for (int i = 0; i < size; i++) {
            BrandInfo brand = entity.getBrandInfos().get(i);
            if (brand == null)
                continue;
            if (brand.getBrand_status() == 0) {
                dbHelper.deleteRecords("brandinfo", "brand_id",
                        brand.getBrand_id());
            } else if (brand.getBrand_status() == 1) {
                boolean isExists = dbHelper.hasRow("brandinfo", "brand_id",
                        brand.getBrand_id());
                if (isExists) {
                    dbHelper.updateRecord(brand, "brandinfo", "brand_id",
                            brand.getBrand_id());
                } else {
                    dbHelper.insertRecord(brand, "brandinfo");
                }
            }
        }
    }

    /**
     * Applies the same status rules as saveBrands to the productinfo table, keyed by product_id.
     */
    private void saveProducts(CosmeticListEntity entity) {

        if (entity == null || entity.getProductInfos() == null
                || entity.getProductInfos().isEmpty()) {
            return;
        }

        if (dbHelper == null) {
            dbHelper = new CosmeticDatabase(GetDataService.this);
        }

        List<ProductInfo> list = entity.getProductInfos();
        if (list == null || list.isEmpty())
            return;
        int size = list.size();

        for (int j = 0; j < size; j++) {

            ProductInfo product = list.get(j);

            if (product == null)
                continue;

            if (product.getProduct_status() == 0) {
                dbHelper.deleteRecords("productinfo", "product_id",
                        product.getProduct_id());
            } else if (product.getProduct_status() == 1) {
                boolean isExists = dbHelper.hasRow("productinfo", "product_id",
                        product.getProduct_id());
                if (isExists) {
                    dbHelper.updateRecord(product, "productinfo", "product_id",
                            product.getProduct_id());
                } else {
                    dbHelper.insertRecord(product, "productinfo");
                }
            }
        }
    }

    /**
     * Same status rules applied to colorinfo, with rows matched on their own bar_code, so each
     * colour of a product keeps its row.
     */
    private void saveColors(CosmeticListEntity entity) {

        if (entity == null || entity.getColorInfos() == null
                || entity.getColorInfos().isEmpty()) {
            return;
        }

        if (dbHelper == null) {
            dbHelper = new CosmeticDatabase(GetDataService.this);
        }

        List<ColorInfo> list = entity.getColorInfos();
        if (list == null || list.isEmpty())
            return;
        int size = list.size();
        for (int k = 0; k < size; k++) {
            ColorInfo color = list.get(k);
            // A colour's status is read from its product status field: 0 deletes by bar_code, 1
            // updates or inserts, and any other value leaves the row unchanged.
            if (color.getProduct_status() == 0) {
                dbHelper.deleteRecords("colorinfo", "bar_code",
                        color.getBar_code());
            } else if (color.getProduct_status() == 1) {
                boolean isExists = dbHelper.hasRow("colorinfo", "bar_code",
                        color.getBar_code());
                if (isExists) {
                    dbHelper.updateRecord(color, "colorinfo", "bar_code",
                            color.getBar_code());
                } else {
                    dbHelper.insertRecord(color, "colorinfo");
                }
            }
        }
    }

    /**
     * Quitting the looper drops messages still queued on the worker thread.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        looper.quit();
        stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Pending handler messages are discarded by the quit and removeCallbacksAndMessages, so a
     * queued download or sync that has not started will not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        looper.quit();
        stopSelf();
        handler.removeCallbacksAndMessages(null);
        System.runFinalization();
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug("GetDataService", "--- GetDataService onLowMemory ---");
        System.runFinalization();
        System.gc();
    }
}
