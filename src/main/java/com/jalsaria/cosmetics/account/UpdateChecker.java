/*
 * Wraps the singleton update.UpdateChecker for screens that want an update check with optional
 * feedback. It fetches the remote config, compares it with the installed app and shows the update
 * dialog when an update is available. The showDialog flag controls all the UI this class adds: the
 * loading dialog, the up-to-date toast and the error toast. Passing false therefore gives a silent
 * check that shows only an available update.
 */
package com.jalsaria.cosmetics.account;

import android.content.Context;
import android.text.TextUtils;

import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.CheckUpdateEntity;
import com.jalsaria.cosmetics.entity.ModeResponseAble;
import com.jalsaria.cosmetics.util.Toaster;
import com.android.volley.VolleyError;

/**
 * 获取更新版本
 */
public class UpdateChecker {

    private Context context;
    private LoadingDialog loadingDialog;

    public UpdateChecker(Context context) {
        this.context = context;
        this.loadingDialog = new LoadingDialog(context);
    }

    /**
     * 检测版本更新
     *
     * @param showDialog 是否需要加载提示
     */
    public void checkUpdate(final boolean showDialog) {
        if (showDialog) {
            loadingDialog.show();
        }
        com.jalsaria.cosmetics.update.UpdateChecker.getInstance()
                .fetchRemoteConfig(context, new ModeResponseAble() {
                    @Override
                    public void onModeResponse(Object response) {
                        if (showDialog) {
                            loadingDialog.dismiss();
                        }
                        // A null response ends the check with no message, even when showDialog is
                        // true.
                        if (response != null) {
                            CheckUpdateEntity entity = (CheckUpdateEntity) response;
                            if (com.jalsaria.cosmetics.update.UpdateChecker.getInstance()
                                    .isUpdateAvailable(context, entity)) {
                                com.jalsaria.cosmetics.update.UpdateChecker.getInstance()
                                        .showUpdateDialog(context, entity);
                            } else {
                                if (showDialog) {
                                    Toaster.showToast("当前已经是最新版本");
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (showDialog) {
                            loadingDialog.dismiss();
                            // Uses Volley's own error message when there is one, and falls back to
                            // a generic network-failure text when the error is null or its message
                            // is empty.
                            Toaster.showToast( volleyError!=null&&!TextUtils.isEmpty(volleyError.getMessage()) ?
                                    volleyError.getMessage() : "加载失败，请检查网络");
                        }

                    }
                });
    }

}
