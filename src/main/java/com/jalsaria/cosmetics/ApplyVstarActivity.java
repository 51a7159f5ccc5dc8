/*
 * Shows a remote apply page in a WebView and passes the stored sso value in its query string, with
 * a loading overlay on top until the page finishes. onCreate sets the layout, applies the typeface
 * and calls initViews, which wires the back button, configures the WebView and makes the first
 * loadContent call. With no network, loadContent turns the overlay into a tap target whose
 * listener tries the load again. The back key walks the WebView history before leaving.
 */
package com.jalsaria.cosmetics;

import android.annotation.SuppressLint;
import android.os.Bundle;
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

public class ApplyVstarActivity extends BaseFragmentActivity {
	
	private WebView webView;
	private TextView tipText;
	private LinearLayout loadingLayout;
	private ProgressBar loadingBar;
	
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
		TextView head = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		head.setText("申请");

		webView = (WebView) findViewById(R.id.help_webview_view);
		// JavaScript is on for the page, while cache, DOM storage, database and app cache are all
		// off, so each load fetches fresh content and keeps no local web storage.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(false);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setAppCacheEnabled(false);
		
		webView.setWebViewClient(new ApplyVstarWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		loadContent();
	}
	
	/**
	 * Resets the overlay text to the loading message and shows the spinner again before retrying;
	 * the overlay itself stays up until onPageFinished hides it.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tipText.setText("加载中");
			loadingBar.setVisibility(View.VISIBLE);
			loadContent();
		}
	};
	
	private void loadContent() {
		if (NetworkUtil.isNetworkAvailable(ApplyVstarActivity.this)) {
			webView.loadUrl("https://m.beautyapp.example/wmx/apply/?sso=" + UIApplication.helper.getString("sso"));
		} else {
			tipText.setText("网络异常，轻触屏幕刷新界面。");
			loadingBar.setVisibility(View.GONE);
			// Both the tip text and the whole overlay get the retry listener, so a tap anywhere on
			// the overlay reloads.
			tipText.setOnClickListener(retryClickListener);
			loadingLayout.setOnClickListener(retryClickListener);
		}
	}
	
	private class ApplyVstarWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		};
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hiding the overlay only here keeps it over the WebView until a page has fully
			// loaded.
			loadingLayout.setVisibility(View.GONE);
		};
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history first; only when there is no earlier page does
		// the key go to the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
}
