/*
 * A full-screen PopupWindow menu, inflated from popupwindow_photo_picker and shown at the bottom
 * of the anchor's window. Any of its four buttons dismisses it. The camera button picks a
 * timestamped .jpg path under StorageUtil.getTempDir() and starts a capture with that file as
 * output under request code 1000. The gallery button starts a pick under request code 2. The
 * caller handles both in the activity's onActivityResult and reads the camera file from
 * getPhotoPath.
 */
package com.jalsaria.cosmetics.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.io.File;

/**
 * 底部弹出的选图菜单：拍照（请求码 1000，照片路径由 getPhotoPath 取得）或从相册选择（请求码 2，结果在 Intent 的 data 中）
 *
 */
public class PhotoPicker implements View.OnClickListener {

	private Activity activity;
	private View anchor;
	private PopupWindow popupWindow;
	/** 最近一次拍照的输出文件 */
	private String photoPath;

	public PhotoPicker(Activity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
		View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_photo_picker, null);
		// Only the subtree under R.id.main gets the application typeface.
		TypefaceUtil.applyTypeface((ViewGroup) view.findViewById(R.id.main), activity);
		view.findViewById(R.id.select_camera).setOnClickListener(this);
		view.findViewById(R.id.select_pic).setOnClickListener(this);
		view.findViewById(R.id.cancle_btn).setOnClickListener(this);
		view.findViewById(R.id.share_choice).setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The popup is given a background drawable, and it is focusable and accepts outside
		// touches, so touching outside it or pressing back closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
	}

	public void show() {
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public String getPhotoPath() {
		return photoPath;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means every button closes the menu; cancel and share_choice do nothing
		// else.
		popupWindow.dismiss();
		switch (v.getId()) {
		case R.id.select_camera:
			// The path is stored before the launch so the caller can read it once the result
			// arrives. Each capture replaces the previous path.
			photoPath = StorageUtil.getTempDir() + System.currentTimeMillis() + ".jpg";
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			activity.startActivityForResult(camera, 1000);
			break;
		case R.id.select_pic:
			Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(gallery, 2);
			break;
		default:
			break;
		}
	}
}
