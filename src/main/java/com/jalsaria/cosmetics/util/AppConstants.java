/*
 * Both values are compile-time String constants, so code that reads them inlines them when built.
 */
package com.jalsaria.cosmetics.util;

/**
 * 百度播放器的 AK/SK，发布时换成自己的
 */
public class AppConstants {

	public static final String apiKey = "YOUR_BAIDU_API_KEY";

	public static final String apiSecret = "YOUR_BAIDU_SECRET_KEY";
}
