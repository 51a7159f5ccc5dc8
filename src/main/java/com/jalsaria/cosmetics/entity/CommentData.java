/*
 * Read-only comment record: id, figure, nickname, time, text and an optional parent comment of the
 * same type. It has no setters, so its fields can only be filled through reflection.
 */
package com.jalsaria.cosmetics.entity;

public class CommentData {
	/**
	 * The field is spelled coment_id, and its getter matches as getComent_id.
	 */
	private String coment_id;
	private String figure;
	private String nickname;
	private String add_time;
	private String comment_content;
	/**
	 * It has the same type as this class, so a reply holds the full comment it answers, and that
	 * comment may in turn hold its own parent.
	 */
	private CommentData parent_comment;

	public String getComent_id() {
		return coment_id;
	}

	public String getFigure() {
		return figure;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getComment_content() {
		return comment_content;
	}

	public CommentData getParent_comment() {
		return parent_comment;
	}
}
