/*
 * A two-button confirmation dialog that shows a message and passes each button tap to a
 * caller-supplied click listener once that button's ripple animation has finished. The constructor
 * casts the context to Activity, so a non-Activity context throws ClassCastException. onCreate
 * builds the view and registers the dialog itself as the ripple-complete listener on both ripples.
 * onRippleComplete then routes by ripple id to the cancel or the sure listener. Nothing shown here
 * dismisses the dialog, so the listeners must do that.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.RippleView;

public class ConfirmDialog3 extends Dialog
		implements RippleView.OnRippleCompleteListener {
	Activity activity;
	private TextView tipsView;
	private Button cancelButton, sureButton;
	private String message;
	private View.OnClickListener sureListener, cancelListener;

	public ConfirmDialog3(Context context, String message) {
		super(context, R.style.loading_dialog_themes);
		this.message = message;
		this.activity = (Activity) context;
	}

	/**
	 * Listeners are read when a ripple completes, not in onCreate, so they can be set before or
	 * after show.
	 */
	public void setSureListener(View.OnClickListener sureListener) {
		this.sureListener = sureListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version_up);
		// The window size is set after setContentView: full screen width, height wrapped to the
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), activity);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		this.tipsView = (TextView) findViewById(R.id.dialog_tips);
		this.cancelButton = (Button) findViewById(R.id.delete_cancle);
		this.sureButton = (Button) findViewById(R.id.delete_sure);
		// A null or empty message leaves the layout's own text in the tips view.
		if (!TextUtils.isEmpty(this.message))
			this.tipsView.setText(this.message);
		RippleView cancleRipple = (RippleView) findViewById(R.id.cancle_ripple);
		RippleView sureRipple = (RippleView) findViewById(R.id.sure_ripple);
		cancleRipple.setOnRippleCompleteListener(this);
		sureRipple.setOnRippleCompleteListener(this);
	}

	@Override
	public void onRippleComplete(RippleView rippleView) {
		// The listener receives the matching Button as its view, not the RippleView. A null
		// listener makes that tap do nothing.
		switch (rippleView.getId()) {
		case R.id.cancle_ripple:
			if (this.cancelListener != null) {
				this.cancelListener.onClick(this.cancelButton);
			}
			break;

		case R.id.sure_ripple:
			if (this.sureListener != null) {
				this.sureListener.onClick(this.sureButton);
			}
			break;
		}
	}

}
