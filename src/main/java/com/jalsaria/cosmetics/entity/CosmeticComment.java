/*
 * A serializable holder for one comment: id, text, time, author fields, level, discussion count
 * and picture lists. It has only getters and setters. A comment can embed its parent as another
 * CosmeticComment, so serializing one also writes its chain of parents.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CosmeticComment implements Serializable {
	
	private String coment_id;
	private String comment_content;
	private String add_time; 
	private String uid; 
	private String nickname; 
	private String figure;
	/**
	 * Holds a full CosmeticComment rather than an id, so the parent's own fields and parent travel
	 * with it.
	 */
	private CosmeticComment parent_comment;
	private String coment_level;
	private String discussnum;
	/**
	 * Starts as an empty list of picture lists, so the getter returns non-null unless the setter
	 * is passed null. The setter stores the given reference.
	 */
	private List<List<String>> comment_pics = new ArrayList<List<String>>();
	/**
	 * Defaults to false. The accessors are isFirst and setFirst.
	 */
	private boolean isFirst;


	public CosmeticComment getParent_comment() {
		return parent_comment;
	}

	public void setParent_comment(CosmeticComment parent_comment) {
		this.parent_comment = parent_comment;
	}

	public List<List<String>> getComment_pics() {
		return comment_pics;
	}

	public void setComment_pics(List<List<String>> comment_pics) {
		this.comment_pics = comment_pics;
	}

	public String getComent_level() {
		return coment_level;
	}

	public void setComent_level(String coment_level) {
		this.coment_level = coment_level;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public String getDiscussnum() {
		return discussnum;
	}

	public void setDiscussnum(String discussnum) {
		this.discussnum = discussnum;
	}

	public String getComent_id() {
		return coment_id;
	}

	public void setComent_id(String coment_id) {
		this.coment_id = coment_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFigure() {
		return figure;
	}

	public void setFigure(String figure) {
		this.figure = figure;
	}

}
