/*
 * Mutable menu row made of an int id, a title, an int icon, content text and an optional
 * UserBindInfo, each stored unchanged by its setter.
 */
package com.jalsaria.cosmetics.entity;

public class MenuInfo {

	private int id;
	private String title;
	private int icon;
	private String content;
	/**
	 * Null until setBindInfo runs, so callers must check it before use.
	 */
	private UserBindInfo bindInfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UserBindInfo getBindInfo() {
		return bindInfo;
	}

	public void setBindInfo(UserBindInfo bindInfo) {
		this.bindInfo = bindInfo;
	}
}
