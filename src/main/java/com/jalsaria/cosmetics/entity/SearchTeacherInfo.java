/*
 * Search result row for a user. It holds read-only profile strings, a settable is_subscribe
 * string, and two int markers, first and last.
 */
package com.jalsaria.cosmetics.entity;

public class SearchTeacherInfo {

	private String uid;
	private String nickname;
	private String avatar;
	private String auth_text;
	private String signature;
	private String is_subscribe;
	/**
	 * first and last default to 0 and change only through their setters; nothing here derives them
	 * from list position.
	 */
	private int first;
	private int last;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAuth_text() {
		return auth_text;
	}

	public String getSignature() {
		return signature;
	}

	public String getIs_subscribe() {
		return is_subscribe;
	}

	public void setIs_subscribe(String is_subscribe) {
		this.is_subscribe = is_subscribe;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
	}
}
