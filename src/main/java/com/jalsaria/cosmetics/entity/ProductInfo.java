/*
 * Catalogue product bean with no logic: setters store values and getters return them unchanged.
 * expire_time, bar_code, min_price, max_price and open_expire_time have setters but no getters, so
 * code outside the class reaches them only through field access, as a writer that copies declared
 * fields does.
 */
package com.jalsaria.cosmetics.entity;

/**
 * A catalogue product. CosmeticDatabase writes every declared field as a column of productinfo.
 */
public class ProductInfo {

	/**
	 * Time values are strings in whatever format the source sends; nothing here parses them.
	 */
	private String expire_time;
	private String bar_code;
	private String product_id;
	/**
	 * Separate from min_price and max_price; no code here keeps them consistent.
	 */
	private String product_price;
	private String product_name;
	private String open_tips;
	/**
	 * Prices are strings, so parse them before comparing: as text, "9" sorts after "10".
	 */
	private String min_price;
	private String max_price;
	private String open_expire_time;
	private String cat_id;
	private String cat_name;
	private String top_cat_id;
	private String top_cat_name;
	/**
	 * Int that reads 0 when never set.
	 */
	private int product_status;
	/**
	 * Brand link by id string; compare with equals.
	 */
	private String brandinfo_id;
	/**
	 * Returned as stored; this class neither upper-cases nor checks it.
	 */
	private String product_idx_letter;

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setOpen_tips(String open_tips) {
		this.open_tips = open_tips;
	}

	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}

	public void setMax_price(String max_price) {
		this.max_price = max_price;
	}

	public void setOpen_expire_time(String open_expire_time) {
		this.open_expire_time = open_expire_time;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public void setTop_cat_id(String top_cat_id) {
		this.top_cat_id = top_cat_id;
	}

	public void setTop_cat_name(String top_cat_name) {
		this.top_cat_name = top_cat_name;
	}

	public int getProduct_status() {
		return product_status;
	}

	public void setProduct_status(int product_status) {
		this.product_status = product_status;
	}

	public void setBrandinfo_id(String brandinfo_id) {
		this.brandinfo_id = brandinfo_id;
	}

	public String getProduct_idx_letter() {
		return product_idx_letter;
	}

	public void setProduct_idx_letter(String product_idx_letter) {
		this.product_idx_letter = product_idx_letter;
	}

	public String getOpen_tips() {
		return open_tips;
	}

	public String getBrandinfo_id() {
		return brandinfo_id;
	}

	public String getTop_cat_id() {
		return top_cat_id;
	}

	public String getTop_cat_name() {
		return top_cat_name;
	}

	public String getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getProduct_price() {
		return product_price;
	}
}
