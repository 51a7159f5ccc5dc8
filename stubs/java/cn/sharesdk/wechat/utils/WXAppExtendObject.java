// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject (the SDK cannot be had here): a message's
// app-defined content, its text in extInfo.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;

	public WXAppExtendObject(String extInfo) {
		this.extInfo = extInfo;
	}
}
