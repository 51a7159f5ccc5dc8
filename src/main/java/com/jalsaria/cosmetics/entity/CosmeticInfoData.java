/*
 * Serializable course record: a flat bag of private fields with paired getters and setters and no
 * logic, so every read returns exactly what the last setter stored. Nested data hangs off it as
 * lists of comments, related products, photos and picture rows, plus a ShareConfig. infos, pics
 * and comment_list start as empty ArrayLists, while course_pics, relation_goods_list, makeup_list
 * and share_config start null. Java serialization of an instance also requires every object
 * reachable from its fields, list elements included, to be Serializable.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A course record. Counts and times are strings, and is_praise, is_subscribe, grade and the video
 * size are ints, so callers must parse the counts before any arithmetic.
 */
public class CosmeticInfoData implements Serializable {
	
	/**
	 * Identifier held as text; compare with equals, since == checks identity and can be false for
	 * equal ids.
	 */
	private String course_id;
	private String uid;
	private String category_id;
	private String format_type;
	private String course_title ;
	private String course_video ;
	/**
	 * Duration kept as display text; this class neither parses nor validates its format.
	 */
	private String video_time ;
	private String course_content ;
	private String course_cover ;
	/**
	 * Cover size is kept as strings. Parse both before computing an aspect ratio; for example,
	 * "640" and "480" give 4:3.
	 */
	private String course_cover_width ;
	private String course_cover_height ;
	/**
	 * Kept as text in whatever unit the source supplies; this class does not convert it.
	 */
	private String add_time ;
	private String status;
	private String favorite_count ;  
	private String see_count ;
	/**
	 * To change a count locally, parse it, adjust it and store it back as text, e.g. "12" becomes
	 * "13"; Integer.parseInt throws NumberFormatException on null or empty text.
	 */
	private String praise_count ;
	private String comment_number ;
	private String nickname ;
	private String avatar;
	private String course_num ;
	private String subscribe_count ;
	/**
	 * Defaults to 0 when never set.
	 */
	private int is_praise ;
	/**
	 * Both lists start empty, and their setters replace them whole. A getter returns null only if
	 * null was set.
	 */
	private List<CosmeticListInfo> infos = new ArrayList<CosmeticListInfo>();
	private List<CosmeticListInfo> pics = new ArrayList<CosmeticListInfo>();
	private String makeup_number;//课程编号
	private String wallet_number;//钱包号
	/**
	 * Defaults to false until setCommentEmpty is called.
	 */
	private boolean isCommentEmpty;
	/**
	 * Separate from comment_number; no code here keeps the two in step, so updating one leaves the
	 * other unchanged.
	 */
	private String comment_count;
	/**
	 * Stored exactly as given; nothing here limits it to particular values.
	 */
	private int is_subscribe;
	/**
	 * Reads 0 when never set, so 0 cannot be told apart from a missing grade.
	 */
	private int grade;
	/**
	 * Width and height default to 0; check for 0 before dividing, e.g. 1280 and 720 give 16:9,
	 * about 1.78.
	 */
	private int course_video_width;
	private int course_video_height;
	private ShareConfig share_config;
	/**
	 * Each inner list is one row of strings; nothing here fixes its length, and the outer list is
	 * null until set.
	 */
	private List<List<String>> course_pics;
	private List<CosmeticProduct> relation_goods_list;
	private List<CosmeticPhoto> makeup_list;
	private List<CosmeticComment> comment_list = new ArrayList<CosmeticComment>();

	/**
	 * Returns only the stored flag, which is not derived from comment_list, so an empty list can
	 * still report false.
	 */
	public boolean isCommentEmpty() {
		return isCommentEmpty;
	}

	/**
	 * Following the JavaBeans boolean pattern, bean tools expose this pair as property
	 * commentEmpty, while field-based mapping sees isCommentEmpty.
	 */
	public void setCommentEmpty(boolean isCommentEmpty) {
		this.isCommentEmpty = isCommentEmpty;
	}

	public String getWallet_number() {
		return wallet_number;
	}

	public void setWallet_number(String wallet_number) {
		this.wallet_number = wallet_number;
	}

	public String getMakeup_number() {
		return makeup_number;
	}

	public void setMakeup_number(String makeup_number) {
		this.makeup_number = makeup_number;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this record.
	 */
	public List<CosmeticListInfo> getPics() {
		return pics;
	}

	/**
	 * Keeps the caller's reference; passing null makes getPics return null.
	 */
	public void setPics(List<CosmeticListInfo> pics) {
		this.pics = pics;
	}

	public List<CosmeticListInfo> getInfos() {
		return infos;
	}

	/**
	 * Same rule as setPics: the reference is kept, not copied.
	 */
	public void setInfos(List<CosmeticListInfo> infos) {
		this.infos = infos;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getFormat_type() {
		return format_type;
	}

	public void setFormat_type(String format_type) {
		this.format_type = format_type;
	}

	public String getCourse_title() {
		return course_title;
	}

	public void setCourse_title(String course_title) {
		this.course_title = course_title;
	}

	public String getCourse_video() {
		return course_video;
	}

	public void setCourse_video(String course_video) {
		this.course_video = course_video;
	}

	public String getVideo_time() {
		return video_time;
	}

	public void setVideo_time(String video_time) {
		this.video_time = video_time;
	}

	public String getCourse_content() {
		return course_content;
	}

	public void setCourse_content(String course_content) {
		this.course_content = course_content;
	}

	public String getCourse_cover() {
		return course_cover;
	}

	public void setCourse_cover(String course_cover) {
		this.course_cover = course_cover;
	}

	public String getCourse_cover_width() {
		return course_cover_width;
	}

	public void setCourse_cover_width(String course_cover_width) {
		this.course_cover_width = course_cover_width;
	}

	public String getCourse_cover_height() {
		return course_cover_height;
	}

	public void setCourse_cover_height(String course_cover_height) {
		this.course_cover_height = course_cover_height;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(String favorite_count) {
		this.favorite_count = favorite_count;
	}

	public String getSee_count() {
		return see_count;
	}

	public void setSee_count(String see_count) {
		this.see_count = see_count;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getComment_number() {
		return comment_number;
	}

	public void setComment_number(String comment_number) {
		this.comment_number = comment_number;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCourse_num() {
		return course_num;
	}

	public void setCourse_num(String course_num) {
		this.course_num = course_num;
	}

	/**
	 * The accessor names say subscription, but the field is subscribe_count. Binding by field name
	 * sees subscribe_count; binding by getter sees Subscription_count.
	 */
	public String getSubscription_count() {
		return subscribe_count;
	}

	/**
	 * Writes subscribe_count, the same field getSubscription_count reads.
	 */
	public void setSubscription_count(String subscription_count) {
		this.subscribe_count = subscription_count;
	}

	public int getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public int getIs_subscribe() {
		return is_subscribe;
	}

	public void setIs_subscribe(int is_subscribe) {
		this.is_subscribe = is_subscribe;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getCourse_video_width() {
		return course_video_width;
	}

	public void setCourse_video_width(int course_video_width) {
		this.course_video_width = course_video_width;
	}

	public int getCourse_video_height() {
		return course_video_height;
	}

	public void setCourse_video_height(int course_video_height) {
		this.course_video_height = course_video_height;
	}

	/**
	 * May return null; check before reading share fields.
	 */
	public ShareConfig getShare_config() {
		return share_config;
	}

	public void setShare_config(ShareConfig share_config) {
		this.share_config = share_config;
	}

	public List<List<String>> getCourse_pics() {
		return course_pics;
	}

	public void setCourse_pics(List<List<String>> course_pics) {
		this.course_pics = course_pics;
	}

	public List<CosmeticProduct> getRelation_goods_list() {
		return relation_goods_list;
	}

	public void setRelation_goods_list(List<CosmeticProduct> relation_goods_list) {
		this.relation_goods_list = relation_goods_list;
	}

	public List<CosmeticPhoto> getMakeup_list() {
		return makeup_list;
	}

	public void setMakeup_list(List<CosmeticPhoto> makeup_list) {
		this.makeup_list = makeup_list;
	}

	public List<CosmeticComment> getComment_list() {
		return comment_list;
	}

	/**
	 * Replaces the initial empty list; later edits through the caller's reference show up here.
	 */
	public void setComment_list(List<CosmeticComment> comment_list) {
		this.comment_list = comment_list;
	}
}
