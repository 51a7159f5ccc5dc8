/*
 * Receives the WeChat payment result. onCreate hands the launching intent to a WeChat API
 * instance, which calls back onResp on this activity. onResp shows a toast for the outcome, posts
 * the response on the default EventBus so other screens can react, and then finishes, so the
 * screen only lives for one callback. Requests passed to onReq are ignored.
 */
package com.jalsaria.cosmetics.wxapi;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.BaseFragmentActivity;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.entity.WechatPayEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat returns the pay result in this screen's intent; handleIntent hands it to onResp.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5: 微信支付结果
        if (baseResp.getType() == 5) {
            // Code 0 toasts success, -2 toasts a user cancel, and -1 or any other code toasts a
            // failure.
            switch (baseResp.errCode)
            {
                case -1:
                    Toaster.showToast("微信支付失败");
                    break;
                case -2:
                    Toaster.showToast("你取消微信支付");
                    break;
                case 0:
                    Toaster.showToast("微信支付成功");
                    break;
                default:
                    Toaster.showToast("微信支付失败");
                    break;
            }
            EventBus.getDefault().post(new WechatPayEvent(baseResp));
        } else {
            Toaster.showToast("微信支付操作有误");
        }
        finish();
    }

}
