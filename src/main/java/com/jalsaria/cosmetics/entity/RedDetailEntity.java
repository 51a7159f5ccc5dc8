/*
 * Read-only line of a money detail list: a title, the amount as text, and add_time.
 */
package com.jalsaria.cosmetics.entity;

public class RedDetailEntity {

	private String title;
	private String money;
	private String add_time;

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getAdd_time() {
		return add_time;
	}
}
