/*
 * Plain mutable holder for one cosmetics entry being added: barcode, product number, colour,
 * expiry time, purchase time, opened flag and opening tips. Every field is a string, and nothing
 * is parsed or checked here, so callers decide the formats.
 */
package com.jalsaria.cosmetics.entity;

public class AddGoodsItem {

	private String barcode;
	private String product_num;
	private String color;
	private String expire_time;
	private String buy_time;
	/**
	 * Kept as a string rather than a boolean, so whatever value the caller sets is passed through
	 * unchanged.
	 */
	private String is_open;
	private String open_tips;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getProduct_num() {
		return product_num;
	}

	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getBuy_time() {
		return buy_time;
	}

	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}

	public String getIs_open() {
		return is_open;
	}

	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}

	public String getOpen_tips() {
		return open_tips;
	}

	public void setOpen_tips(String open_tips) {
		this.open_tips = open_tips;
	}
}
