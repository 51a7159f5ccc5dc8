/*
 * Shows one of three fixed drawables, chosen by an integer type, in a dialog offset vertically by
 * a quarter of UIApplication.screenHeight. Tapping the image dismisses it unless a custom click
 * listener was set first.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;

/**
 * @类说明：提示信息弹框
 */
public class DefaultImageDialog extends Dialog implements View.OnClickListener {

	private ImageView imageView;

	/** 0为主页默认图片，1为管家默认图片，2为标注页默认图片 **/
	private int imageType;

	private View.OnClickListener clickListener;

	/**
	 * A type other than 0, 1 or 2 leaves the layout's default image.
	 */
	public DefaultImageDialog(Context context, int type) {
		super(context, R.style.loading_dialog_themes);
		this.imageType = type;
	}

	/**
	 * Read in onCreate, so set it before the dialog is first shown. It replaces the dismiss-on-tap
	 * handler, so it must dismiss the dialog itself if that is wanted.
	 */
	public void setImageClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		// With a screenHeight of 1920 the offset is 480.
		params.y = UIApplication.screenHeight / 4;
		window.setAttributes(params);
		this.setContentView(R.layout.dialog_default);
		imageView = (ImageView) findViewById(R.id.default_imageView);

		// 0为主页默认图片，1为管家默认图片，2为标注页默认图片
		if (imageType == 0) {
			imageView.setImageResource(R.drawable.default_main);
		} else if (imageType == 1) {
			imageView.setImageResource(R.drawable.default_manager);
		} else if (imageType == 2) {
			imageView.setImageResource(R.drawable.default_mark);
		}
		if (clickListener != null) {
			imageView.setOnClickListener(clickListener);
		} else {
			imageView.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View view) {
		this.dismiss();
	}
}
