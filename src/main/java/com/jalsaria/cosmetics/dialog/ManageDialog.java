/*
 * Shows a fixed image in a dialog with a negative vertical offset derived from the screen height.
 * A tap on the image, a touch outside or the back key closes it.
 */
package com.jalsaria.cosmetics.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.util.DensityUtils;

/**
 * @类说明：我的护肤品弹框
 */
@SuppressLint("NewApi")
public class ManageDialog extends Dialog implements View.OnClickListener {

	private ImageView imageView;

	private View.OnClickListener clickListener;

	/**
	 * Uses the shared loading_dialog_themes style; everything else is configured in onCreate.
	 */
	public ManageDialog(Context context) {
		super(context, R.style.loading_dialog_themes);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches and, through setCancelable below, the back key both close the dialog.
		setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		// The sum is computed before conversion and the result negated, so the offset points the
		// opposite way to DefaultImageDialog's; e.g. 1920 / 5 + 70 = 454 is passed to dipToPx.
		params.y = -DensityUtils.dipToPx(getContext(), UIApplication.screenHeight / 5
				+ 70);
		window.setAttributes(params);
		this.setContentView(R.layout.manage_dialog_default);
		this.setCancelable(true);
		imageView = (ImageView) findViewById(R.id.default_imageView);
		// The image is fixed, unlike DefaultImageDialog's choice by type.
		imageView.setImageResource(R.drawable.icon_manager_fucheng);
		if (clickListener != null) {
			imageView.setOnClickListener(clickListener);
		} else {
			imageView.setOnClickListener(this);
		}

	}

	/**
	 * Dismisses on a tap of the image.
	 */
	@Override
	public void onClick(View view) {
		this.dismiss();
	}
}
