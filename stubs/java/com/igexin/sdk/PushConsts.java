// Stand-in for the Getui push SDK's com.igexin.sdk.PushConsts (Getui cannot be had here): the keys and codes of
// the broadcasts PushManager sends to the app's receiver.
package com.igexin.sdk;

public class PushConsts {

	public static final String CMD_ACTION = "action";
	/** 透传消息：payload(byte[])、taskid、messageid */
	public static final int GET_MSG_DATA = 10001;
	/** 客户端id：clientid */
	public static final int GET_CLIENTID = 10002;
}
