/*
 * Read-only rating notice: nickname, course_title, an int grade that reads 0 if absent, and
 * grade_time and comment_content strings.
 */
package com.jalsaria.cosmetics.entity;

public class ReceiveOpnion {

	private String nickname;
	private String course_title;
	private int grade;
	private String grade_time;
	private String comment_content;

	public String getNickname() {
		return nickname;
	}

	public String getCourse_title() {
		return course_title;
	}

	public int getGrade() {
		return grade;
	}

	public String getGrade_time() {
		return grade_time;
	}

	public String getComment_content() {
		return comment_content;
	}
}
