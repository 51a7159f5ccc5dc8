// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone (the SDK cannot be had here): share to QZone;
// no sign-in of its own.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
	}

	@Override
	public String getName() {
		return NAME;
	}
}
