/*
 * Serializable description of a related product, given entirely by four display names (category,
 * brand, product, colour) and carrying no ids.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;

public class CosmeticProduct implements Serializable {

	/**
	 * Each name is stored and returned unchanged and stays null until set.
	 */
	private String category_name;
	private String brand_name;
	private String product_name;
	private String color_name;

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getColor_name() {
		return color_name;
	}

	public void setColor_name(String color_name) {
		this.color_name = color_name;
	}
}
