/*
 * Profile of a user page: identity, grade, subscription state and counts, payout account details
 * and background image, all as strings, plus one nested ShareConfig. Unlike the read-only entities
 * beside it, almost every field has a setter. A page can therefore change a held instance
 * directly, for example flipping is_subscribe and adjusting subscribe_count, without building a
 * new object. Numbers arrive as text and are parsed by whoever does arithmetic on them.
 */
package com.jalsaria.cosmetics.entity;

public class VuserInfo {

	private String uid;
	private String nickname;
	private String avatar;
	private String signature;
	private String auth_text;
	private String grade;
	/**
	 * Subscription state as text rather than a boolean; readers compare the string value
	 * themselves.
	 */
	private String is_subscribe;
	private String subscribe_count;
	private String course_count;
	private String money_count;
	/**
	 * Kept as text like money_count, so formatting or sums need an explicit parse.
	 */
	private String balance;
	private String alipay_account;
	private String alipay_name;
	private String background_image;
	/**
	 * The only nested object; it stays null when the reply has no share_config, so readers must
	 * check before use.
	 */
	private ShareConfig share_config;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAuth_text() {
		return auth_text;
	}

	public void setAuth_text(String auth_text) {
		this.auth_text = auth_text;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getIs_subscribe() {
		return is_subscribe;
	}

	public void setIs_subscribe(String is_subscribe) {
		this.is_subscribe = is_subscribe;
	}

	public String getSubscribe_count() {
		return subscribe_count;
	}

	public void setSubscribe_count(String subscribe_count) {
		this.subscribe_count = subscribe_count;
	}

	public void setCourse_count(String course_count) {
		this.course_count = course_count;
	}

	public String getMoney_count() {
		return money_count;
	}

	public void setMoney_count(String money_count) {
		this.money_count = money_count;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAlipay_account() {
		return alipay_account;
	}

	public void setAlipay_account(String alipay_account) {
		this.alipay_account = alipay_account;
	}

	public String getAlipay_name() {
		return alipay_name;
	}

	public void setAlipay_name(String alipay_name) {
		this.alipay_name = alipay_name;
	}

	public String getBackground_image() {
		return background_image;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	public ShareConfig getShare_config() {
		return share_config;
	}

	public void setShare_config(ShareConfig share_config) {
		this.share_config = share_config;
	}
}
