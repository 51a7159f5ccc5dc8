/*
 * Read-only system message with name, title, content, add_time and a redirect string; nothing here
 * checks the format of redirect.
 */
package com.jalsaria.cosmetics.entity;

public class ReceiveSystem {

	private String name;
	private String title;
	private String content;
	private String add_time;
	private String redirect;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getRedirect() {
		return redirect;
	}
}
