/*
 * Holds a single makeup_num count as text.
 */
package com.jalsaria.cosmetics.entity;

public class VstarHomeInfo {

	private String makeup_num;

	public String getMakeup_num() {
		return makeup_num;
	}
}
