/*
 * Checks a remote configuration for a newer app version and prompts the user about it.
 * fetchRemoteConfig requests the configuration asynchronously through the shared Volley queue and
 * hands the parsed update entity to the caller's callback. showUpdateDialog and isUpdateAvailable
 * compare that entity's version_code with the installed versionCode. One shared instance keeps a
 * single dialog reference across calls.
 */
package com.jalsaria.cosmetics.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.jalsaria.cosmetics.UpdateDetailsActivity;
import com.jalsaria.cosmetics.dialog.ConfirmDialog3;
import com.jalsaria.cosmetics.entity.CheckUpdateEntity;
import com.jalsaria.cosmetics.entity.ModeResponseAble;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class UpdateChecker {

    private ConfirmDialog3 updateDialog;
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static UpdateChecker sharedInstance = new UpdateChecker();


    public static UpdateChecker getInstance() {
        return sharedInstance;
    }

    public void fetchRemoteConfig(Context context, final ModeResponseAble callback) {

        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://app.example/api/config/read/config_id/10010/");
        StringRequest request = new StringRequest(urlBuilder.build(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A blank response reaches neither callback method.
                if (!UrlBuilder.isBlank(response)) {
                    Logger.debug("devlog", "===读取版本信息===" + response);

                    if (UrlBuilder.isBlank(response)) {
                        callback.onModeResponse(null);
                        return;
                    }
                    // Any exception while parsing is caught and dropped, so the callback then
                    // receives nothing at all.
                    try {
                        JSONObject dataObj = new JSONObject(response);
                        // The version data sits as a string in the config_content field of the
                        // response JSON, and JsonParser turns that string into the entity.
                        CheckUpdateEntity updateEntity = JsonParser.parseCheckUpdate(dataObj.optString("config_content"));
                        if (callback != null) {
                            callback.onModeResponse(updateEntity);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("VersionUpdateUtils", "onErrorResponse:--" + error.getMessage());
                callback.onErrorResponse(error);
            }
        });
        // The request runs asynchronously, so fetchRemoteConfig returns before either listener
        // fires.
        RequestManager.getRequestQueue().add(request);

    }

    public void showUpdateDialog(final Context context, final CheckUpdateEntity entity) {

        // version_code arrives as a string and is parsed to an int. Example: with installed
        // versionCode 12, "13" shows the dialog, while "12" or lower shows nothing.
        int newVersion = Integer.valueOf(entity.getVersion_code());
        try {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode < newVersion) {
                // A dialog still showing is reused; otherwise a new one is built on the current
                // context with this entity's update_info. The listeners are set again on every
                // call so they capture the current context and entity.
                if (updateDialog == null || !updateDialog.isShowing()) {
                    updateDialog = new ConfirmDialog3(context, entity.getUpdate_info());
                }
                updateDialog.setCancelListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
                // Confirming closes the dialog and opens UpdateDetailsActivity with the APK
                // address as the "url" extra.
                updateDialog.setSureListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        Intent intent = new Intent(context, UpdateDetailsActivity.class);
                        intent.putExtra("url", entity.getApk_url());
                        context.startActivity(intent);
                    }
                });
                updateDialog.show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same comparison as showUpdateDialog, but any failure, including a version_code that
     * does not parse, yields false instead of propagating.
     */
    public boolean isUpdateAvailable(Context context, CheckUpdateEntity entity) {
        boolean isAvailable = false;
        try {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
                    < Integer.valueOf(entity.getVersion_code()).intValue()) {
                isAvailable = true;
            }
        } catch (Exception e) {
        }
        return isAvailable;
    }

}
