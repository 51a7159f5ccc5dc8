package com.jalsaria.cosmetics.entity;

import java.io.Serializable;

public class CosmeticsManagerList implements Serializable {

	private String cosmetic_id;
	private String product_id;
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
}
