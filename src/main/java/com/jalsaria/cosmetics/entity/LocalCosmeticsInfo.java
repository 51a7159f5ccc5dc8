/*
 * Because it extends LitePal's DataSupport, each instance maps to one table row and inherits save,
 * update and delete from the base class. Ids, names, price and times are all strings, while
 * product_num, is_open, product_status, is_sync and is_scan are ints that read 0 in a new object.
 * The class adds no logic, so every getter returns exactly what the matching setter stored.
 */
package com.jalsaria.cosmetics.entity;

import org.litepal.crud.DataSupport;

/**
 * One cosmetic of the user (LitePal model, also the rows of the cosmetics sync). Each field is a
 * table column and a JSON key; DatabaseCacheDao copies every declared field, so no static fields.
 */
public class LocalCosmeticsInfo extends DataSupport {

	/**
	 * Identifier text; compare with equals rather than ==.
	 */
	private String cosmetic_id;
	private String uid;
	private String top_cat_id;
	private String top_cat_name;
	private String cat_id;
	private String cat_name;
	private String brand_id;
	private String brand_name;
	private String product_id;
	private String product_name;
	/**
	 * Price as text; parse it, for example "19.90" to a BigDecimal, before adding or comparing,
	 * because string order puts "9.00" after "19.90".
	 */
	private String product_price;
	/**
	 * Quantity as an int, 0 when never set; unlike the string counts elsewhere, it needs no
	 * parsing.
	 */
	private int product_num;
	private int is_open;
	/**
	 * Dates here are strings whose format is not checked, so compare them only after parsing them
	 * to a common form.
	 */
	private String expire_time;
	private String buy_time;
	private String color;
	private String bar_code;
	private String used_time;
	private String delete_time;
	private String open_time;
	private int product_status;
	private String add_time;
	/**
	 * With LitePal, update calls skip a field left at its Java default (0 or null), so writing 0
	 * back needs setToDefault with the column name.
	 */
	private int is_sync;
	/**
	 * Stored and returned unchanged; nothing here generates or checks it.
	 */
	private String client_id;
	// 是否扫码添加，同步时的键为is_scan
	private int is_scan;

	public String getCosmetic_id() {
		return cosmetic_id;
	}

	public void setCosmetic_id(String cosmetic_id) {
		this.cosmetic_id = cosmetic_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTop_cat_id() {
		return top_cat_id;
	}

	public void setTop_cat_id(String top_cat_id) {
		this.top_cat_id = top_cat_id;
	}

	public String getTop_cat_name() {
		return top_cat_name;
	}

	public void setTop_cat_name(String top_cat_name) {
		this.top_cat_name = top_cat_name;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public int getProduct_num() {
		return product_num;
	}

	public void setProduct_num(int product_num) {
		this.product_num = product_num;
	}

	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBar_code() {
		return bar_code;
	}

	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}

	public String getUsed_time() {
		return used_time;
	}

	public void setUsed_time(String used_time) {
		this.used_time = used_time;
	}

	public String getDelete_time() {
		return delete_time;
	}

	public void setDelete_time(String delete_time) {
		this.delete_time = delete_time;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public int getProduct_status() {
		return product_status;
	}

	public void setProduct_status(int product_status) {
		this.product_status = product_status;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getIs_sync() {
		return is_sync;
	}

	public void setIs_sync(int is_sync) {
		this.is_sync = is_sync;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	/**
	 * Named isFromScan for callers, but it reads is_scan, so field-based mapping such as the table
	 * column and the JSON key still uses is_scan.
	 */
	public int getIsFromScan() {
		return is_scan;
	}

	/**
	 * Writes is_scan; bean-style tools list this pair as property isFromScan, not is_scan.
	 */
	public void setIsFromScan(int is_scan) {
		this.is_scan = is_scan;
	}
}
