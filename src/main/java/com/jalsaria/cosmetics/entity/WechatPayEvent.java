/*
 * Wraps a WeChat SDK BaseResp in an event object; the constructor stores it and the setter may
 * replace it later.
 */
package com.jalsaria.cosmetics.entity;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WechatPayEvent {

    private BaseResp mWechatResp;

    public WechatPayEvent(BaseResp wechatResp) {
        mWechatResp = wechatResp;
    }

    public BaseResp getmWechatResp() {
        return mWechatResp;
    }

    public void setmWechatResp(BaseResp wechatResp) {
        mWechatResp = wechatResp;
    }
}
