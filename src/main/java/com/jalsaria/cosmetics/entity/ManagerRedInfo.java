/*
 * Read-only row of uid, nickname, avatar, add_time and an amount in money, all strings. Its values
 * arrive only through reflective binding.
 */
package com.jalsaria.cosmetics.entity;

public class ManagerRedInfo {

	private String uid;
	private String nickname;
	private String avatar;
	private String add_time;
	private String money;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getMoney() {
		return money;
	}
}
