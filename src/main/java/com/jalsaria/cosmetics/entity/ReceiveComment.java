/*
 * Notice about a comment, wrapping up to three ReceiveCommentEntity parts: the source item, the
 * comment itself and a parent_comment. All parts are stored by reference through plain setters.
 */
package com.jalsaria.cosmetics.entity;

public class ReceiveComment {

	/**
	 * Has a setter only, while type_id and the nested parts have both accessors.
	 */
	private String notice_id;
	private String type_id;
	private ReceiveCommentEntity source;
	private ReceiveCommentEntity comment;
	/**
	 * Null when never set; check it before reading, since a notice may carry no parent.
	 */
	private ReceiveCommentEntity parent_comment;

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public ReceiveCommentEntity getSource() {
		return source;
	}

	public void setSource(ReceiveCommentEntity source) {
		this.source = source;
	}

	public ReceiveCommentEntity getComment() {
		return comment;
	}

	public void setComment(ReceiveCommentEntity comment) {
		this.comment = comment;
	}

	public ReceiveCommentEntity getParent_comment() {
		return parent_comment;
	}

	public void setParent_comment(ReceiveCommentEntity parent_comment) {
		this.parent_comment = parent_comment;
	}
}
