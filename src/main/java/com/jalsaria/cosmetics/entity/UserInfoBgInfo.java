/*
 * Holds one background image_url string, with no setter.
 */
package com.jalsaria.cosmetics.entity;

public class UserInfoBgInfo {

	private String image_url;

	public String getImage_url() {
		return image_url;
	}
}
