/*
 * Serializable read-only share payload of picture, title and content strings, all null unless
 * filled reflectively.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	private String share_pic;
	private String share_title;
	private String share_content;

	public String getShare_pic() {
		return share_pic;
	}

	public String getShare_title() {
		return share_title;
	}

	public String getShare_content() {
		return share_content;
	}
}
