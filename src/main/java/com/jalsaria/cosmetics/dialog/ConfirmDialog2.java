/*
 * Shows a full-width confirmation dialog with an optional tip text and two ripple buttons, and
 * hands each finished ripple to a click listener the caller supplies. The constructor keeps the
 * tip and the context as an Activity. onCreate inflates the layout, fills in the tip and registers
 * the dialog on both ripples. onRippleComplete then routes by ripple id; no branch dismisses the
 * dialog, so the listeners have to.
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

/**
 * @类说明：确认删除dialog
 */
public class ConfirmDialog2 extends Dialog implements RippleView.OnRippleCompleteListener {

	private String tips;

	private View.OnClickListener sureListener;
	private View.OnClickListener cancelListener;

	/** 显示的提示信息 **/
	private TextView tipsView;

	Activity activity;

	private Button cancelButton;
	private Button sureButton;

	public ConfirmDialog2(Context context, String tips) {
		super(context, R.style.loading_dialog_themes);
		this.tips = tips;
		// Throws ClassCastException when the context is not an Activity; onCreate needs the
		// activity for TypefaceUtil.
		this.activity = (Activity) context;
	}

	public void setSureListener(View.OnClickListener sureListener) {
		this.sureListener = sureListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TypefaceUtil.applyTypeface((ViewGroup) this.findViewById(R.id.main),
				activity);
		setCancelable(true);
		// The back key closes the dialog but a touch outside it does not.
		setCanceledOnTouchOutside(false);
		tipsView = (TextView) findViewById(R.id.dialog_tips);
		cancelButton = (Button) findViewById(R.id.delete_cancle);
		sureButton = (Button) findViewById(R.id.delete_sure);
		// A null or empty tip keeps the layout's own text.
		if (!TextUtils.isEmpty(tips)) {
			tipsView.setText(tips);
		}
		RippleView cancle = (RippleView) findViewById(R.id.cancle_ripple);
		RippleView sure = (RippleView) findViewById(R.id.sure_ripple);
		cancle.setOnRippleCompleteListener(this);
		sure.setOnRippleCompleteListener(this);

	}

	/**
	 * Listeners get the Button inside the ripple as the clicked view, not the RippleView. They are
	 * read when the ripple ends, so they may be set after show, and a null one makes its ripple do
	 * nothing.
	 */
	@Override
	public void onRippleComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.cancle_ripple:
			if (cancelListener != null) {
				cancelListener.onClick(cancelButton);
			}
			break;
		case R.id.sure_ripple:
			if (sureListener != null) {
				sureListener.onClick(sureButton);
			}
			break;
		}
	}
}
