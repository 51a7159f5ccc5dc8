/*
 * Carries the strings of a payment request: app id, nonce, package, timestamp, prepay and partner
 * ids, and signature values. Some fields have both getters and setters and some only setters, so
 * the object is filled field by field and then read back when the request is sent.
 */
package com.jalsaria.cosmetics.entity;

public class WeixinEntity {

	private String appid;
	private String traceid;
	private String noncestr;
	/**
	 * The trailing underscore is required because package is a reserved word in Java and cannot be
	 * a field name.
	 */
	private String package_;
	private String timestamp;
	private String app_signature;
	private String sign_method;
	private String prepayid;
	private String partnerid;
	private String pba_sign;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setTraceid(String traceid) {
		this.traceid = traceid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getPackage_() {
		return package_;
	}

	public void setPackage_(String package_) {
		this.package_ = package_;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setApp_signature(String app_signature) {
		this.app_signature = app_signature;
	}

	public void setSign_method(String sign_method) {
		this.sign_method = sign_method;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPba_sign() {
		return pba_sign;
	}

	public void setPba_sign(String pba_sign) {
		this.pba_sign = pba_sign;
	}
}
