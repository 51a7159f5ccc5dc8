/*
 * Holds one posted makeup entry: author, text, grade, counts, pictures, the praise list and the
 * comment list. Values arrive through setters. The fields makeup_id, uid, course_id, type and
 * source_id can be set but have no getters, so they cannot be read back from this object. The
 * counts and the grade are strings, while is_praise is an int.
 */
package com.jalsaria.cosmetics.entity;

import java.util.List;

public class CommentInfo {

	private String makeup_id;
	private String uid;
	private String course_id;
	private String makeup_content;
	private String add_time;
	private String praise_count;
	private String comment_count;
	/**
	 * Kept as a string, so any numeric use of the grade has to parse it first.
	 */
	private String grade;
	private String type;
	private String source_id;
	private String nickname;
	private String avatar;
	/**
	 * The only int field; getIs_praise returns it unchanged.
	 */
	private int is_praise;
	/**
	 * A list of lists: each outer element is itself a list of strings, so a single picture entry
	 * can hold more than one string.
	 */
	private List<List<String>> makeup_pics;
	/**
	 * Held by reference as set, so changes the caller makes to the list show through
	 * getPraise_list.
	 */
	private List<CommentPraise> praise_list;
	/**
	 * Holds CommentData items, and each item may carry its own parent comment.
	 */
	private List<CommentData> comment_list;

	public void setMakeup_id(String makeup_id) {
		this.makeup_id = makeup_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public void setMakeup_content(String makeup_content) {
		this.makeup_content = makeup_content;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}

	public void setMakeup_pics(List<List<String>> makeup_pics) {
		this.makeup_pics = makeup_pics;
	}

	public void setPraise_list(List<CommentPraise> praise_list) {
		this.praise_list = praise_list;
	}

	public void setComment_list(List<CommentData> comment_list) {
		this.comment_list = comment_list;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getMakeup_content() {
		return makeup_content;
	}

	public String getGrade() {
		return grade;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public int getIs_praise() {
		return is_praise;
	}

	public String getComment_count() {
		return comment_count;
	}

	public List<List<String>> getMakeup_pics() {
		return makeup_pics;
	}

	public List<CommentPraise> getPraise_list() {
		return praise_list;
	}

	public List<CommentData> getComment_list() {
		return comment_list;
	}
}
