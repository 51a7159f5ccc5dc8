/*
 * One shared builder is reused for every GET address, so calls must run in order: setBaseUrl, then
 * addParam for each pair, then build. Two callers that interleave on different threads would mix
 * their parameters. isBlank and isEmpty are standalone string checks.
 */
package com.jalsaria.cosmetics.net;

import android.text.TextUtils;

import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * GET地址的拼装：基础地址 + k/v/k/v，登录后带上 sso。所有请求共用一个实例。
 */
public class UrlBuilder {

	private static UrlBuilder instance = new UrlBuilder();

	private String baseUrl;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public static UrlBuilder getInstance() {
		return instance;
	}

	/**
	 * 开始一个新地址，清掉上一个请求留下的参数
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		// Without this clear, parameters from the previous address would be carried into the next
		// one.
		params.clear();
	}

	public void addParam(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	public String build() {
		// Works on a copy so the sso pair is never kept in params; calling build twice does not
		// add it twice.
		List<NameValuePair> all = new ArrayList<NameValuePair>(params);
		String sso = UIApplication.helper.getString("sso");
		if (!TextUtils.isEmpty(sso)) {
			all.add(new BasicNameValuePair("sso", sso));
		}
		return baseUrl + StringUtils.encodeParams(all);
	}

	/**
	 * 服务器返回 null、空串、"null" 或 "[]" 都算没有数据
	 */
	public static boolean isBlank(String s) {
		// Example: "null" and "[]" return true, while " " or "{}" return false.
		return s == null || s.length() == 0 || s.equals("null") || s.equals("[]");
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
