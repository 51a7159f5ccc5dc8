/*
 * Message category row. no_read is the only field with a setter, so callers can overwrite the
 * unread count string, e.g. with "0".
 */
package com.jalsaria.cosmetics.entity;

public class ReceiveMainEntity {

	private String category_id;
	private String name;
	private String icon;
	private String no_read;

	public String getCategory_id() {
		return category_id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getNo_read() {
		return no_read;
	}

	public void setNo_read(String no_read) {
		this.no_read = no_read;
	}
}
