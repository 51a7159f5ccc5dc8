/*
 * Mutable record for one colour of a catalogue product. It is linked to its product through
 * product_id and also holds a colour name, a barcode and an integer status. Every declared field
 * becomes a colorinfo column, so adding or renaming a field changes the table.
 */
package com.jalsaria.cosmetics.entity;

/**
 * A colour of a catalogue product. CosmeticDatabase writes every declared field as a column of
 * colorinfo.
 */
public class ColorInfo {

	private String product_id;
	private String color_name;
	private String bar_code;
	/**
	 * The only field that is not a string.
	 */
	private int product_status;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getColor_name() {
		return color_name;
	}

	public void setColor_name(String color_name) {
		this.color_name = color_name;
	}

	public String getBar_code() {
		return bar_code;
	}

	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}

	public int getProduct_status() {
		return product_status;
	}

	public void setProduct_status(int product_status) {
		this.product_status = product_status;
	}
}
