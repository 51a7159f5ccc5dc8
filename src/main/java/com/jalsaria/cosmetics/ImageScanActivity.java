/*
 * Shows one image from the URL in the "scan_url" extra, loaded through the app's shared image
 * loader, under a header whose right button reads delete. When the image loads, its view is
 * resized from the bitmap size and the screen size. Tapping the image only closes the screen;
 * tapping the header button closes it and posts an ImageDelEvent on EventBus.
 */
package com.jalsaria.cosmetics;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.event.ImageDelEvent;

/**
 * 图片展示活动
 */
public class ImageScanActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private String scanUrl;
	private ImageView scanImage;
	private TextView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scan);
		TypefaceUtil
				.applyTypeface((LinearLayout) findViewById(R.id.main), this);
		scanUrl = getIntent().getStringExtra("scan_url");
		Logger.error("ImageScanActivity", "url == " + scanUrl);
		setupViews();
	}

	private void setupViews() {
		// The returned view gets the click listener, and onClick matches its id against head_right
		// for the delete action.
		headerView = setTextViews("查看图片", true, "删除", R.id.head_title,
				R.id.head_right);
		scanImage = (ImageView) findViewById(R.id.scan_image);
		scanImage.setOnClickListener(this);
		headerView.setOnClickListener(this);
		// An empty or missing URL leaves the image view with nothing loaded.
		if (!TextUtils.isEmpty(scanUrl)) {

			UIApplication.imageLoader.displayImage(scanUrl, scanImage,
					UIApplication.cornerOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

							if (loadedImage != null) {
								int width = loadedImage.getWidth();
								int height = loadedImage.getHeight();
								// The cast needs the image's parent to be a LinearLayout.
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scanImage
										.getLayoutParams();
								// A width above the screen width is capped to it; otherwise the
								// width is doubled. Height is capped at screen height minus 45,
								// otherwise doubled. Example: a 300×400 bitmap on a 1080×1920
								// screen becomes 600×800, and a 1200-wide bitmap gets width 1080.
								params.width = width > UIApplication.screenWidth ? UIApplication.screenWidth
										: width * 2;
								params.height = height > UIApplication.screenHeight - 45 ? UIApplication.screenHeight - 45
										: height * 2;
								scanImage.setLayoutParams(params);
								scanImage.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_image:
			finish();
			break;
		case R.id.head_right:
			// The event is posted right after finish, so subscribers still receive it while this
			// screen closes.
			finish();
			EventBus.getDefault().post(
					new ImageDelEvent());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
