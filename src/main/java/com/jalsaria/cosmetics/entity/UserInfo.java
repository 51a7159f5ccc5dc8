/*
 * Holds the user's profile as plain strings, so callers parse ids, birthday and push_time
 * themselves. Only sso and push_time have setters. Every other field is written by reflection,
 * either when the reply is parsed or when a row is loaded. Because the class extends DataSupport,
 * each instance maps to one stored row.
 */
package com.jalsaria.cosmetics.entity;

import org.litepal.crud.DataSupport;

/**
 * The logged-in user (LitePal model, found by sso or uid), filled by Gson from /api/my/getinfo/.
 * DatabaseCacheDao copies every declared field, so no static fields.
 */
public class UserInfo extends DataSupport {

	private String uid;
	/**
	 * Write-only here: it can be set before saving so the stored row can later be found by sso,
	 * but nothing in this class reads it back.
	 */
	private String sso;
	private String nickname;
	private String avatar;
	private String mobile;
	private String sex;
	private String birthday;
	private String qq;
	private String province_id;
	private String province;
	private String city_id;
	private String city;
	private String signature;
	private String skin_type;
	private String skin_symptom;
	private String role;
	private String push_time;

	public String getUid() {
		return uid;
	}

	public void setSso(String sso) {
		this.sso = sso;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getQq() {
		return qq;
	}

	public String getProvince_id() {
		return province_id;
	}

	public String getProvince() {
		return province;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCity() {
		return city;
	}

	public String getSignature() {
		return signature;
	}

	public String getSkin_type() {
		return skin_type;
	}

	public String getSkin_symptom() {
		return skin_symptom;
	}

	public String getRole() {
		return role;
	}

	public String getPush_time() {
		return push_time;
	}

	/**
	 * The only profile value that the app can both read and change, so a changed push time can be
	 * stored on the same row.
	 */
	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}
}
