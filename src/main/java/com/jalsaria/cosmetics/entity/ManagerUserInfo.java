/*
 * Read-only user row with id, name, avatar, skin_type and add_time, all strings. Multiply the
 * parsed add_time by 1000 before building a java.util.Date, e.g. "1" gives 1000 ms.
 */
package com.jalsaria.cosmetics.entity;

/**
 * 订阅了微明星的用户（/api/teacher/subscribelist/），add_time为订阅时间（秒）
 */
public class ManagerUserInfo {
	private String uid;
	private String nickname;
	private String avatar;
	private String skin_type;
	private String add_time;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSkin_type() {
		return skin_type;
	}

	public String getAdd_time() {
		return add_time;
	}
}
