/*
 * Read-only auth text, money count and balance, all kept as strings.
 */
package com.jalsaria.cosmetics.entity;

public class VstarInfo {

	private String auth_text;
	private String money_count;
	private String balance;

	public String getAuth_text() {
		return auth_text;
	}

	public String getMoney_count() {
		return money_count;
	}

	public String getBalance() {
		return balance;
	}
}
