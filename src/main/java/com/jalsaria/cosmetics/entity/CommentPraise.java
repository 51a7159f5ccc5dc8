/*
 * Carries a single avatar string, exposed read-only through getAvatar.
 */
package com.jalsaria.cosmetics.entity;

public class CommentPraise {

	private String avatar;

	public String getAvatar() {
		return avatar;
	}
}
