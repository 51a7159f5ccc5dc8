/*
 * Shows a loading message that the back key can cancel but an outside touch cannot. The text is
 * applied in onCreate, so setMessage only takes effect when called before the dialog is first
 * shown.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;

/**
 * @类说明：加载等待操作时的弹框
 */
public class LoadingDialog extends Dialog {

	/** 加载提示信息 **/
	private String message = "正在加载中...";

	private TextView loadingTip;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog_themes);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_loading);
		loadingTip = (TextView) findViewById(R.id.loading_tip);
		loadingTip.setText(message);
		// Uses the application-wide typeface field.
		loadingTip.setTypeface(UIApplication.typeface);
	}
}
