/*
 * Shows the upgrade information page in a WebView with a progress bar, plus cancel and update
 * buttons. The download URL comes from the "url" intent extra. The update button passes it to
 * DownloadUpdater, and the cancel button closes the screen. A downloader created here has its
 * receiver unregistered in onDestroy.
 */
package com.jalsaria.cosmetics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaria.cosmetics.update.DownloadUpdater;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.RippleView;

public class UpdateDetailsActivity extends BaseFragmentActivity implements RippleView.OnRippleCompleteListener {

	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private DownloadUpdater downloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_version);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		initWebView();
		url = getIntent().getStringExtra("url");

		RippleView cancleRipple=(RippleView)findViewById(R.id.cancle_ripple);
		cancleRipple.setOnRippleCompleteListener(this);
		RippleView updateRipple=(RippleView)findViewById(R.id.update_ripple);
		updateRipple.setOnRippleCompleteListener(this);		

	}

	private void startDownload() {
		// Nothing starts when the extra is missing or empty. Each tap makes a new downloader,
		// replacing the reference that onDestroy uses.
		if (!TextUtils.isEmpty(url)) {
			downloader = new DownloadUpdater(this, url);
			downloader.startUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloader != null) {
			// Only a downloader started from this screen has a receiver to remove.
			downloader.unregisterReceiver();
		}
		System.runFinalization();
		System.gc();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		TextView title = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("版本升级");
		progressBar = (ProgressBar) ViewFinder.findView(this, R.id.myProgressBar);
		webView = (WebView) ViewFinder.findView(this, R.id.help_webview_view);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new UpdateWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides once loading reaches 100 and otherwise shows the current percent.
				// onPageFinished hides it as well.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(newProgress);
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		webView.loadUrl("https://m.cosmetics.example/index/index/appupgrade/platform/android/");
	}

	private class UpdateWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default handling, so links follow the WebView's standard behavior.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRippleComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.cancle_ripple:
			finish();
			break;
        case R.id.update_ripple:
        	startDownload();
			break;
		default:
			break;
		}

		
	}
}
