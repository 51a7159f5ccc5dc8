/*
 * Read-only user card holding uid, nickname and avatar strings.
 */
package com.jalsaria.cosmetics.entity;

public class SquareVstarInfo {

	private String uid;
	private String nickname;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
