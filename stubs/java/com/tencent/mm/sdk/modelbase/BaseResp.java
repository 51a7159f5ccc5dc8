// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelbase.BaseResp (WeChat cannot be had here): WeChat's
// answer to a request; errCode 0 done, -1 failed, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
