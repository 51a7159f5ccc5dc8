/*
 * Read-only banner entry: an image URL and a type string, plus course, category and user fields.
 * Nothing here checks which of those fields is filled for a given type.
 */
package com.jalsaria.cosmetics.entity;

public class MainBannerInfo {

	private String image_url;
	private String type;
	private String course_id;
	private String category_id;
	private String category_name;
	private String uid;

	public String getImage_url() {
		return image_url;
	}

	public String getType() {
		return type;
	}

	public String getCourse_id() {
		return course_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getUid() {
		return uid;
	}
}
