/*
 * Read-only course search row whose counts, video_time and cover size are strings. Only first, an
 * int that defaults to 0, can be changed after creation.
 */
package com.jalsaria.cosmetics.entity;

public class SearchTutorisInfo {

	private String course_id;
	private String course_title;
	private String subscribe_count;
	private String see_count;
	private String video_time;
	private String nickname;
	private String avatar;
	private String course_cover;
	/**
	 * Parse width and height before sizing a cover, e.g. "300" and "200" give a height of 450 for
	 * a view 675 wide.
	 */
	private String course_cover_width;
	private String course_cover_height;
	private int first;

	public String getCourse_id() {
		return course_id;
	}

	public String getCourse_title() {
		return course_title;
	}

	public String getSubscribe_count() {
		return subscribe_count;
	}

	public String getSee_count() {
		return see_count;
	}

	public String getVideo_time() {
		return video_time;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCourse_cover() {
		return course_cover;
	}

	public String getCourse_cover_width() {
		return course_cover_width;
	}

	public String getCourse_cover_height() {
		return course_cover_height;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}
}
