/*
 * Read-only holder of url, content, image_width and image_height strings; parse the sizes before
 * doing layout math.
 */
package com.jalsaria.cosmetics.entity;

public class UpyunBean {

	private String url;
	private String content;
	private String image_width;
	private String image_height;

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public String getImage_width() {
		return image_width;
	}

	public String getImage_height() {
		return image_height;
	}
}
