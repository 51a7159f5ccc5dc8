/*
 * Write-mostly account holder: setters fill the profile fields, and only type can be read back
 * through an accessor. Gson serializes the private fields directly, so getters are not needed for
 * output.
 */
package com.jalsaria.cosmetics.entity;

/**
 * A third-party account; sent as Gson JSON in the "userinfo" parameter, so the fields are its keys.
 */
public class ThirdLoginEntity {

	/**
	 * String stored as given; no mapping from numbers or words is done here.
	 */
	private String sex;
	private String nickname;
	private String unionid;
	private String province;
	private String openid;
	private String language;
	private String headimgurl;
	private String city;
	private String country;
	private String type;
	/**
	 * The one camelCase field, so under Gson's default naming its JSON key is tokenId, not a
	 * snake_case name.
	 */
	private String tokenId;

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}
