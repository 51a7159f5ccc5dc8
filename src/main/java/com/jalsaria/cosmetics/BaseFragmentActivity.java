/*
 * Base activity for the app's screens, built on a swipe-back activity. It reports page start and
 * end to the analytics agent, pauses or resumes the shared image loader with the lifecycle, and on
 * destroy cancels every Volley request that went through addRequest. It also gives subclasses
 * shared helpers: login checks on the stored sso value, error toast listeners, a JSON array
 * describing an uploaded image, header text setters and soft keyboard control through an input
 * manager fetched on first use.
 */
package com.jalsaria.cosmetics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalsaria.cosmetcs.swipeback.SwipeBackActivity;
import com.jalsaria.cosmetics.entity.UpyunBean;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Toaster;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 基础Activity，建议使用者可以把常用和抽取的方法放到这里
 * 
 *
 */
public class BaseFragmentActivity  extends SwipeBackActivity{
	
	InputMethodManager inputMethodManager;
	/**
	 * Filled by addRequest so onDestroy can cancel each entry; addRequest never removes finished
	 * requests, so those are cancelled too.
	 */
	public List<Request<?>> volleyRequests;
	boolean destroyed = false;
	
	public BaseFragmentActivity() {
		super();
		volleyRequests = new ArrayList<Request<?>>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setTranslucentWindow() {
		if(android.os.Build.VERSION.SDK_INT >= 19) {
			// Translucent status and navigation bars are set only from API 19 up, where these
			// flags exist; on older versions the method does nothing.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("BaseFragmentActivity", "onResume " + this.getClass().getSimpleName());
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		UIApplication.imageLoader.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("BaseFragmentActivity", "onPause " + this.getClass().getSimpleName());
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		UIApplication.imageLoader.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Cancelling keeps Volley from delivering responses to listeners that would touch this
		// destroyed activity's views.
		if (volleyRequests != null && !volleyRequests.isEmpty()) {
			Iterator<Request<?>> iterator = volleyRequests.iterator();
			while (iterator.hasNext()) {
				iterator.next().cancel();
				Logger.debug("BaseFragmentActivity", "--- 取消了一条Volley Request ---");
			}
		}
		release();
		System.gc();
	}

	/**
	 * 设置currentView上的文字，并按需显示nextPageView
	 * 
	 * @param currentName
	 *            currentView上显示的文字
	 * @param isShowNextPage
	 *            是否显示nextPageView
	 * @param nextName
	 *            nextPageView上显示的文字
	 * @param currentView
	 *            当前TextView的id
	 * @param nextPageView
	 *            下一个TextView的id
	 * @return 显示出来的nextPageView，不显示时为null
	 */
	protected TextView setTextViews(String currentName, boolean isShowNextPage, String nextName, int currentView,
			int nextPageView) {
		((TextView) findViewById(currentView)).setText(currentName);

		// The next view is only ever made visible here, never hidden, so a false flag leaves it as
		// it was.
		TextView nextPage = null;
		if (isShowNextPage) {
			nextPage = ((TextView) findViewById(nextPageView));
			nextPage.setText(nextName);
			nextPage.setVisibility(View.VISIBLE);
		}
		return nextPage;
	}

	/**
	 * 请求出错时按需弹出错误信息，没有信息时显示默认提示。
	 */
	public Response.ErrorListener createErrorListener(final boolean isShowMessage) {
		// The flag is captured once, so each listener either always shows a toast or never does,
		// for every request it serves.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isShowMessage) {
					Toaster.showToast(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
							: "网络不给力");
				}
			}
		};
	}

	/**
	 * Builds a one-element nested array such as [[url, "", width, height]]; empty or null content
	 * is written as an empty string rather than JSON null.
	 */
	public String buildUpyunJson(UpyunBean upyunBean) {
		JSONArray array = new JSONArray();
		JSONArray upyunArray = new JSONArray();
		upyunArray.put(upyunBean.getUrl());
		upyunArray.put(TextUtils.isEmpty(upyunBean.getContent()) ? "" : upyunBean.getContent());
		upyunArray.put(upyunBean.getImage_width());
		upyunArray.put(upyunBean.getImage_height());
		array.put(upyunArray);
		return array.toString();
	}

	public boolean checkLogin() {
		boolean isLogin = true;
		// An empty or missing sso counts as logged out: the login screen is started and false
		// returned so callers skip their action.
		if (TextUtils.isEmpty(UIApplication.helper.getString("sso"))) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			isLogin = false;
		}
		return isLogin;
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(UIApplication.helper.getString("sso"));
	}

	/**
	 * The tag is set before queuing, and the request is kept in the list for onDestroy before it
	 * goes to the shared queue.
	 */
	public void addRequest(String tag, Request<?> request) {
		request.setTag(tag);
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}
	
	// 软件盘收起
	public void hideKeyboard(View view) {
		// The input manager is looked up once and reused by both keyboard helpers.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 软件盘的开关切换
	public void toggleKeyboard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Toggling flips the keyboard's current state rather than forcing it open, so the result
		// depends on whether it was showing.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * For String arguments this overload is picked over Activity.setTitle(CharSequence), and it
	 * writes the head_title view rather than the window title.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.head_title)).setText(title);
	}
	
}
