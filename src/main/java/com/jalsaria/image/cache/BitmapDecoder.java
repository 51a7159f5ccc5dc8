/*
 * Decodes an image smaller by the largest power of two that keeps both sides at least the
 * requested size. A 4000 by 3000 image asked for 1000 by 700 decodes at 1000 by 750, with a sample
 * size of 4.
 */
package com.jalsaria.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class BitmapDecoder {

	/**
	 * 按 2 的幂缩小解码，使图片不小于 reqWidth x reqHeight
	 */
	public static Bitmap decodeSampledBitmap(FileDescriptor fd, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}
}
