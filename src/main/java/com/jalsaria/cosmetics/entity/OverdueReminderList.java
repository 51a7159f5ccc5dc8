/*
 * A LitePal DataSupport subclass, so its fields map to a table for this class, and records are
 * saved and queried through inherited methods. It holds brand, product name, price, count, expiry
 * time, member and cosmetic ids, and an alarm flag. All of them are strings, so any ordering or
 * comparison on price, count or expiry is textual unless callers parse them.
 */
package com.jalsaria.cosmetics.entity;

import org.litepal.crud.DataSupport;

public class OverdueReminderList extends DataSupport{

	private String brand_name;
	/**
	 * The alarm flag is a String, not a boolean, so callers must compare its text.
	 */
	private String isAddAlarm;
	private String member_id;
	private String product_price;
	private String cosmetic_id;
	private String product_num;
	private String expire_time;
	private String product_name;

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getIsAddAlarm() {
		return isAddAlarm;
	}

	public void setIsAddAlarm(String isAddAlarm) {
		this.isAddAlarm = isAddAlarm;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getCosmetic_id() {
		return cosmetic_id;
	}

	public void setCosmetic_id(String cosmetic_id) {
		this.cosmetic_id = cosmetic_id;
	}

	public String getProduct_num() {
		return product_num;
	}

	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	

}
