/*
 * Builds one shared Volley queue at startup. Every request passes through a URL rewriter that
 * swaps the scheme and host for the configured server and adds the stored sso, and through a
 * network wrapper that turns failures into errors whose message is the server's reply body. init
 * must run before getRequestQueue is used. Requests recorded with addRequest can later be
 * cancelled together.
 */
package com.jalsaria.cosmetics.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 全局的Volley请求队列。所有请求都发往字符串资源 server_url 设置的服务器。
 */
public class RequestManager {

	private static RequestQueue requestQueue;
	// addRequest 记下的请求（弱引用，结束后的请求自动消失），cancelAllRequests 时取消
	private static Set<Request<?>> requests = Collections.newSetFromMap(new WeakHashMap<Request<?>, Boolean>());

	public static void init(Context context) {
		final String serverUrl = context.getString(R.string.server_url);
		// Responses are cached on disk in a volley folder under the app cache directory. All
		// traffic uses the HurlStack with the rewriter below.
		requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				// 代码里写的是各种示例域名，只换协议和域名，路径和参数不变
				String url = originalUrl.replaceFirst("^https?://[^/]+", serverUrl);
				// 登录后每个请求都带上 sso（POST 的地址不经 UrlBuilder，没有它）
				String sso = UIApplication.helper.getString("sso");
				// Adds sso with & when a query already exists and with ? otherwise. URLs
				// containing /sso/ are left alone.
				if (!TextUtils.isEmpty(sso) && !url.contains("/sso/")) {
					url += (url.contains("?") ? "&" : "?") + "sso=" + sso;
				}
				return url;
			}
		})) {
			@Override
			public NetworkResponse performRequest(Request<?> request) throws VolleyError {
				try {
					return super.performRequest(request);
				} catch (VolleyError error) {
					// 页面显示错误的消息, 没有消息时显示自己的"网络不给力": 服务器拒绝时消息是它回复的理由, 连不上或超时则没有消息
					NetworkResponse response = error.networkResponse;
					// The new error keeps only the reply text; it no longer carries
					// networkResponse. A refused request gives the body as its message, while a
					// timeout or no connection gives a null message.
					throw new VolleyError(response == null ? null : new String(response.data, Charset.forName("UTF-8")));
				}
			}
		});
		// The queue handles nothing until started, so this runs once right after building it.
		requestQueue.start();
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * 只记录请求，调用方随后自己把它加入队列。
	 */
	public static synchronized void addRequest(Request<?> request) {
		requests.add(request);
	}

	public static synchronized void cancelAllRequests() {
		// Iterates over a copy because the weak set can lose entries while the loop runs.
		for (Request<?> request : new ArrayList<Request<?>>(requests)) {
			request.cancel();
		}
		// Clears the record after cancelling, so the same requests are not cancelled again.
		requests.clear();
	}
}
