// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage (the SDK cannot be had here): a message
// between WeChat and the app, holding one media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
