/*
 * Small photo helpers: the EXIF rotation of a file, a system crop request, and dropping an
 * ImageView's picture.
 */
package com.jalsaria.image.cache;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;

public class ExifUtils {

	/**
	 * 图片 EXIF 里记录的旋转角度：0、90、180 或 270，读不到时为 0
	 */
	public static int getOrientation(String path) {
		try {
			// A missing tag reads as normal, and mirrored or transposed values also fall to 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 打开系统裁剪，结果写回原图，完成后以请求码 3 回到 activity
	 */
	public static void startCropImage(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// The result carries no image data, so the caller reads the file behind uri afterwards.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The activity's onActivityResult has to look for request code 3.
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * 界面销毁时放掉 ImageView 持有的图片
	 */
	public static void releaseImage(ImageView imageView) {
		imageView.setImageDrawable(null);
	}
}
