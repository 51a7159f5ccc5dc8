/*
 * Mutable record for a catalogue brand: id, display name, an integer status and an index letter.
 * Every declared field becomes a column, so adding or renaming a field changes the shape of the
 * brandinfo table.
 */
package com.jalsaria.cosmetics.entity;

/**
 * A catalogue brand. CosmeticDatabase writes every declared field as a column of brandinfo.
 */
public class BrandInfo {

	private String brand_id;
	private String brand_name;
	/**
	 * The only field that is not a string.
	 */
	private int brand_status;
	private String brand_idx_letter;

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

	public int getBrand_status() {
		return brand_status;
	}

	public void setBrand_status(int brand_status) {
		this.brand_status = brand_status;
	}

	public String getBrand_idx_letter() {
		return brand_idx_letter;
	}

	public void setBrand_idx_letter(String brand_idx_letter) {
		this.brand_idx_letter = brand_idx_letter;
	}
}
