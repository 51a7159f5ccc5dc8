/*
 * A plain holder for daily sign-in values: sign and diamond amounts, status, degree, upgrade
 * title, diamond and picture, continue-award text, and a weekly sign log. It has no logic or
 * defaults, so every field is null until set, and numeric-looking values are kept as strings.
 */
package com.jalsaria.cosmetics.entity;

import java.util.List;

public class DailySignInfo {
	private String uid;
	private String sign_diamond;
	private String sign_status;
	private String degree;
	private String upgrade_title;
	private String upgrade_diamond;
	private String diamond;
	private String upgrade_pic;
	private String continue_award_text;
	/**
	 * Not initialised, so getWeek_sign_log returns null until setWeek_sign_log is called. The
	 * setter keeps the caller's list reference.
	 */
	private List<String> week_sign_log;
	public String getContinue_award_text() {
		return continue_award_text;
	}
	public void setContinue_award_text(String continue_award_text) {
		this.continue_award_text = continue_award_text;
	}
	public String getUpgrade_pic() {
		return upgrade_pic;
	}
	public void setUpgrade_pic(String upgrade_pic) {
		this.upgrade_pic = upgrade_pic;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUpgrade_diamond() {
		return upgrade_diamond;
	}
	public void setUpgrade_diamond(String upgrade_diamond) {
		this.upgrade_diamond = upgrade_diamond;
	}
	public String getSign_status() {
		return sign_status;
	}
	public void setSign_status(String sign_status) {
		this.sign_status = sign_status;
	}
	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public String getUpgrade_title() {
		return upgrade_title;
	}
	public void setUpgrade_title(String upgrade_title) {
		this.upgrade_title = upgrade_title;
	}
	public String getDiamond() {
		return diamond;
	}
	public void setDiamond(String diamond) {
		this.diamond = diamond;
	}
	public String getSign_diamond() {
		return sign_diamond;
	}
	public void setSign_diamond(String sign_diamond) {
		this.sign_diamond = sign_diamond;
	}
	public List<String> getWeek_sign_log() {
		return week_sign_log;
	}
	public void setWeek_sign_log(List<String> week_sign_log) {
		this.week_sign_log = week_sign_log;
	}
	

}
