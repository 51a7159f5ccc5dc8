/*
 * Hosts the online shop in a WebView. It loads the shop page with the value UIApplication.helper
 * holds under "sso"; with no network, it shows an overlay instead, and a tap on it retries. Each
 * time a page finishes, the WebViewClient hides the overlay and records in pageCanGoBack whether
 * web history exists. The header back button uses that flag to go back in the page or close the
 * screen, while the hardware back key asks the WebView directly.
 */
package com.jalsaria.cosmetics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaria.cosmetics.net.NetworkUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;

/**
 *    商城页面
 */
public class MushuShopActivity extends FragmentActivity {
	private WebView webView;
	private ProgressBar progressBar;
	private boolean pageCanGoBack = false;
	private LinearLayout loadingLayout;
	private ProgressBar loadingBar;
	private TextView tipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TypefaceUtil.applyTypeface((ViewGroup)findViewById(R.id.main), this);
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		tipText = (TextView) findViewById(R.id.tip_text);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		TextView head = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageCanGoBack) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		head.setText("在线商城");

		webView = (WebView) findViewById(R.id.help_webview_view);
		// JavaScript is on, while HTTP caching, DOM storage, databases and app cache are off, so
		// each visit loads the page from the network.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setAppCacheEnabled(false);
		webView.setWebViewClient(new ShopWebViewClient());
		
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The thin bar follows load progress and hides only at 100; e.g. 40 shows it at
				// 40.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(newProgress);
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		loadShopUrl();
	}
	
	/**
	 * 加载商城页面
	 */
	private void loadShopUrl() {
		// Connectivity is checked only before loading; later page failures are left to the
		// WebView.
		if (NetworkUtil.isNetworkAvailable(this)) {
			webView.loadUrl("https://m.beautyapp.example/index/app/?sso=" + UIApplication.helper.getString("sso"));
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			tipText.setText("网络异常，轻触屏幕刷新界面。");
			loadingBar.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// Both the tip text and the whole overlay retry, so a tap anywhere on it reloads.
			tipText.setOnClickListener(retryListener);
			loadingLayout.setOnClickListener(retryListener);
		}
	}

	/**
	 * Initialised with the instance, before onCreate, so it is already set when loadShopUrl first
	 * uses it.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hidden before retrying; if the network is still down, loadShopUrl shows it again.
			loadingLayout.setVisibility(View.GONE);
			loadShopUrl();
		}
	};

	private class ShopWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingLayout.setVisibility(View.GONE);
			// Updated only when a page finishes, so the header button follows the history of the
			// last completed load.
			pageCanGoBack = webView.canGoBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Steps back in web history when possible; otherwise the default handling, which closes
		// the screen, applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
