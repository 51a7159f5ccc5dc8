/*
 * Static string helpers: regex checks for phone-like strings and digits, number parsing and
 * trimming, slash-joined encoding of name/value pairs, and a clipboard copy that also shows a
 * toast through Toaster.
 */
package com.jalsaria.cosmetics.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * 
 * String提供常用类
 * 
 */
public class StringUtils {
	/**
	 * 空的字符串
	 */
	public static String emptyText = "";

	/**
	 * String是否为手机号 (1 开头的 11 位数字)
	 */
	public static boolean isPhoneNumber(String str) {
		// matches() must cover the whole string: "10000000000" passes, while ten digits or a
		// leading "+" fails. A null str throws.
		String reg = "1\\d{10}";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(str);

		System.out.println(matcher.matches() + "------------");
		return matcher.matches();
	}

	/**
	 * 将参数组转换为url参数字符串
	 */
	public static String encodeParams(List<NameValuePair> parameters) {

		// Null or empty parameters give "".
		if (parameters == null || parameters.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (int loc = 0, size = parameters.size(); loc < size; loc++) {
			String key = parameters.get(loc).getName();
			String value = parameters.get(loc).getValue();
			// A pair with a null or empty value is skipped together with its key and uses no
			// separator, because first is cleared only on an append. For example,
			// [(a,1),(b,""),(c,3)] gives "a/1/c/3".
			if (TextUtils.isEmpty(value)) {
				System.out.println("Utility.encodeUrl ====Value is null====");
				continue;
			}
			if (first) {
				first = false;
			} else {
				builder.append("/");
			}
			builder.append(key + "/" + value);
		}
		return builder.toString();
	}

	/**
	 * 判断是否全是数字
	 */
	public static boolean isDigits(String str) {
		// The * quantifier lets "" count as all digits. "12a" fails, and null throws.
		String regex = "[0-9]*";
		Pattern valueRegex = Pattern.compile(regex);
		Matcher matcher = valueRegex.matcher(str);
		return matcher.matches();
	}

	/**
	 * 将String换为double
	 * 
	 * @return double
	 */
	public static double toDouble(String str) {
		// Null or "" gives 0.0; any other non-numeric text throws NumberFormatException.
		double value = 0.00;
		if (str != null && !str.equals("")) {
			value = Double.valueOf(str);
		}

		return value;
	}

	/**
	 * 将String换为Integer
	 * 
	 * @return Integer
	 */
	public static Integer toInteger(String str) {
		// Only null maps to 0. Both "" and non-numeric text throw NumberFormatException.
		int value = 0;
		if (str != null) {
			value = Integer.valueOf(str);
		}
		return value;
	}

	/**
	 * 小数补0
	 */
	public static String formatDecimal(String str) {
		if (!TextUtils.isEmpty(str)) {
			if (str.contains(".")) {
				String valueStr = str;
				String[] decimalPlace = str.split(".");
				if (decimalPlace.length == 2) {
					if (decimalPlace[1].length() > 1) {
						valueStr = "0" + decimalPlace[0];
						valueStr += ".";
						valueStr += decimalPlace[1].substring(0, 1);
					}
				}
				return valueStr;
			} else {
				return str;
			}
		} else {
			// Null or empty input gives "0".
			return "0";
		}

	}


	/**
	 * 去除小数点
	 */
	public static String formatNumber(String s) {
		// A remainder of 0 means a whole value, so "12.0" becomes "12" through the long cast,
		// while "12.5" is returned unchanged. "" parses as 0 and gives "0".
		double d = toDouble(s);
		if (d % 1.0 == 0) {
			return String.valueOf((long) d);
		}
		return s;
	}

	private static final char[] EMPTY_CHARS = new char[0];
	private static char[] BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static byte[] DECODE_TABLE = new byte[256];

	public static void copyToClipboard(Context context, String message) {
		// Uses the android.text ClipboardManager from the clipboard system service and replaces
		// the clipboard with plain text.
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(message);
		Toaster.showToast("");
	}
}
