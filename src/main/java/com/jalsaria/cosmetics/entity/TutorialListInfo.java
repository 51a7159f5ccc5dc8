/*
 * Carries one tutorial list entry as plain string properties, with one getter and one setter per
 * field and no logic between them. Counts, sizes, times and flags are all kept as text, so any
 * arithmetic or comparison needs the caller to parse first. Nothing is validated or defaulted:
 * every field is null until its setter runs, and setters store whatever they get, including null
 * or empty strings.
 */
package com.jalsaria.cosmetics.entity;

/**
 * Field names and accessor names use the same snake_case spelling, so rename a field together with
 * its getter and setter, or a mapper that matches keys by field or by property name will see two
 * different names.
 */
public class TutorialListInfo {
    /**
     * course_id is text, so comparing two entries by id needs equals, not ==.
     */
    private String course_id;
    private String uid;
    private String category_id;
    private String format_type;
    private String course_title;
    private String course_video;
    private String course_content;
    private String course_cover;
    /**
     * Cover width and height are text, so an aspect ratio means parsing both first: "640" and
     * "360" give 640/360, about 1.78, while a null or empty value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private String course_cover_width;
    private String course_cover_height;
    /**
     * course_pics is a single String; if it holds several pictures, splitting or parsing them is
     * up to the caller, and this class keeps the text whole.
     */
    private String course_pics;
    /**
     * The time fields are strings with no format fixed here, and text comparison puts "9" after
     * "10", so parse them before ordering unless every value shares one fixed width.
     */
    private String add_time;
    private String status;
    private String last_update_time;
    private String last_comment_time;
    /**
     * The counts are text as well: adding one means parse, increment and format back, e.g. "41"
     * becomes 41, then 42, stored as "42"; the setter never checks that the text is numeric.
     */
    private String favorite_count;
    private String see_count;
    private String praise_count;
    private String comment_count;
    private String commend;
    /**
     * category_top, is_hot and is_essence each sit beside their own expiry field, but the class
     * does not link them, so changing a flag leaves its expiry value as it was unless that setter
     * is called too.
     */
    private String category_top;
    private String category_top_expired_time;
    private String is_hot;
    private String hot_expired_time;
    private String is_essence;
    private String essence_expired_time;
    private String relation_goods_id;
    /**
     * is_first, is_original and is_exclusive are flags held as text with no expiry partner;
     * whatever encoding the source uses passes through unchanged.
     */
    private String is_first;
    private String is_original;
    private String is_exclusive;
    /**
     * avatar and nickname travel with the entry as plain text and stay null when never set.
     */
    private String avatar;
    private String nickname;
    private String makeup_count;
    private String video_time;
    private String subscribe_count;
    
    /**
     * Accessor order does not follow field order; each getter only returns its field and each
     * setter only overwrites it, with no notification or side effect.
     */
    public String getSubscribe_count() {
      return subscribe_count;
    }
    public void setSubscribe_count(String subscribe_count) {
      this.subscribe_count = subscribe_count;
    }
    public String getVideo_time() {
        return video_time;
    }
    public void setVideo_time(String video_time) {
        this.video_time = video_time;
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
    public String getCourse_pics() {
        return course_pics;
    }
    public void setCourse_pics(String course_pics) {
        this.course_pics = course_pics;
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
    public String getLast_update_time() {
        return last_update_time;
    }
    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }
    public String getLast_comment_time() {
        return last_comment_time;
    }
    public void setLast_comment_time(String last_comment_time) {
        this.last_comment_time = last_comment_time;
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
    public String getComment_count() {
        return comment_count;
    }
    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }
    public String getCommend() {
        return commend;
    }
    public void setCommend(String commend) {
        this.commend = commend;
    }
    public String getCategory_top() {
        return category_top;
    }
    public void setCategory_top(String category_top) {
        this.category_top = category_top;
    }
    public String getCategory_top_expired_time() {
        return category_top_expired_time;
    }
    public void setCategory_top_expired_time(String category_top_expired_time) {
        this.category_top_expired_time = category_top_expired_time;
    }
    public String getIs_hot() {
        return is_hot;
    }
    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }
    public String getHot_expired_time() {
        return hot_expired_time;
    }
    public void setHot_expired_time(String hot_expired_time) {
        this.hot_expired_time = hot_expired_time;
    }
    public String getIs_essence() {
        return is_essence;
    }
    public void setIs_essence(String is_essence) {
        this.is_essence = is_essence;
    }
    public String getEssence_expired_time() {
        return essence_expired_time;
    }
    public void setEssence_expired_time(String essence_expired_time) {
        this.essence_expired_time = essence_expired_time;
    }
    public String getRelation_goods_id() {
        return relation_goods_id;
    }
    public void setRelation_goods_id(String relation_goods_id) {
        this.relation_goods_id = relation_goods_id;
    }
    public String getIs_first() {
        return is_first;
    }
    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }
    public String getIs_original() {
        return is_original;
    }
    public void setIs_original(String is_original) {
        this.is_original = is_original;
    }
    public String getIs_exclusive() {
        return is_exclusive;
    }
    public void setIs_exclusive(String is_exclusive) {
        this.is_exclusive = is_exclusive;
    }
    /**
     * makeup_count sits at the end of the accessors, apart from the other counts, but behaves the
     * same way: parse it before any arithmetic.
     */
    public String getMakeup_count() {
        return makeup_count;
    }
    public void setMakeup_count(String makeup_count) {
        this.makeup_count = makeup_count;
    }
    
    
    
}
