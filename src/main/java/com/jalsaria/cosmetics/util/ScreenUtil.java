/*
 * Checks only the product of width and height, so 1800x1080 in landscape also matches.
 */
package com.jalsaria.cosmetics.util;

import com.jalsaria.cosmetics.UIApplication;

public class ScreenUtil {

	/**
	 * 屏幕共 1944000 像素（1080x1800）
	 */
	public static boolean is1944000Resolution() {
		return UIApplication.screenWidth * UIApplication.screenHeight == 1944000;
	}
}
