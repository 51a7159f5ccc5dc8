/*
 * Application subclass that, at process start, records the display size and initializes the shared
 * request queue and the image loader. It also loads a custom typeface, and exposes all of these
 * through static fields that activities read. onCreate must run before any of these statics or
 * getInstance are used, since until then they stay null or zero. Four display option sets are
 * built for different image shapes, and the corner set is the loader's default.
 */
package com.jalsaria.cosmetics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalsaria.cosmetics.entity.CosmeticsManager;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePalApplication;

public class UIApplication extends LitePalApplication {

	/**
	 * Set in onCreate; null before the application is created.
	 */
	public static SharedPrefsHelper helper = null;

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static int screenDpi = 0;

	public static List<CosmeticsManager> cosmeticsManagers = new ArrayList<CosmeticsManager>();


	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static HashMap<String, String> stringCache = new HashMap<String, String>();

	// 用户信息
	private UserInfo userInfo;

	/**
	 * Built in initImageLoader, so these stay null until onCreate has run.
	 */
	public static DisplayImageOptions squareOptions;
	public static DisplayImageOptions circleOptions;
	public static DisplayImageOptions cornerOptions;
	public static DisplayImageOptions homepageOptions;

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public static UIApplication getInstance() {
		return instance;
	}

	/**
	 * Assigned in onCreate, so getInstance returns null if called earlier.
	 */
	private static UIApplication instance;

	public static String appTag;

	public static Typeface typeface;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		helper = SharedPrefsHelper.getInstance(getApplicationContext());

		readScreenInfo();
		RequestManager.init(getApplicationContext());
		initImageLoader(getApplicationContext());
		// createFromAsset throws if the font asset is missing, which would stop application
		// startup.
		typeface = Typeface.createFromAsset(getAssets(), "founts/test.ttf");
	}

	private void readScreenInfo() {
		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDpi = dm.densityDpi;
		Logger.debug("UIApplication", "分辨率 = " + screenWidth + "*" + screenHeight);
		Logger.debug("UIApplication", "DPI = " + screenDpi);
	}

	/**
	 * 计算缓存大小
	 */
	private int memoryCacheSize() {
		// One eighth of the maximum heap, in bytes. For example, a 256 MB heap gives a 32 MB
		// memory cache.
		long maxMemory = Runtime.getRuntime().maxMemory();
		return Math.round(maxMemory / 8L);
	}

	/**
	 * 初始化ImageLoader
	 */
	public void initImageLoader(Context context) {
		// Each set has a placeholder for loading, empty URI and failure: square and corner images
		// use a color, avatars a circular drawable, and the homepage a background drawable. All
		// decode as RGB_565, which uses two bytes per pixel, half of ARGB_8888.
		squareOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.corner).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.color.corner)
				.showImageOnFail(R.color.corner).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		circleOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_face_circle)
				.showImageForEmptyUri(R.drawable.no_face_circle)
				.showImageOnFail(R.drawable.no_face_circle)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		cornerOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.corner)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageForEmptyUri(R.color.corner)
		.showImageOnFail(R.color.corner)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		homepageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_homepage)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true).cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.bg_homepage)
		.showImageOnFail(R.drawable.bg_homepage)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Three loader threads take the newest queued task first (LIFO), so images just scrolled
		// into view load before older ones. The LRU memory cache is sized by memoryCacheSize and
		// the disk cache is 268435456 bytes (256 MiB). Images kept in memory are limited to 480 by
		// 800.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3).tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPriority(Thread.NORM_PRIORITY).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memoryCacheSize()))
				.memoryCacheSize(memoryCacheSize()).diskCacheSize(268435456)
				.defaultDisplayImageOptions(cornerOptions)
				.memoryCacheExtraOptions(480, 800).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Asks the runtime to run finalizers and collect garbage when the system reports low
		// memory. Both are only requests that the VM may ignore.
		System.runFinalization();
		System.gc();
	}


}
