/*
 * Pairs a skin symptom name with its selection flag. Both are strings and both have setters, so a
 * list of them can be toggled in place.
 */
package com.jalsaria.cosmetics.entity;

public class UserInfoJifu {

	private String skin_symptom;
	private String isSelect;

	public String getSkin_symptom() {
		return skin_symptom;
	}

	public void setSkin_symptom(String skin_symptom) {
		this.skin_symptom = skin_symptom;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
}
