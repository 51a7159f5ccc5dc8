package com.jalsaria.cosmetics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.b.a.b.a.f;
import com.b.a.b.a.j;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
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

	public static SharedPrefsHelper helper = null;

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static int screenDpi = 0;

	public static List<CosmeticsManager> cosmeticsManagers = new ArrayList<CosmeticsManager>();


	public static d_2 imageLoader = d_2.a();

	public static HashMap<String, String> stringCache = new HashMap<String, String>();

	// 用户信息
	private UserInfo userInfo;

	public static c_2 squareOptions;
	public static c_2 circleOptions;
	public static c_2 cornerOptions;
	public static c_2 homepageOptions;

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public static UIApplication getInstance() {
		return instance;
	}

	private static UIApplication instance;

	public static String appTag;

	public static Typeface typeface;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		helper = SharedPrefsHelper.getInstance(getApplicationContext());

		logScreenInfo();
		RequestManager.init(getApplicationContext());
		initImageLoader(getApplicationContext());
		typeface = Typeface.createFromAsset(getAssets(), "founts/test.ttf");
	}

	private void logScreenInfo() {
		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDpi = dm.densityDpi;
		Logger.d("UIApplication", "分辨率 = " + screenWidth + "*" + screenHeight);
		Logger.d("UIApplication", "DPI = " + screenDpi);
	}

	/**
	 * 计算缓存大小
	 */
	private int memoryCacheSize() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		return Math.round(maxMemory / 8L);
	}

	/**
	 * 初始化ImageLoader
	 */
	public void initImageLoader(Context context) {
		squareOptions = new c_2.a_2()
				.a(R.color.corner).a(f.IN_SAMPLE_INT)
				.a(true).b(true).b(R.color.corner)
				.c(R.color.corner).a(true).b(true)
				.a(Bitmap.Config.RGB_565).a();
		circleOptions = new c_2.a_2()
				.a(R.drawable.no_face_circle)
				.b(R.drawable.no_face_circle)
				.c(R.drawable.no_face_circle)
				.a(true).b(true).c(true)
				.a(Bitmap.Config.RGB_565).a();
		cornerOptions = new c_2.a_2()
		.a(R.color.corner)
		.a(f.IN_SAMPLE_INT)
		.b(R.color.corner)
		.c(R.color.corner)
		.a(true).b(true)
		.a(Bitmap.Config.RGB_565).a();
		homepageOptions = new c_2.a_2()
		.a(R.drawable.bg_homepage)
		.a(f.IN_SAMPLE_INT)
		.a(true).b(true)
		.b(R.drawable.bg_homepage)
		.c(R.drawable.bg_homepage)
		.a(true)
		.b(true)
		.a(Bitmap.Config.RGB_565).a();
		e_2 config = new e_2.a_2(
				context)
				.a(3).a(j.LIFO)
				.b(5).a(new com.b.a.a.b.a.c_2(memoryCacheSize()))
				.c(memoryCacheSize()).d(268435456)
				.a(cornerOptions)
				.a(480, 800).a();
		d_2.a().a(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.runFinalization();
		System.gc();
	}


}
