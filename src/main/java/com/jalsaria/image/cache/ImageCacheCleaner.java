/*
 * Empties the loader's memory cache of every URI the listener recorded, then forgets them so
 * recording starts over.
 */
package com.jalsaria.image.cache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 把一个监听加载过的图片从 ImageLoader 的内存缓存里清掉
 */
public class ImageCacheCleaner {

	private ImageLoadingListenerImpl listener;

	public ImageCacheCleaner(ImageLoadingListenerImpl listener) {
		this.listener = listener;
	}

	public void clearCache() {
		// Holding the list's lock across the loop keeps additions out while iterating, as a
		// synchronized list needs.
		synchronized (listener.loadedUris) {
			for (String uri : listener.loadedUris) {
				MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
			}
			listener.loadedUris.clear();
		}
	}
}
