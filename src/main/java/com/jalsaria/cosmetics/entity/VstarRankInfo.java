/*
 * One row of a ranking list: identity fields (uid, avatar, nickname, signature, auth text) plus
 * course, subscriber and money counts as strings. There are no setters, so rows are never edited
 * in place.
 */
package com.jalsaria.cosmetics.entity;

public class VstarRankInfo {

	private String uid;
	private String avatar;
	private String nickname;
	private String signature;
	private String auth_text;
	private String course_count;
	private String subscribe_count;
	private String money_count;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSignature() {
		return signature;
	}

	public String getAuth_text() {
		return auth_text;
	}

	public String getCourse_count() {
		return course_count;
	}

	public String getSubscribe_count() {
		return subscribe_count;
	}

	public String getMoney_count() {
		return money_count;
	}
}
