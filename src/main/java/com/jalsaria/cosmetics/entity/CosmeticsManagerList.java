/*
 * Serializable row for one cosmetic, keyed by cosmetic_id. Every value, including product_num and
 * is_open, is kept as a string and passed through its accessors unchanged.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;

public class CosmeticsManagerList implements Serializable {

	private String cosmetic_id;
	private String product_id;
	/**
	 * A string here, whereas LocalCosmeticsInfo holds product_num and is_open as ints, so copying
	 * between the two types needs parsing, e.g. "2" to 2.
	 */
	private String product_num;
	private String color;
	private String expire_time;
	private String is_open;

	public String getCosmetic_id() {
		return cosmetic_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_num() {
		return product_num;
	}

	public String getColor() {
		return color;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public String getIs_open() {
		return is_open;
	}

	public void setCosmetic_id(String cosmetic_id) {
		this.cosmetic_id = cosmetic_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setProduct_num(String product_num) {
		this.product_num = product_num;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}
}
