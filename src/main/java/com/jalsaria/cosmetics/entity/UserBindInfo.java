/*
 * Read-only holder for the account's bound mobile, qq, sina and weixin strings. It has no setters,
 * so only reflection can fill it.
 */
package com.jalsaria.cosmetics.entity;

public class UserBindInfo {

	private String mobile;
	private String qq;
	private String sina;
	private String weixin;

	public String getMobile() {
		return mobile;
	}

	public String getQq() {
		return qq;
	}

	public String getSina() {
		return sina;
	}

	public String getWeixin() {
		return weixin;
	}
}
