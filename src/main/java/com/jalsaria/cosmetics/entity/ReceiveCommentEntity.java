/*
 * Read-only comment snapshot holding an id, the author's name and avatar, add_time, content, a
 * type string, and the id and text of its source, all strings. The same type fills the source,
 * comment and parent slots of ReceiveComment, so fields absent for a slot stay null.
 */
package com.jalsaria.cosmetics.entity;

public class ReceiveCommentEntity {

	private String comment_id;
	private String nickname;
	private String avatar;
	private String add_time;
	private String comment_content;
	private String type;
	private String source_id;
	private String source_content;

	public String getComment_id() {
		return comment_id;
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

	public String getComment_content() {
		return comment_content;
	}

	public String getType() {
		return type;
	}

	public String getSource_id() {
		return source_id;
	}

	public String getSource_content() {
		return source_content;
	}
}
