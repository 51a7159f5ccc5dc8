/*
 * Read-only ranking row holding uid, display name, avatar and total_money as strings. With no
 * setters, its values arrive only through reflective binding.
 */
package com.jalsaria.cosmetics.entity;

/**
 * 土豪榜的一行（/api/wallet/userranklist/）：送出红包的总金额
 */
public class LocalTyrantsInfo {
	private String uid;
	private String nickname;
	private String avatar;
	private String total_money;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTotal_money() {
		return total_money;
	}
}
