/*
 * Full-screen popup shown at the bottom of the anchor's window that offers two ways to change the
 * password. Each choice dismisses the popup and starts ChangePasswordActivity with an int extra
 * "way" of 1 or 2; the cancel button and the share_choice view only dismiss. Everything is built
 * in the constructor, and show() only displays it.
 */
package com.jalsaria.cosmetics.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jalsaria.cosmetics.ChangePasswordActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.TypefaceUtil;

public class ChangePasswordPopupWindow  implements View.OnClickListener {
	private PopupWindow popupWindow;
    private Activity activity;
    private Button oldPwButton, phonePwButton, cancelButton;
    private View anchor;
	public ChangePasswordPopupWindow(Activity activity, View anchor) {
		View contentView=LayoutInflater.from(activity).inflate(R.layout.popupwindow_change_pw, null);
		// Applies the app typeface to the views under the layout's main group before the popup is
		// created.
		TypefaceUtil.applyTypeface((ViewGroup) contentView.findViewById(R.id.main),activity);
		oldPwButton=(Button) contentView.findViewById(R.id.old_pw_way);
		oldPwButton.setOnClickListener(this);
		phonePwButton=(Button) contentView.findViewById(R.id.phone_pw_way);
		phonePwButton.setOnClickListener(this);
		cancelButton=(Button) contentView.findViewById(R.id.cancle_btn);
		cancelButton.setOnClickListener(this);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets outside touches and Back dismiss the popup on older Android
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
		popupWindow.update();
		contentView.findViewById(R.id.share_choice).setOnClickListener(this);
		
		this.anchor=anchor;
		this.activity=activity;
	}

	/** 显示popupwindow */
	public void show() {
		if (popupWindow != null) {
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_choice:
			// The isShowing check means a click on an already hidden popup does nothing.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.old_pw_way:
			popupWindow.dismiss();
			Intent intent=new Intent(activity, ChangePasswordActivity.class);
			// The activity reads "way": 1 here and 2 in the phone branch below.
			intent.putExtra("way", 1);
			activity.startActivity(intent);
			break;
		case R.id.phone_pw_way:
			popupWindow.dismiss();
			Intent intent1=new Intent(activity, ChangePasswordActivity.class);
			intent1.putExtra("way", 2);
			activity.startActivity(intent1);
			break;
		case R.id.cancle_btn:
			if(popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
