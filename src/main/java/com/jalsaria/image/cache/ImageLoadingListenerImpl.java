/*
 * Shows the optional progress view while loading and hides it on finish, failure or cancel. On
 * success it records each URI once for ImageCacheCleaner, fading the image in the first time when
 * enabled.
 */
package com.jalsaria.image.cache;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个列表共用的图片加载监听：记下加载过的图片地址，界面销毁时由 ImageCacheCleaner 从内存缓存里清掉。
 */
public class ImageLoadingListenerImpl implements ImageLoadingListener {

	/**
	 * Package-private so ImageCacheCleaner can read and clear it under the list's own lock.
	 */
	final List<String> loadedUris = Collections.synchronizedList(new ArrayList<String>());
	private final boolean fadeIn;
	private final View loadingView;

	public ImageLoadingListenerImpl() {
		this(0, null);
	}

	/**
	 * fadeIn 为 1 时图片第一次显示淡入；loadingView 是加载时显示的进度 view，没有时为 null
	 */
	public ImageLoadingListenerImpl(int fadeIn, View loadingView) {
		// Only the value 1 turns fading on; the no-argument constructor passes 0.
		this.fadeIn = fadeIn == 1;
		this.loadingView = loadingView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// The contains check keeps duplicates out and limits the fade to a URI's first load; after
		// clearCache a URI fades again.
		if (loadedImage != null && !loadedUris.contains(imageUri)) {
			if (fadeIn) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
			loadedUris.add(imageUri);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
