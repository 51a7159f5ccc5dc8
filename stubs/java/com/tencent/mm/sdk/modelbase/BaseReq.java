// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelbase.BaseReq (WeChat cannot be had here): a
// request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
