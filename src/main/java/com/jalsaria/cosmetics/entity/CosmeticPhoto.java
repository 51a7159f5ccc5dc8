/*
 * Serializable makeup photo post, a plain holder whose setters store values and whose getters
 * return them unchanged. Counts, grade and times are strings, while is_praise is an int that
 * defaults to 0.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;
import java.util.List;

public class CosmeticPhoto implements Serializable {

	private String makeup_id;
	private String uid;
	private String course_id;
	private String course_title;
	private String makeup_content;
	private String add_time;
	/**
	 * Counts are text; parse before arithmetic, e.g. "4" plus one stored back as "5".
	 */
	private String praise_count;
	private String comment_count;
	private String avatar;
	private String nickname;
	/**
	 * Unlike CosmeticInfoData, grade here is a string, so values moved between the two types need
	 * conversion.
	 */
	private String grade;
	/**
	 * Zero until set; any int is stored as given.
	 */
	private int is_praise;
	/**
	 * Null until set. The getter returns the stored reference, so callers that edit the lists
	 * change this object.
	 */
	private List<List<String>> makeup_pics;

	public String getMakeup_id() {
		return makeup_id;
	}

	public void setMakeup_id(String makeup_id) {
		this.makeup_id = makeup_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_title() {
		return course_title;
	}

	public void setCourse_title(String course_title) {
		this.course_title = course_title;
	}

	public String getMakeup_content() {
		return makeup_content;
	}

	public void setMakeup_content(String makeup_content) {
		this.makeup_content = makeup_content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}

	public List<List<String>> getMakeup_pics() {
		return makeup_pics;
	}

	public void setMakeup_pics(List<List<String>> makeup_pics) {
		this.makeup_pics = makeup_pics;
	}
}
